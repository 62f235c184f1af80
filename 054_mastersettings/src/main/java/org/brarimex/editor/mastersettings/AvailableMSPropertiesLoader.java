/*
 * Reads master-settings definitions from a properties stream and serves them by typed key.
 * readAvailableProperties must run first. readMasterSettingsFile groups the raw entries by setting
 * name through loadMsProperties, builds one typed property per name in
 * createMasterSettingsProperty, and the resulting map replaces _availableProperties. The
 * validateAndGetProperty overloads then look up that map by key. The String and group lookups fall
 * back to getPrefixMsProperty, which matches a stored group whose name prefixes the requested key,
 * and any lookup that finds nothing throws AvailableMSPropertiesException.
 */
package org.brarimex.editor.mastersettings;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.brarimex.editor.mastersettings.model.BooleanMasterSettingsProperty;
import org.brarimex.editor.mastersettings.model.BooleanSettingsKey;
import org.brarimex.editor.mastersettings.model.GroupSettingsKey;
import org.brarimex.editor.mastersettings.model.IntegerMasterSettingsProperty;
import org.brarimex.editor.mastersettings.model.IntegerSettingsKey;
import org.brarimex.editor.mastersettings.model.LongMasterSettingsProperty;
import org.brarimex.editor.mastersettings.model.LongSettingsKey;
import org.brarimex.editor.mastersettings.model.MasterSettingPropertyType;
import org.brarimex.editor.mastersettings.model.MasterSettingsProperty;
import org.brarimex.editor.mastersettings.model.SettingsKey;
import org.brarimex.editor.mastersettings.model.StringMasterSettingsProperty;
import org.brarimex.editor.mastersettings.model.StringSettingsKey;
import org.brarimex.editor.mastersettings.services.AvailableMSPropertiesException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AvailableMSPropertiesLoader {

	private static final Logger LOG = LoggerFactory.getLogger(AvailableMSPropertiesLoader.class);

	protected static final String CONFIG_NOT_AVAILABLE = "Configuration for %s is not available!";

	protected static final String INVALID_MS_PROPERTY_VALUE = "\"%s\" masterSettingsProperty isn't defined properly!";

	protected static final String MUST_BE_PREDEFINED = "MasterSettingsProperty must have type, changeable and value predefined!";

	/**
	 * Setting name to typed property; null until readAvailableProperties runs, and an entry's
	 * value is null when its definition failed to parse in createMasterSettingsProperty.
	 */
	private Map<String, MasterSettingsProperty<?>> _availableProperties;

	/**
	 * Calling this again discards the previous map rather than merging into it.
	 */
	public void readAvailableProperties(InputStream inputStream) {
		Map<String, MasterSettingsProperty<?>> masterSettingProperties = readMasterSettingsFile(inputStream);
		setAvailableProperties(masterSettingProperties);
	}

	public BooleanMasterSettingsProperty validateAndGetProperty(BooleanSettingsKey settingsKey)
			throws AvailableMSPropertiesException {
		BooleanMasterSettingsProperty masterSettingsProperty = null;
		// A stored property of another type makes the cast throw ClassCastException, and an
		// unloaded map throws NullPointerException; both are only logged, leaving null so the
		// caller gets the not-available exception below.
		try {
			masterSettingsProperty = (BooleanMasterSettingsProperty) getAvailableProperties().get(settingsKey.getKey());
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
		}
		if (masterSettingsProperty == null) {
			throw new AvailableMSPropertiesException(String.format(CONFIG_NOT_AVAILABLE, settingsKey.getKey()));
		}

		return masterSettingsProperty;
	}

	public StringMasterSettingsProperty validateAndGetProperty(GroupSettingsKey settingsKey)
			throws AvailableMSPropertiesException {
		// Group keys are matched only by prefix, never by exact lookup; this call is not wrapped
		// in a try, so an unloaded map lets its NullPointerException propagate.
		StringMasterSettingsProperty masterSettingsProperty = getPrefixMsProperty(settingsKey);
		if (masterSettingsProperty == null) {
			throw new AvailableMSPropertiesException(String.format(CONFIG_NOT_AVAILABLE, settingsKey.getKey()));
		}

		return masterSettingsProperty;
	}

	public IntegerMasterSettingsProperty validateAndGetProperty(IntegerSettingsKey settingsKey)
			throws AvailableMSPropertiesException {
		IntegerMasterSettingsProperty masterSettingsProperty = null;
		try {
			masterSettingsProperty = (IntegerMasterSettingsProperty) getAvailableProperties()
					.get(settingsKey.getKey());
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
		}

		if (masterSettingsProperty == null) {
			throw new AvailableMSPropertiesException(String.format(CONFIG_NOT_AVAILABLE, settingsKey.getKey()));
		}

		return masterSettingsProperty;
	}

	public LongMasterSettingsProperty validateAndGetProperty(LongSettingsKey settingsKey)
			throws AvailableMSPropertiesException {
		LongMasterSettingsProperty masterSettingsProperty = null;
		try {
			masterSettingsProperty = (LongMasterSettingsProperty) getAvailableProperties().get(settingsKey.getKey());
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
		}

		if (masterSettingsProperty == null) {
			throw new AvailableMSPropertiesException(String.format(CONFIG_NOT_AVAILABLE, settingsKey.getKey()));
		}

		return masterSettingsProperty;
	}

	public StringMasterSettingsProperty validateAndGetProperty(StringSettingsKey settingsKey)
			throws AvailableMSPropertiesException {
		StringMasterSettingsProperty masterSettingsProperty = null;
		try {
			masterSettingsProperty = (StringMasterSettingsProperty) getAvailableProperties().get(settingsKey.getKey());
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
		}

		// An exact key that is missing or holds a non-string property falls back to a group whose
		// name prefixes this key, so "editor.colors.bg" resolves to a group defined as
		// "editor.colors".
		if (masterSettingsProperty == null) {
			masterSettingsProperty = getPrefixMsProperty(settingsKey);
			if (masterSettingsProperty == null) {
				throw new AvailableMSPropertiesException(String.format(CONFIG_NOT_AVAILABLE, settingsKey.getKey()));
			}
		}

		return masterSettingsProperty;
	}

	/**
	 * Returns null when an integer or long value fails to parse, because NumberFormatException is
	 * an IllegalArgumentException and is only logged; that null is stored under the setting name,
	 * so later lookups report the setting as not available.
	 */
	private MasterSettingsProperty<?> createMasterSettingsProperty(MasterSettingPropertyType type, boolean changeable,
			String value) {

		MasterSettingsProperty<?> masterSettingsProperty = null;
		switch (type) {
		case BOOLEAN:
			try {
				// Only "true" or "false" in any case give a Boolean; anything else, including
				// null, stores a null value rather than the false that Boolean.valueOf would give.
				Boolean booleanValue = !(Boolean.TRUE.toString().equalsIgnoreCase(value)
						|| Boolean.FALSE.toString().equalsIgnoreCase(value)) ? null : Boolean.valueOf(value);
				masterSettingsProperty = new BooleanMasterSettingsProperty(booleanValue, changeable);
			} catch (IllegalArgumentException e) {
				LOG.error(e.getMessage(), e);
			}
			break;
		case INTEGER:
			try {
				masterSettingsProperty = new IntegerMasterSettingsProperty(Integer.valueOf(value), changeable);
			} catch (IllegalArgumentException e) {
				LOG.error(e.getMessage(), e);
			}
			break;
		case LONG:
			try {
				masterSettingsProperty = new LongMasterSettingsProperty(Long.valueOf(value), changeable);
			} catch (IllegalArgumentException e) {
				LOG.error(e.getMessage(), e);
			}
			break;
		case STRING:
			// A missing value becomes the empty string for both plain and group strings.
			String stringValue = value == null ? "" : value;
			masterSettingsProperty = new StringMasterSettingsProperty(stringValue, changeable);
			break;
		case GROUP:
			String stringPrefixValue = (value == null) ? "" : value;
			boolean isGroupType = true;
			// Groups are stored as string properties flagged as groups, which getPrefixMsProperty
			// relies on through getType.
			masterSettingsProperty = new StringMasterSettingsProperty(stringPrefixValue, changeable, isGroupType);
			break;

		default:
			break;
		}

		return masterSettingsProperty;
	}

	private Map<String, MasterSettingsProperty<?>> getAvailableProperties() {
		return _availableProperties;
	}

	/**
	 * Scans every stored name and returns the first GROUP whose name is a prefix of the key, or
	 * null when none match. HashMap iteration order is unspecified, so when two groups both prefix
	 * the key, which one is returned is not defined.
	 */
	private StringMasterSettingsProperty getPrefixMsProperty(SettingsKey settingsKey) {
		StringMasterSettingsProperty prop = null;
		for (String key : getAvailableProperties().keySet()) {
			final MasterSettingsProperty<?> property = getAvailableProperties().get(key);
			if (settingsKey.getKey().startsWith(key) && property.getType() == MasterSettingPropertyType.GROUP) {
				prop = (StringMasterSettingsProperty) property;
				break;
			}
		}
		return prop;
	}

	private Map<String, Map<MSPropertyValues, String>> loadMsProperties(final Properties properties) {
		Map<String, Map<MSPropertyValues, String>> loadedMsProperties = new HashMap<String, Map<MSPropertyValues, String>>();

		// Entries are keyed as "<settingName>.<type|changeable|value>"
		for (final Map.Entry<Object, Object> property : properties.entrySet()) {
			final String keyProperty = (String) property.getKey();
			// The last dot splits the name from the attribute: "editor.autosave.changeable" gives
			// the name "editor.autosave" and the attribute "changeable". A key with no dot makes
			// substring(0, -1) throw StringIndexOutOfBoundsException.
			final int lasIndexOfDot = keyProperty.lastIndexOf(".");

			final String key = keyProperty.substring(0, lasIndexOfDot);

			MSPropertyValues msValue;
			try {
				// An unknown attribute suffix is reported together with the full key.
				msValue = MSPropertyValues.parse(keyProperty.substring(lasIndexOfDot + 1, keyProperty.length()));
			} catch (IllegalArgumentException e) {
				throw new AvailableMSPropertiesException(String.format(INVALID_MS_PROPERTY_VALUE, keyProperty), e);
			}

			final String value = (String) property.getValue();

			// The inner map is keyed by attribute, so each name collects at most three entries.
			loadedMsProperties.computeIfAbsent(key, k -> new HashMap<>());

			loadedMsProperties.get(key).put(msValue, value);
		}

		return loadedMsProperties;

	}

	private Map<String, MasterSettingsProperty<?>> readMasterSettingsFile(InputStream inputStream) {
		Map<String, MasterSettingsProperty<?>> masterSettingProperties = new HashMap<String, MasterSettingsProperty<?>>();

		Properties properties = new Properties();
		// A read failure is only logged; parsing continues with whatever entries loaded, possibly
		// none, which gives an empty map.
		try {
			properties.load(inputStream);
		} catch (IOException e) {
			LOG.error(e.getMessage(), e);
		}

		Map<String, Map<MSPropertyValues, String>> loadedMsProperties = loadMsProperties(properties);
		for (Map.Entry<String, Map<MSPropertyValues, String>> loadedMsProperty : loadedMsProperties.entrySet()) {

			final String key = loadedMsProperty.getKey();
			MasterSettingPropertyType type = null;

			boolean changeable = false;
			String value = null;

			// The inner map is keyed by the three-value enum, so a size of 3 means type,
			// changeable and value are each present; a single missing attribute aborts the whole
			// load.
			if (loadedMsProperty.getValue().size() != 3) {
				throw new AvailableMSPropertiesException(MUST_BE_PREDEFINED);
			}
			for (Map.Entry<MSPropertyValues, String> loadedMsPropertyValue : loadedMsProperty.getValue().entrySet()) {

				switch (loadedMsPropertyValue.getKey()) {
				case TYPE:
					type = MasterSettingPropertyType.parse(loadedMsPropertyValue.getValue());
					break;
				case CHANGEABLE:
					// parseBoolean yields false for anything but "true" in any case.
					changeable = Boolean.parseBoolean(loadedMsPropertyValue.getValue());
					break;
				case VALUE:
					value = loadedMsPropertyValue.getValue();
					break;
				default:
					break;
				}

			}

			MasterSettingsProperty<?> msProperty = createMasterSettingsProperty(type, changeable, value);

			masterSettingProperties.put(key, msProperty);

		}

		return masterSettingProperties;
	}

	private void setAvailableProperties(Map<String, MasterSettingsProperty<?>> availableProperties) {
		this._availableProperties = availableProperties;
	}

}
