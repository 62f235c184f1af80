/*
 * Builds the editor's option items for translation check tests, one per component registered with
 * the bound TransCheckManager, plus a fixed consistency test appended last. populateTranscheckItem
 * fills an existing item from a saved TransCheckConfig, and provideFactoryTranscheckItem builds a
 * new item from defaults. Both routes go through getTranscheckTestProperties, which turns each
 * component's value holders into TranscheckProperty objects through the first extractProperty and
 * adds mistranslation rules through setProperties and the second extractProperty. The manager
 * field is read and written only through synchronized accessors and must be bound before either
 * public method runs, otherwise getRegisteredComponents is invoked on null.
 */
package org.brarimex.editor.transcheck.services.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.editor.transcheck.services.TranscheckItemCreatorService;
import org.brarimex.editor.transcheck.services.TranscheckTestType;
import org.brarimex.editor.transcheck.services.config.SingleTranscheckTestConfiguration;
import org.brarimex.editor.transcheck.services.config.TranscheckProperties;
import org.brarimex.editor.transcheck.services.config.TranscheckProperty;
import org.brarimex.editor.transcheck.services.config.TranscheckPropertyType;
import org.brarimex.editor.transcheck.services.item.TranscheckOptionsConfigurationItem;
import org.brarimex.tm3.api.transcheck.ConfigurationTypesEnum;
import org.brarimex.tm3.api.transcheck.ConfigurationValueHolder;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.transcheck.MistranslationConfig;
import org.brarimex.tm3.transcheck.TransCheckComponent;
import org.brarimex.tm3.transcheck.TransCheckConfig;
import org.brarimex.tm3.transcheck.TransCheckManager;

public class TranscheckItemCreatorServiceImpl implements TranscheckItemCreatorService {

	/**
	 * Each *_VIEWABLE constant is a display label resolved once from the Messages bundle when the
	 * class loads, while the matching plain constant is the internal property id stored in the
	 * consistency test.
	 */
	private static final String CONSISTENCY_CHECK_VIEWABLE = Messages.getString("TranscheckItemCreatorServiceImpl.4");

	private static final String IGNORE_CASE = "ignoreCase";

	private static final String IGNORE_CASE_VIEWABLE = Messages.getString("TranscheckItemCreatorServiceImpl.3");

	private static final String IGNORE_NUMBERS = "ignoreNumbers";

	private static final String IGNORE_NUMBERS_VIEWABLE = Messages.getString("TranscheckItemCreatorServiceImpl.2");

	private static final String IGNORE_TAGS = "ignoreTags";

	private static final String IGNORE_TAGS_VIEWABLE = Messages.getString("TranscheckItemCreatorServiceImpl.1");

	private static final String IGNORE_WHITESPACE = "ignoreWhitespace";

	private static final String IGNORE_WHITESPACE_VIEWABLE = Messages.getString("TranscheckItemCreatorServiceImpl.0");

	private static final Log LOG = LogFactory.getLog(TranscheckItemCreatorServiceImpl.class);

	/**
	 * Matched case-insensitively against the type name of every value holder, and any type whose
	 * name contains it is left out of the property list.
	 */
	private static final String PROVIDER = "provider";

	/**
	 * Names of the tests switched on in the factory item. Each is compared by equality with
	 * TransCheckComponent.getName(), so a registered component whose name is not listed starts
	 * disabled. Arrays.asList gives a fixed-size list.
	 */
	protected static final List<String> ENABLED_TRANSCHECK_TESTS = Arrays.asList(new String[] {
			ValidationCheckType.CHECKCAPITALIZATION.type(),
			ValidationCheckType.CHECKEDITEDEXACT.type(),
			ValidationCheckType.CHECKEMPTYTARGET.type(),
			ValidationCheckType.CHECKREPEATEDWORDS.type(),
			ValidationCheckType.CHECKTAGS.type(),
			ValidationCheckType.CHECKTERMINOLOGY.type(),
			ValidationCheckType.CHECKUNEDITEDFUZZY.type(),
			ValidationCheckType.CHECKWHITESPACE.type(), 
			ValidationCheckType.CHECKEDITEDSOURCE.type(),
			ValidationCheckType.CHECKSPELLING.type() });

	/**
	 * Bound and unbound through addTransCheckManager and removeTransCheckManager, and read or
	 * written only inside the synchronized accessors.
	 */
	private TransCheckManager _transcheckManager;

	public void populateTranscheckItem(TransCheckConfig transCheckConfig,
			TranscheckOptionsConfigurationItem transcheckItem) {

		// The active flag is read before clearItem and written back afterwards, so the item keeps
		// its on/off state whatever clearItem does to it.
		boolean isActive = transcheckItem.isActiveTranscheck();

		transcheckItem.clearItem();
		transcheckItem.setActiveTranscheck(isActive);

		// This mutates the caller's config, so createComponentConfiguration always receives a
		// configuration object, even if it holds no keys.
		if (transCheckConfig.getConfiguration() == null) {
			transCheckConfig.setConfiguration(new BaseConfiguration());
		}

		Configuration apacheConfiguration = TransCheckConfig.createComponentConfiguration(transCheckConfig);

		// Only the keys of the validation check map matter here. A check type present as a key
		// counts as enabled whatever value it maps to.
		Set<ValidationCheckType> enabledTranscheckValidationTypes = transCheckConfig.getValidationChecks().keySet();

		for (TransCheckComponent component : getTranscheckManager().getRegisteredComponents()) {
			String transcheckTestId = component.getName();
			String transcheckTestDisplayName = component.getDisplayName();
			// A test is enabled when at least one of its check types is among the keys. An
			// unparseable name yields false.
			boolean transcheckTestEnabled = isEnabled(transcheckTestId, enabledTranscheckValidationTypes);

			Map<String, ConfigurationValueHolder> propertyValueHolders = component.getPossibleConfigurations();

			TranscheckProperties transcheckProperties = getTranscheckTestProperties(apacheConfiguration,
					transcheckTestId, propertyValueHolders);

			SingleTranscheckTestConfiguration singleTranscheckTestConfiguration = new SingleTranscheckTestConfiguration(
					transcheckTestId, transcheckTestDisplayName, transcheckProperties, transcheckTestEnabled);
			// Tests are added in the order the manager returns its components, so the item mirrors
			// the registration order.
			transcheckItem.addTranscheckTest(singleTranscheckTestConfiguration);
		}

		/*
		 * The consistency check is not a registered component and is added separately.
		 */
		SingleTranscheckTestConfiguration consistencyTestConfiguration = prepareConsistencyConfiguration();
		// Unlike the component tests, the consistency test takes nothing from transCheckConfig: it
		// is always enabled, with every ignore option set to true.
		transcheckItem.addTranscheckTest(consistencyTestConfiguration);
	}

	@Override
	public TranscheckOptionsConfigurationItem provideFactoryTranscheckItem() {
		TranscheckOptionsConfigurationItem transcheckItem = new TranscheckOptionsConfigurationItem();

		// Same loop as populateTranscheckItem, but with no saved configuration to read from.
		List<TransCheckComponent> registeredComponents = getTranscheckManager().getRegisteredComponents();
		for (TransCheckComponent component : registeredComponents) {
			String transcheckTestName = component.getName();
			String displayName = component.getDisplayName();

			boolean isEnabled = ENABLED_TRANSCHECK_TESTS.contains(transcheckTestName);

			Map<String, ConfigurationValueHolder> propertyValueHolders = component.getPossibleConfigurations();

			// Passing null makes the first extractProperty fall back to each holder's default
			// value for every property, and gives the mistranslation rules a null value.
			TranscheckProperties transcheckProperties = getTranscheckTestProperties(null, transcheckTestName,
					propertyValueHolders);

			SingleTranscheckTestConfiguration singleTranscheckTestConfiguration = new SingleTranscheckTestConfiguration(
					transcheckTestName, displayName, transcheckProperties, isEnabled);
			transcheckItem.addTranscheckTest(singleTranscheckTestConfiguration);
		}

		/*
		 * The consistency check is not a registered component and is added separately.
		 */
		SingleTranscheckTestConfiguration consistencyTestConfiguration = prepareConsistencyConfiguration();
		transcheckItem.addTranscheckTest(consistencyTestConfiguration);

		return transcheckItem;
	}

	private TranscheckProperty extractProperty(Configuration apacheConfiguration,
			ConfigurationValueHolder propertyValueHolder, String propertyId) {
		// The editor type is looked up by the enum constant's name. SUBCHECK is then remapped
		// below, so it appears to the editor as a plain boolean.
		ConfigurationTypesEnum propertyType = propertyValueHolder.getType();
		TranscheckPropertyType propertyTypeToUse = TranscheckPropertyType.getType(propertyType.toString());
		Object propertyValue;

		switch (propertyType) {
		case BOOLEAN:
			boolean defaultBooleanValue = propertyValueHolder.getDefaultValueAsBoolean();
			// The scalar types use the typed getters with the holder default as fallback.
			// getBoolean("x", true) returns true when "x" is absent, and converts a stored string
			// such as "false" to false.
			propertyValue = apacheConfiguration != null ? apacheConfiguration.getBoolean(propertyId, defaultBooleanValue)
					: defaultBooleanValue;
			break;
		case SUBCHECK:
			boolean defaultSubcheckValue = propertyValueHolder.getDefaultValueAsBoolean();
			propertyValue = apacheConfiguration != null ? apacheConfiguration.getBoolean(propertyId, defaultSubcheckValue)
					: defaultSubcheckValue;
			propertyTypeToUse = TranscheckPropertyType.BOOLEAN;
			break;
		case DOUBLE:
			double defaultDoubleValue = propertyValueHolder.getDefaultValueAsDouble();
			propertyValue = apacheConfiguration != null ? apacheConfiguration.getDouble(propertyId, defaultDoubleValue)
					: defaultDoubleValue;
			break;
		case INT:
			int defaultIntValue = propertyValueHolder.getDefaultValueAsInt();
			propertyValue = apacheConfiguration != null ? apacheConfiguration.getInt(propertyId, defaultIntValue)
					: defaultIntValue;
			break;
		case SHORT:
			short defaultShortValue = propertyValueHolder.getDefaultValueAsShort();
			propertyValue = apacheConfiguration != null ? apacheConfiguration.getShort(propertyId, defaultShortValue)
					: defaultShortValue;
			break;
		case STRING:
			String defaultStringValue = propertyValueHolder.getDefaultValueAsString();
			propertyValue = apacheConfiguration != null ? apacheConfiguration.getString(propertyId, defaultStringValue)
					: defaultStringValue;
			break;
		// From here on the raw stored object is used, without conversion, but only when
		// containsKey finds the id. Otherwise the holder default is used, so a stored value of any
		// type replaces the default as is.
		case PUNCTUATIONMAP:
			Map<?, ?> defaultPunctValue = propertyValueHolder.getDefaultValueAsMap();
			propertyValue = apacheConfiguration != null && apacheConfiguration.containsKey(propertyId)
					? apacheConfiguration.getProperty(propertyId) : defaultPunctValue;
			break;
		case DIGITMAP:
			Map<?, ?> defaultDigimapValue = propertyValueHolder.getDefaultValueAsMap();
			propertyValue = apacheConfiguration != null && apacheConfiguration.containsKey(propertyId)
					? apacheConfiguration.getProperty(propertyId) : defaultDigimapValue;
			break;
		case CHARLIST:
			Map<?, ?> defaultCharlistValue = propertyValueHolder.getDefaultValueAsMap();
			propertyValue = apacheConfiguration != null && apacheConfiguration.containsKey(propertyId)
					? apacheConfiguration.getProperty(propertyId) : defaultCharlistValue;
			break;
		case LIST:
			String defaultListValue = propertyValueHolder.getDefaultValueAsString();
			propertyValue = apacheConfiguration != null && apacheConfiguration.containsKey(propertyId)
					? apacheConfiguration.getProperty(propertyId) : defaultListValue;
			break;
		case MAP:
			String defaultMapValue = propertyValueHolder.getDefaultValueAsString();
			propertyValue = apacheConfiguration != null && apacheConfiguration.containsKey(propertyId)
					? apacheConfiguration.getProperty(propertyId) : defaultMapValue;
			break;
		case REGEXP:
			String defaultRegexValue = propertyValueHolder.getDefaultValueAsString();
			propertyValue = apacheConfiguration != null && apacheConfiguration.containsKey(propertyId)
					? apacheConfiguration.getProperty(propertyId) : defaultRegexValue;
			break;
		case SPELLCHECKERPROVIDER:
			String defaultSpellcheckValue = propertyValueHolder.getDefaultValueAsString();
			propertyValue = apacheConfiguration != null && apacheConfiguration.containsKey(propertyId)
					? apacheConfiguration.getProperty(propertyId) : defaultSpellcheckValue;
			break;
		// An unrecognised type is logged and gets an empty string as its value, while its display
		// type is still taken from the lookup above.
		default:
			if (LOG.isWarnEnabled())
				LOG.warn("Unsupported ConfigurationTypesEnum: " + propertyType);
			propertyValue = "";
			break;
		}

		// For example, a STRING holder whose default is null and whose id is not stored ends up
		// with "" rather than null. Every property built here therefore carries a non-null value.
		if (propertyValue == null) {
			propertyValue = "";
		}

		String propertyDisplayName = propertyValueHolder.getPrettyName();
		return new TranscheckProperty(propertyId, propertyDisplayName, propertyTypeToUse,
				propertyValue);
	}

	/**
	 * Handles ids that have no value holder. Only the mistranslation id is accepted, and any other
	 * id throws IllegalStateException.
	 */
	private TranscheckProperty extractProperty(String propertyId, Object propertyValueObj) {
		TranscheckProperty transcheckProperty;

		if ("transcheck.mistranslated.config".equals(propertyId)) {
			// Unlike the value-holder path, a missing value stays null here, so callers of the
			// resulting property must accept a null value.
			if (propertyValueObj == null) {
				transcheckProperty = new TranscheckProperty(propertyId, "Mistranslation Rules",
						TranscheckPropertyType.MISTRANSLATED_CONFIG, null);
			} else {
				// A stored value of any other class fails fast instead of being cast.
				if (propertyValueObj instanceof MistranslationConfig == false) {
					throw new IllegalStateException(
							"mistanslation config isn't instance of org.brarimex.tm3.transcheck.MistranslationConfig");
				}

				MistranslationConfig mistranslationConfig = (MistranslationConfig) propertyValueObj;
				// The stored object belongs to the tm3 model and is converted into the editor's
				// own MistranslationConfig class, which has the same simple name but a different
				// package.
				org.brarimex.editor.transcheck.mistranslated.MistranslationConfig editorMistranslationConfig = new MistranslationConfigConverter()
						.convert(mistranslationConfig);

				transcheckProperty = new TranscheckProperty(propertyId, "Mistranslation Rules",
						TranscheckPropertyType.MISTRANSLATED_CONFIG, editorMistranslationConfig);
			}
		} else {
			throw new IllegalStateException(
					String.format("There is no support currently to add transcheck property %s.", propertyId));
		}
		return transcheckProperty;
	}

	/*
	 * TRANSCHECK MANAGER DI METHODS
	 */
	private synchronized TransCheckManager getTranscheckManager() {
		return _transcheckManager;
	}

	/**
	 * Properties described by value holders come first, then any extra properties keyed by test
	 * id.
	 */
	private TranscheckProperties getTranscheckTestProperties(Configuration transcheckConfiguration,
			String transcheckTestId, Map<String, ConfigurationValueHolder> singleTranscheckTestPropertyHolders) {

		TranscheckProperties transcheckTestProperties = new TranscheckProperties();

		// These are properties that are part of the current Transcheck framework. Queried for and loaded as Config.
		setPropertiesSpecifiedInValueHolders(transcheckTestProperties, transcheckConfiguration,
				singleTranscheckTestPropertyHolders);

		/*
		 * The mistranslation rules are not described by value holders, so they are added here.
		 */
		if (ValidationCheckType.CHECKMISTRANSLATED.type().equals(transcheckTestId)) {
			// Only the test whose id equals the CHECKMISTRANSLATED type string gets this extra
			// property. Every other test gets only its value-holder properties.
			setProperties(transcheckTestProperties, transcheckConfiguration, "transcheck.mistranslated.config");
		}

		return transcheckTestProperties;
	}

	/**
	 * TranscheckTestType.parse throws IllegalArgumentException for unknown names. That case is
	 * logged and treated as disabled rather than aborting the whole item. If a test maps to two
	 * check types and only the second is a key in enabledTypes, the loop still returns true.
	 */
	private boolean isEnabled(String transcheckTestName, Set<ValidationCheckType> enabledTypes) {
		boolean enabled = false;
		try {
			TranscheckTestType transcheckTestType = TranscheckTestType.parse(transcheckTestName);
			
			// The test counts as enabled when any of its validation check types is enabled.
			for (ValidationCheckType validationCheckType : transcheckTestType.getValidationCheckTypes()) {
				enabled = enabled || enabledTypes.contains(validationCheckType);
			}
			
		} catch (IllegalArgumentException e) {
			LOG.error(e,e);
		}
		return enabled;
	}

	/**
	 * Creates the consistency test with its default properties.
	 */
	private SingleTranscheckTestConfiguration prepareConsistencyConfiguration() {
		
		// The id comes from TranscheckTestType, so isEnabled could parse it back, but this test is
		// built here rather than taken from the manager.
		String consistencyTestName = TranscheckTestType.TRANSCHECK_CONSISTENCY_TEST.getTranscheckTestName();
		String consistencyTestDisplayName = CONSISTENCY_CHECK_VIEWABLE;
		TranscheckProperties consistencyProperties = new TranscheckProperties();

		TranscheckProperty ignoreCaseSensitive = new TranscheckProperty(IGNORE_CASE,
				IGNORE_CASE_VIEWABLE, TranscheckPropertyType.BOOLEAN, Boolean.TRUE);

		TranscheckProperty ignoreNumbers = new TranscheckProperty(IGNORE_NUMBERS, 
				IGNORE_NUMBERS_VIEWABLE, TranscheckPropertyType.BOOLEAN, Boolean.TRUE);

		TranscheckProperty ignoreTags = new TranscheckProperty(IGNORE_TAGS, 
				IGNORE_TAGS_VIEWABLE, TranscheckPropertyType.BOOLEAN, Boolean.TRUE);

		TranscheckProperty ignoreWhitespace = new TranscheckProperty(IGNORE_WHITESPACE,
				IGNORE_WHITESPACE_VIEWABLE, TranscheckPropertyType.BOOLEAN, Boolean.TRUE);

		consistencyProperties.addTranscheckProperty(ignoreCaseSensitive);
		consistencyProperties.addTranscheckProperty(ignoreNumbers);
		consistencyProperties.addTranscheckProperty(ignoreTags);
		consistencyProperties.addTranscheckProperty(ignoreWhitespace);

		// The final true marks the test enabled in both the factory item and the populated item.
		return new SingleTranscheckTestConfiguration(consistencyTestName, consistencyTestDisplayName, consistencyProperties, true);
	}

	private void setProperties(TranscheckProperties transcheckTestProperties, Configuration transcheckConfiguration,
			String... propertyIds) {
		for (String propertyId : propertyIds) {
			// With no configuration the value is null, which the second extractProperty turns into
			// a rules property with a null value.
			Object propertyValueObj = transcheckConfiguration == null ? null : transcheckConfiguration.getProperty(propertyId);

			TranscheckProperty transcheckProperty = extractProperty(propertyId, propertyValueObj);
			transcheckTestProperties.addTranscheckProperty(transcheckProperty);
		}
	}

	private void setPropertiesSpecifiedInValueHolders(TranscheckProperties transcheckProperties,
			Configuration apacheConfiguration, Map<String, ConfigurationValueHolder> propertyValueHolders) {

		// A null or empty holder map gives the test no value-holder properties, so the loop never
		// dereferences a null map.
		if (MapUtils.isNotEmpty(propertyValueHolders)) {
			for (Map.Entry<String, ConfigurationValueHolder> propertyValueEntry : propertyValueHolders.entrySet()) {
				ConfigurationValueHolder propertyValueHolder = propertyValueEntry.getValue();

				// "provider" property types are skipped
				ConfigurationTypesEnum propertyType = propertyValueHolder.getType();

				// For example, a type named SPELLCHECKERPROVIDER contains "provider" when case is
				// ignored and is therefore skipped.
				if (StringUtils.containsIgnoreCase(propertyType.toString(), PROVIDER)) {
					continue;
				}

				String propertyId = propertyValueEntry.getKey();
				TranscheckProperty transcheckProperty = extractProperty(apacheConfiguration, propertyValueHolder,
						propertyId);

				transcheckProperties.addTranscheckProperty(transcheckProperty);
			}
		}
	}

	/**
	 * Synchronized on this instance together with the getter, so a manager bound on one thread is
	 * seen by readers on another.
	 */
	private synchronized void setTranscheckManager(TransCheckManager transcheckManager) {
		_transcheckManager = transcheckManager;
	}

	/**
	 * Binding a new manager replaces any manager bound earlier.
	 */
	protected void addTransCheckManager(TransCheckManager transCheckManager) {
		setTranscheckManager(transCheckManager);
	}

	/**
	 * Unbinding clears the field only when the given manager equals the current one, so removing a
	 * manager that was already replaced leaves the newer binding in place.
	 */
	protected void removeTransCheckManager(TransCheckManager transCheckManager) {
		if (transCheckManager.equals(getTranscheckManager())) {
			setTranscheckManager(null);
		}
	}

}
