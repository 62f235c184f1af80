/*
 * Supplies master settings on the desktop from two sources: the catalogue of available properties,
 * read from the bundle resource resources/masterSettings.properties into the loader handed to the
 * base class, and the user's own values, fetched from a MajorApplicationSettingsService on each
 * lookup. The settings service is attached and detached through the add and remove methods, and
 * initialize must run before the catalogue is filled.
 */
package org.brarimex.editor.mastersettings.desktop;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.context.services.MajorApplicationSettingsService;
import org.brarimex.editor.mastersettings.AvailableMSPropertiesLoader;
import org.brarimex.editor.mastersettings.common.AbstractMasterSettingsService;
import org.brarimex.editor.mastersettings.desktop.activator.Activator;
import org.brarimex.editor.osgi.ResourceUtils;
import org.osgi.framework.Bundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesktopMasterSettingsService extends AbstractMasterSettingsService {

	private static final Logger LOG = LoggerFactory.getLogger(DesktopMasterSettingsService.class);

	/**
	 * Source of the user's values; null until added and again after removal, and both user lookups
	 * need it to be set.
	 */
	private MajorApplicationSettingsService _majorApplicationSettingsService;

	public DesktopMasterSettingsService() {
		this(new AvailableMSPropertiesLoader());
	}

	public DesktopMasterSettingsService(AvailableMSPropertiesLoader availableMsPropertiesLoader) {
		super(availableMsPropertiesLoader);
	}

	public void addMajorApplicationSettingsService(MajorApplicationSettingsService majorApplicationSettingsService) {
		setMajorApplicationSettingsService(majorApplicationSettingsService);
	}

	public void removeMajorApplicationSettingsService() {
		setMajorApplicationSettingsService(null);
	}

	private MajorApplicationSettingsService getMajorApplicationSettingsService() {
		return _majorApplicationSettingsService;
	}

	/**
	 * Opens the resource through the activator's bundle context, so the bundle must be started;
	 * try-with-resources closes the stream, and an IOException in this block is only logged, which
	 * leaves the loader without the catalogue.
	 */
	private void readAvailableProperties() {
		Bundle bundle = Activator.getContext().getBundle();

		try (InputStream inputStream = ResourceUtils.getInstance().getInputStream(bundle, "resources",
				"masterSettings.properties")) {
			getAvailableMsPropertiesLoader().readAvailableProperties(inputStream);
		} catch (IOException e) {
			LOG.error(e.getMessage(), e);
		}
	}

	private void setMajorApplicationSettingsService(MajorApplicationSettingsService majorApplicationSettingsService) {
		_majorApplicationSettingsService = majorApplicationSettingsService;
	}

	@Override
	protected Map<String, String> getUsersPropertiesByPrefix(String prefix) {

		// The whole map is reloaded on every call; the plain startsWith test keeps, for prefix
		// "ui.", the key "ui.color" but not "theme.ui.color", and an empty prefix keeps every key.
		Map<String, String> customStringsMap = getMajorApplicationSettingsService().loadCustomStringsMap();

		Map<String, String> properties = new HashMap<>();

		for (String propertyName : customStringsMap.keySet()) {
			if (propertyName.startsWith(prefix)) {
				properties.put(propertyName, customStringsMap.get(propertyName));
			}
		}

		return properties;
	}

	@Override
	protected String getUsersProperty(String propertyKey) {
		// Returns null when the key is not among the user's values, and reloads the whole map for
		// each single lookup.
		return getMajorApplicationSettingsService().loadCustomStringsMap().get(propertyKey);
	}

	/**
	 * Called by the creator before the service is registered.
	 */
	protected void initialize() {
		readAvailableProperties();
	}
}
