/*
 * Turns the project's shortcut-key configuration into a plain map for the preferences UI and
 * applies edited JSON back to it. getPreferences reads the stored item and adds the scheme choices
 * and a formatting flag from the master settings service. updatePreferences merges JSON fields
 * over the stored values, saves the item and, for most preference types, pushes the new shortcuts
 * into every perspective. The master settings service reference is shared state set by
 * addMasterSettingsService and must be present before getPreferences runs.
 */
package org.brarimex.editor.preferences.transformer;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.mastersettings.constants.EditorToolbarConfig;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.brarimex.editor.preferences.services.PreferenceTransformerHelper;
import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.PreferencesType;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.preferences.services.items.ShortcutKeysConfigurationItem;
import org.brarimex.editor.preferences.services.items.ShortcutKeysDescriptor;
import org.brarimex.editor.preferences.services.items.ShortcutsKeySchemeEnum;
import org.brarimex.editor.preferences.store.commons.ShortcutJsonReader;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.wui.elements.perspective.WuiPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspectiveCollector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShortcutKeysPreferenceTransformer extends AbstractWuiPreferenceTransformer {

	protected static final String ADDITIONAL_OBJ = "additionalObj";

	protected static final String AVAILABLE_IN = "availableIn";

	protected static final String ENABLE_FORMATING_ACTIONS = "enableFormatingActions";

	protected static final String INC_UNBOUND_COMMANDS = "incUnboundCommands";

	protected static final String LIST = "list";

	protected static final Logger LOG = LoggerFactory.getLogger(ShortcutKeysPreferenceTransformer.class);

	protected static final String MENU_ITEM_NAME = "menuItemName";

	protected static final String NAME = "name";

	protected static final String SCUTS = "scuts";

	protected static final String SELECTED = "selected";

	protected static final String SHORTCUT = "shortcut";

	/**
	 * Bound and unbound via addMasterSettingsService and removeMasterSettingsService, and read
	 * only through the synchronized accessors.
	 */
	private MasterSettingsService _masterSettingsService;

	@Override
	public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config)
			throws PreferencesTransformerException {
		Map<String, Object> preferences = new HashMap<>();
		ConfigurationItemHolder itemHolder = config.getItemHolder();
		ShortcutKeysConfigurationItem item = itemHolder
				.getProjectConfigurationItem(ShortcutKeysConfigurationItem.class);

		preferences.put(INC_UNBOUND_COMMANDS, item.isIncUnboundCommands());
		// The scheme is sent by name, the same form that ShortcutsKeySchemeEnum.parse reads back
		// in updatePreferences.
		preferences.put(SELECTED, item.getSelected().getName());
		preferences.put(ENABLE_FORMATING_ACTIONS, shouldEnableFormatting());

		// Each enum constant becomes a two-element list in declaration order: its display text
		// first, then its name, so a scheme with display "Mac" and name "mac" yields ["Mac",
		// "mac"].
		List<List<String>> platformsList = new ArrayList<>();
		for (ShortcutsKeySchemeEnum platformEnum : ShortcutsKeySchemeEnum.values()) {
			List<String> singlePlatformList = new ArrayList<>();

			singlePlatformList.add(platformEnum.getDisplay());
			singlePlatformList.add(platformEnum.getName());
			platformsList.add(singlePlatformList);
		}

		preferences.put(LIST, platformsList);

		// transform shortucts
		preferences.put(SCUTS, transformShortucts(item.getShortcuts()));

		return preferences;
	}

	@Override
	public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration config)
			throws PreferencesTransformerException {
		UpdatableConfigurationItemHolder itemHolder = config.getItemHolder();
		Object obj = config.getJsonPreferences();
		PreferencesType type = config.getType();

		// Without a JSON object nothing can be merged, so the call fails before the stored item is
		// read.
		if (obj == null) {
			throw new PreferencesTransformerException("Null preferences object");
		}

		ShortcutKeysConfigurationItem item = itemHolder
				.getProjectConfigurationItem(ShortcutKeysConfigurationItem.class);
		JsonObject json = (JsonObject) obj;
		// Missing fields fall back to the item's current values, so a partial JSON object keeps
		// whatever it does not mention.
		item.setIncUnboundCommands(
				PreferenceTransformerHelper.getBoolean(json, INC_UNBOUND_COMMANDS, item.isIncUnboundCommands()));
		String stringValue = PreferenceTransformerHelper.getString(json, SELECTED, item.getSelected().getName());
		ShortcutsKeySchemeEnum selected = ShortcutsKeySchemeEnum.parse(stringValue);
		// An unknown scheme name is only logged and the previously selected scheme is kept.
		if (selected == null) {
			if (LOG.isWarnEnabled()) {
				LOG.warn("Problem during reading selected field from json.");
			}
		} else {
			item.setSelected(selected);
		}

		// Shortcuts have no fallback: an absent or empty "scuts" string is logged and the stored
		// shortcut map is left unchanged, while a present one replaces the whole map.
		stringValue = PreferenceTransformerHelper.getString(json, SCUTS, null);
		if (StringUtils.isEmpty(stringValue)) {
			if (LOG.isWarnEnabled()) {
				LOG.warn("Problem during reading selected field from json.");
			}
		} else {
			Map<String, Map<String, ShortcutKeysDescriptor>> shortcutKeysMap = ShortcutJsonReader
					.prepareShortcutKeysMap(stringValue);
			item.setShortcuts(shortcutKeysMap);
		}

		// The item is saved for every preference type; only the perspective refresh below depends
		// on the type.
		itemHolder.updateProjectConfigurationItem(item);
		// FACTORY and DUMMY updates are saved but leave the live perspectives and their state
		// untouched.
		if ((PreferencesType.FACTORY != type) && (PreferencesType.DUMMY != type)) {
			WuiPerspectiveCollector perspectiveCollector = getWuiElementHolder()
					.getElement(WuiPerspectiveCollector.class);
			List<WuiPerspective> perspectives = perspectiveCollector.getPerspectives();

			for (WuiPerspective wuiPerspective : perspectives) {
				wuiPerspective.setShortcuts(item);
				createState(wuiPerspective);
			}
		}

		// Bad fields are logged rather than reported, so the returned error list is always empty.
		return Collections.emptyList();
	}

	/**
	 * Getter and setter share the instance lock, so a service change made by add or remove is seen
	 * by later reads.
	 */
	private synchronized MasterSettingsService getMasterSettingsService() {
		return _masterSettingsService;
	}

	private synchronized void setMasterSettingsService(MasterSettingsService masterSettingsService) {
		_masterSettingsService = masterSettingsService;
	}

	/**
	 * Needs the master settings service to be bound; the flag comes from
	 * EditorToolbarConfig.ENABLE_FORMATING_ACTIONS.
	 */
	private boolean shouldEnableFormatting() {
		return getMasterSettingsService().getConfiguration(EditorToolbarConfig.ENABLE_FORMATING_ACTIONS);
	}

	/**
	 * Converts one inner map, keeping each key and turning its descriptor into a five-field map.
	 */
	private Map<String, Object> transformShortcutDescriptor(Map<String, ShortcutKeysDescriptor> shortuctDescriptorsMap) {
		Map<String, Object> transformedDesc = new HashMap<>();
		for (Map.Entry<String, ShortcutKeysDescriptor> shortuctDescriptorsEntry : shortuctDescriptorsMap.entrySet()) {
			transformedDesc.put(shortuctDescriptorsEntry.getKey(),
					transformShortuctKeysDescriptor(shortuctDescriptorsEntry.getValue()));
		}
		return transformedDesc;
	}

	/**
	 * The keys written here are the constants shared with the rest of this class, so the UI sees
	 * additionalObj, availableIn, menuItemName, name and shortcut.
	 */
	private Map<String, Object> transformShortuctKeysDescriptor(ShortcutKeysDescriptor descriptor) {
		Map<String, Object> transformed = new HashMap<>();
		transformed.put(ADDITIONAL_OBJ, descriptor.getAdditionalObj());
		transformed.put(AVAILABLE_IN, descriptor.getAvailableIn());
		transformed.put(MENU_ITEM_NAME, descriptor.getMenuItemName());
		transformed.put(NAME, descriptor.getName());
		transformed.put(SHORTCUT, descriptor.getShortcut());
		return transformed;
	}

	/**
	 * Walks the two-level map: an outer key mapping to {"save": descriptor} becomes the outer key
	 * mapping to {"save": {name, shortcut, ...}}, keeping both levels of keys unchanged.
	 */
	private Map<String, Object> transformShortucts(Map<String, Map<String, ShortcutKeysDescriptor>> shortcutsMap) {
		Map<String, Object> transformed = new HashMap<>();
		for (Map.Entry<String, Map<String, ShortcutKeysDescriptor>> shortcutMapEntry : shortcutsMap.entrySet()) {
			Map<String, ShortcutKeysDescriptor> shortcutDescriptorsMap = shortcutMapEntry.getValue();
			transformed.put(shortcutMapEntry.getKey(), transformShortcutDescriptor(shortcutDescriptorsMap));
		}
		return transformed;
	}

	protected void addMasterSettingsService(MasterSettingsService service) {
		setMasterSettingsService(service);
	}

	/**
	 * Clears the reference only when the departing service is the one currently held, so removing
	 * some other service leaves the bound one in place.
	 */
	protected void removeMasterSettingsService(MasterSettingsService service) {
		if (service.equals(getMasterSettingsService())) {
			setMasterSettingsService(null);
		}
	}

}
