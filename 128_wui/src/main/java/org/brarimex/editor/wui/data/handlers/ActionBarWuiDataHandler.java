/*
 * Builds a map that describes the active action bar for the web UI. It parses the item's stored
 * JSON configuration into a map and adds a "name" entry taken from the active configuration name.
 * A null item yields null. Because the name is put before putAll, a "name" key inside the JSON
 * replaces the derived name.
 */
package org.brarimex.editor.wui.data.handlers;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.preferences.services.items.ActionBarProjectConfigurationItem;
import org.brarimex.editor.preferences.services.items.ActionBarType;

public class ActionBarWuiDataHandler {

    private static final String ADVANCED = "advanced"; //$NON-NLS-1$

    private static final String NAME = "name"; //$NON-NLS-1$

    private static final String SIMPLE = "simple"; //$NON-NLS-1$

    @SuppressWarnings("rawtypes")
    public Map<?, ?> packActiveActionBar(final ActionBarProjectConfigurationItem actionBarProjectConfigurationItem) {

        if (actionBarProjectConfigurationItem == null) {
            return null;
        }
        String activeActionBarConfiguration = actionBarProjectConfigurationItem.getActiveActionBarConfiguration();
        Map convertJsonStringToMap = JSONUtils.convertJsonStringToMap(activeActionBarConfiguration);
        Map newMap = new HashMap();
        newMap.put(NAME, prepareActionBarName(actionBarProjectConfigurationItem));
        newMap.putAll(convertJsonStringToMap);
        return newMap;
    }

    /**
     * Parses the active configuration name into an ActionBarType and maps SIMPLE to "simple" and
     * STOCK to "advanced". Any other type leaves the result null, so the "name" entry is then null
     * unless the JSON supplies one.
     */
    private String prepareActionBarName(final ActionBarProjectConfigurationItem actionBarProjectConfigurationItem) {
        String actionBarName = null;
        String activeConfigName = actionBarProjectConfigurationItem.getActiveConfigName();
        ActionBarType parse = ActionBarType.parse(activeConfigName);
        switch (parse) {
        case SIMPLE:
            actionBarName = SIMPLE;
            break;
        case STOCK:
            actionBarName = ADVANCED;
            break;
        default:
            break;
        }
        return actionBarName;
    }

}
