/*
 * Moves the single GLTM search depth setting between GltmPreferencesConfigurationItem and a
 * preference map or JSON object. Updates read an int with the current depth as the default and
 * store the item, with no UI processing.
 */
package org.brarimex.editor.preferences.transformer;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.preferences.services.PreferenceTransformerHelper;
import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.preferences.services.items.GltmPreferencesConfigurationItem;

public class GltmPreferencesTransformer extends AbstractWuiPreferenceTransformer {
    private static final String NULL_PREFERENCES_OBJECT = "Null preferences object";

    protected static final String GLTM_SEARCH_DEPTH = "gltmSearchDepth";

    @Override
    public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config)
            throws PreferencesTransformerException {
        Map<String, Object> preferences = new HashMap<String, Object>();

        GltmPreferencesConfigurationItem item = config.getItemHolder().getProjectConfigurationItem(
                GltmPreferencesConfigurationItem.class);

        // The depth is put into the map unconverted, as the item returns it.
        preferences.put(GltmPreferencesTransformer.GLTM_SEARCH_DEPTH, item.getGltmSearchDepth());

        return preferences;
    }

    @Override
    public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration config)
            throws PreferencesTransformerException {
        Object obj = config.getJsonPreferences();

        // A missing preferences object is reported as PreferencesTransformerException, not as an
        // empty update.
        if (obj == null) {
            throw new PreferencesTransformerException(NULL_PREFERENCES_OBJECT);
        }

        GltmPreferencesConfigurationItem item = config.getItemHolder().getProjectConfigurationItem(
                GltmPreferencesConfigurationItem.class);

        // The object must be a Gson JsonObject for this cast to succeed.
        JsonObject json = (JsonObject) obj;

        // The current depth is passed to the helper as the default for the int lookup.
        item.setGltmSearchDepth(PreferenceTransformerHelper.getInt(json, GLTM_SEARCH_DEPTH, item.getGltmSearchDepth()));

        config.getItemHolder().updateProjectConfigurationItem(item);
        return Collections.emptyList();
    }
}
