/*
 * Maps the general configuration item's live-preview flag to and from a flat preference map.
 * getPreferences reads the item from the holder and puts one boolean under a single key.
 * updatePreferences requires a non-null JSON payload, writes the flag back onto the item and hands
 * the item to the holder to store. No validation messages are produced, so the returned list is
 * always empty.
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
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;

public class LivePreviewOptionsPreferencesTransformer extends AbstractWuiPreferenceTransformer {

    /**
     * Message for the exception thrown when an update arrives with no JSON payload.
     */
    private static final String NULL_PREFERENCES_OBJECT = "Null preferences object";

    /**
     * The same key is used for reading and writing, so the map from getPreferences has the shape
     * that updatePreferences reads.
     */
    protected static final String AUTOMATICALLY_OPEN_LIVE_PREVIEW = "automaticallyOpenLivePreview";

    @SuppressWarnings("boxing")
    @Override
    public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config)
            throws PreferencesTransformerException {
        Map<String, Object> preferences = new HashMap<String, Object>();
        ConfigurationItemHolder itemHolder = config.getItemHolder();
        GeneralPreferencesConfigurationItem item = itemHolder
                .getProjectConfigurationItem(GeneralPreferencesConfigurationItem.class);
        // The primitive boolean is autoboxed into the map, which is the boxing the annotation
        // above suppresses.
        preferences.put(AUTOMATICALLY_OPEN_LIVE_PREVIEW, item.isAutomaticallyOpenLivePreview());

        return preferences;
    }

    @Override
    public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration config)
            throws PreferencesTransformerException {
        UpdatableConfigurationItemHolder itemHolder = config.getItemHolder();
        Object obj = config.getJsonPreferences();
        // Checked before the item is fetched, so a missing payload leaves the stored configuration
        // untouched.
        if (obj == null) {
            throw new PreferencesTransformerException(NULL_PREFERENCES_OBJECT);
        }
        GeneralPreferencesConfigurationItem item = itemHolder
                .getProjectConfigurationItem(GeneralPreferencesConfigurationItem.class);
        // The payload is assumed to be a Gson JsonObject; any other type fails here with
        // ClassCastException.
        JsonObject json = (JsonObject) obj;
        item.setAutomaticallyOpenLivePreview(
                PreferenceTransformerHelper.getBoolean(json, AUTOMATICALLY_OPEN_LIVE_PREVIEW, true));
        // The setter only changes the fetched object; this call hands it back to the holder.
        itemHolder.updateProjectConfigurationItem(item);

        return Collections.emptyList();
    }
}
