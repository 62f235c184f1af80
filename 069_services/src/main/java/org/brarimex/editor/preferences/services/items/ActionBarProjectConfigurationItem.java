/*
 * Keeps the action bar configuration: which bar is active, one JSON string each for the simple and
 * stock bars, and up to five custom bars keyed by id. getActiveActionBarConfiguration resolves the
 * active name through ActionBarType.parse to one of these strings, and falls back to the custom
 * map when parse rejects the name. Changing the active name or a custom bar raises the modified
 * flag, which stays set until clearModified. The simple and stock strings can be written only once
 * and never raise the flag.
 */
package org.brarimex.editor.preferences.services.items;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.ApplicationConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionBarProjectConfigurationItem implements ApplicationConfigurationItem {

	/**
	 * Caps how many custom bars are stored, and also sizes the map at construction.
	 */
	private static final int LIMIT_CUSTOM_ACTION_BARS = 5;
	private static final Logger LOG = LoggerFactory.getLogger(ActionBarProjectConfigurationItem.class);

	private String _activeConfigName;
	private final Map<String, String> _customActionBars;
	private boolean _modified;
	private String _simpleActionBar;
	private String _stockActionBar;

	public ActionBarProjectConfigurationItem() {
		// Starts on the stock bar, whose JSON stays null until setStockActionBar is called.
		setActiveConfigNameInternal(ActionBarType.STOCK.getName());
		_customActionBars = new HashMap<>(LIMIT_CUSTOM_ACTION_BARS);
	}

	/**
	 * Returns true only when the map changed. A new id is accepted while fewer than five bars are
	 * stored, and an existing id is overwritten only with different JSON. For example, with five
	 * bars stored a sixth id is rejected and logged, and re-adding an id with identical JSON is
	 * also rejected and logged.
	 */
	public boolean addCustomActionBar(String id, String json) {
		boolean modified = false;
		if (StringUtils.isNotEmpty(id) && StringUtils.isNotEmpty(json)) {
			String desc = getCustomActionBar(id);
			Map<String, String> customActionBars = getCustomActionBars();
			boolean addNew = customActionBars.size() < LIMIT_CUSTOM_ACTION_BARS && desc == null;
			boolean updateExisting = customActionBars.containsKey(id) && !desc.equals(json);
			if (addNew || updateExisting) {
				customActionBars.put(id, json);
				setModified(true);
				modified = true;
			} else {
				LOG.error("Custom actionToolbar with id: {}  was not added to configurationItem!", id);
			}
		} else {
			LOG.error("Name and configuration for custom actionToolbar can't be null!");
		}
		return modified;
	}

	@Override
	public void clearModified() {
		setModified(false);
	}

	/**
	 * Returns null when the active name is "custom" itself, or when it names an id with no stored
	 * bar.
	 */
	public String getActiveActionBarConfiguration() {
		String activeConfigName = getActiveConfigName();
		String activeActionBarConfig;

		try {
			ActionBarType actionBarType = ActionBarType.parse(activeConfigName);
			if (actionBarType == ActionBarType.SIMPLE) {
				activeActionBarConfig = getSimpleActionBar();
			} else if (actionBarType == ActionBarType.STOCK) {
				activeActionBarConfig = getStockActionBar();
			} else {
				activeActionBarConfig = null;
			}
		} catch (IllegalArgumentException e) {   // Not a predefined type, so the name is a custom action bar id
			activeActionBarConfig = getCustomActionBar(activeConfigName);
		}
		return activeActionBarConfig;
	}

	public String getActiveConfigName() {
		return _activeConfigName;
	}

	public String getCustomActionBar(String id) {
		String customActionBar = null;
		if (getCustomActionBars().containsKey(id)) {
			customActionBar = getCustomActionBars().get(id);
		}
		return customActionBar;
	}

	/**
	 * HashMap.keySet returns a live view backed by the map, so removing an id from this set
	 * removes its bar.
	 */
	public Set<String> getCustomActionBarIds() {
		return getCustomActionBars().keySet();
	}

	public String getSimpleActionBar() {
		return _simpleActionBar;
	}

	public String getStockActionBar() {
		return _stockActionBar;
	}

	@Override
	public boolean isModified() {
		return _modified;
	}

	/**
	 * Marks the item modified only when the name actually differs from the current one.
	 */
	public void setActiveConfigName(String activeConfigName) {
		if (!getActiveConfigName().equals(activeConfigName)) {
			setActiveConfigNameInternal(activeConfigName);
			setModified(true);
		}
	}

	/**
	 * Only the first call made while the value is null stores it, and later calls are ignored. The
	 * modified flag is not touched.
	 */
	public void setSimpleActionBar(String json) {
		if (getSimpleActionBar() == null) {
			setSimpleActionBarInternal(json);
		}
	}

	public void setStockActionBar(String json) {
		if (getStockActionBar() == null) {
			setStockActionBarInternal(json);
		}
	}

	private Map<String, String> getCustomActionBars() {
		return _customActionBars;
	}

	private void setActiveConfigNameInternal(String activeConfigName) {
		_activeConfigName = activeConfigName;
	}

	private void setModified(boolean modified) {
		_modified = modified;
	}

	private void setSimpleActionBarInternal(String simpleActionBar) {
		_simpleActionBar = simpleActionBar;
	}

	private void setStockActionBarInternal(String stockActionBar) {
		_stockActionBar = stockActionBar;
	}
}
