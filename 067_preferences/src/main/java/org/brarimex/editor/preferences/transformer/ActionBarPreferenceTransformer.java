/*
 * Converts the action bar project configuration item to and from the preference form used by the
 * editor UI. Reading returns the active config name and a list of custom action bars; each bar is
 * its stored JSON turned into a map, plus its id under configName. Updating reads the same keys
 * from a JSON object, sets the active name, adds each custom bar to the item and saves the item
 * through the holder. Unless the type is factory or dummy, it then applies the item to the editor
 * perspective. Custom bars with no name, with no action items, or named with a valid ActionBarType
 * are logged and skipped.
 */
package org.brarimex.editor.preferences.transformer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.preferences.services.PreferenceTransformerHelper;
import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.PreferencesType;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.preferences.services.items.ActionBarProjectConfigurationItem;
import org.brarimex.editor.preferences.services.items.ActionBarType;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.wui.elements.perspective.EditorPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspectiveCollector;

public class ActionBarPreferenceTransformer extends AbstractWuiPreferenceTransformer {

    /**
     * Key of a custom bar's action items inside each element of the incoming customActionBars
     * array.
     */
    protected static final String ACTION_ITEMS = "actionItems";

    protected static final String ACTIVE_CONFIG_NAME = "activeConfigName";

    /**
     * Key holding a custom bar's id, both in the returned maps and in the incoming array elements.
     */
    protected static final String CONFIG_NAME = "configName";

    protected static final String CUSTOM_ACTION_BARS = "customActionBars";

    protected static final Log LOG = LogFactory.getLog(ActionBarPreferenceTransformer.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config)
            throws PreferencesTransformerException {
        ConfigurationItemHolder itemHolder = config.getItemHolder();

        ActionBarProjectConfigurationItem item = itemHolder
                .getProjectConfigurationItem(ActionBarProjectConfigurationItem.class);

        List<Map<Object, Object>> allCustomActionBars = new ArrayList<>();
        for (String customActionBarId : item.getCustomActionBarIds()) {
            Map<Object, Object> customActionBar = new HashMap<>();
            // The id goes in before putAll, so a configName key inside the stored JSON would
            // replace it.
            customActionBar.put(CONFIG_NAME, customActionBarId);
            customActionBar.putAll(JSONUtils.convertJsonStringToMap(item.getCustomActionBar(customActionBarId)));
            allCustomActionBars.add(customActionBar);
        }

        Map<String, Object> map = new HashMap<>();
        map.put(ACTIVE_CONFIG_NAME, item.getActiveConfigName());
        map.put(CUSTOM_ACTION_BARS, allCustomActionBars);

        return map;
    }

    @Override
    public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration config)
            throws PreferencesTransformerException {
        Object obj = config.getJsonPreferences();
        UpdatableConfigurationItemHolder itemHolder = config.getItemHolder();
        PreferencesType type = config.getType();

        if (obj == null) {
            throw new PreferencesTransformerException("Null preferences object");
        }

        ActionBarProjectConfigurationItem item = itemHolder
                .getProjectConfigurationItem(ActionBarProjectConfigurationItem.class);

        // Any JSON value that is not an object fails this cast with a ClassCastException.
        JsonObject json = (JsonObject) obj;

        // The item is filled before it is saved, so the stored copy holds the incoming changes.
        populateConfigurationItem(item, json);

        itemHolder.updateProjectConfigurationItem(item);

        // Factory and dummy updates only change the stored item and leave the live editor
        // perspective as it is.
        if ((PreferencesType.FACTORY != type) && (PreferencesType.DUMMY != type)) {
            WuiPerspectiveCollector perspectiveCollector = getWuiElementHolder()
                    .getElement(WuiPerspectiveCollector.class);

            WuiPerspective editorPerspective = perspectiveCollector.getPerspective(EditorPerspective.class);

            editorPerspective.setActionBar(item);

            // Runs only after the perspective holds the updated item.
            createState(editorPerspective);
        }

        // if update perspective is success we can return empty list
        return Collections.emptyList();
    }

    private void populateConfigurationItem(ActionBarProjectConfigurationItem item, JsonObject json)
            throws PreferencesTransformerException {

        String activeConfigName = PreferenceTransformerHelper.getString(json, ACTIVE_CONFIG_NAME,
                null);
        // A missing or empty name keeps the item's current active configuration.
        if (StringUtils.isNotEmpty(activeConfigName)) {
            item.setActiveConfigName(activeConfigName);
        }

        // The custom bars arrive as one string holding JSON array text, which is parsed below.
        String uiCustomActionBars = PreferenceTransformerHelper.getString(json, CUSTOM_ACTION_BARS,
                null);
        if (StringUtils.isNotEmpty(uiCustomActionBars)) {
            Map<String, String> updateMap = prepareCustomActionBarsMap(uiCustomActionBars);

            for (Map.Entry<String, String> actionBar : updateMap.entrySet()) {
                // A failed add ends the update before the holder saves the item, but bars added
                // earlier stay on this item object.
                boolean success = item.addCustomActionBar(actionBar.getKey(), actionBar.getValue());
                if (!success) {
                    throw new PreferencesTransformerException("There was a problem with adding customActionBar!");
                }
            }
        }
    }

    /**
     * Returns the custom bars keyed by name. A repeated name keeps its last entry, and HashMap
     * iteration means bars are not added in array order. For example, two elements both named
     * "mine" leave only the second one's action items.
     */
    private Map<String, String> prepareCustomActionBarsMap(String uiPreferences) {
        Map<String, String> customActionBarMap = new HashMap<>();

        try {
            if (StringUtils.isNotEmpty(uiPreferences)) {
                JsonArray editorView = JSONUtils.jsonArrayFromObject(uiPreferences);
                for (JsonElement jsonElement : editorView) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();

                    if (jsonObject.isJsonNull()) {
                        continue;
                    }

                    // A missing key gives null and an explicit JSON null gives JsonNull, so both
                    // are caught below.
                    JsonElement name = jsonObject.get(CONFIG_NAME);

                    if (name == null || name.isJsonNull()) {
                        LOG.error("Bad jsonParameter for [" + CONFIG_NAME + "]");
                        continue;
                    }

                    String actionBarTypeName = name.getAsString();

                    // Names that ActionBarType accepts are kept for the built-in bars and cannot
                    // be reused by custom bars.
                    if (ActionBarType.isValid(actionBarTypeName)) {
                        LOG.error(
                                "Can't add new customActionToolbar with factory name: "
                                        + ActionBarType.parse(actionBarTypeName));
                        continue;
                    }

                    JsonElement actionItems = jsonObject.get(ACTION_ITEMS);

                    if (actionItems != null && !actionItems.isJsonNull()) {
                        // The action items are kept as the element's string value, to be stored as
                        // the bar's JSON.
                        customActionBarMap.put(name.getAsString(), actionItems.getAsString());
                    } else {
                        LOG.error("Bad jsonParameter for [" + ACTION_ITEMS + "]");
                    }
                }
            }
        } catch (JsonParseException e) {
            LOG.error(e, e);
            // A parse failure is logged and then raised as a storage exception, which stops the
            // whole update.
            throw new ProjectConfigurationItemStoragerException("Bad json string");
        }
        return customActionBarMap;
    }
}
