/*
 * Maps the single showBatchProgressBar preference onto the general preferences item. In both
 * directions the preference is stored as the inverse of the item's actions-start-as-background
 * flag. The update reads the item from the updatable holder, changes it and writes it back before
 * returning an empty error list.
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

public class QtOptionsPreferencesTransformer extends AbstractWuiPreferenceTransformer {

    private static final String NULL_PREFERENCES_OBJECT = "Null preferences object";

    protected static final String SHOW_BATCH_PROGRESS_BAR = "showBatchProgressBar";

    @Override
    public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config)
            throws PreferencesTransformerException {
        Map<String, Object> preferences = new HashMap<String, Object>();

        ConfigurationItemHolder itemHolder = config.getItemHolder();

        GeneralPreferencesConfigurationItem item = itemHolder
                .getProjectConfigurationItem(GeneralPreferencesConfigurationItem.class);
        // The flag is negated, so when actions start in the background the batch progress bar is
        // reported as not shown, and the reverse.
        preferences.put(SHOW_BATCH_PROGRESS_BAR, !item.isActionsStartAsBackground());
        return preferences;
    }

    @Override
    public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration config)
            throws PreferencesTransformerException {
        UpdatableConfigurationItemHolder itemHolder = config.getItemHolder();

        Object object = config.getJsonPreferences();
        if (object == null) {
            throw new PreferencesTransformerException(NULL_PREFERENCES_OBJECT);
        }

        GeneralPreferencesConfigurationItem item = itemHolder
                .getProjectConfigurationItem(GeneralPreferencesConfigurationItem.class);
        JsonObject json = (JsonObject) object;

        // False is passed as the default for a missing key, which after negation sets actions to
        // start in the background. For example, {"showBatchProgressBar": true} stores false for
        // that flag.
        boolean showBatchProgressBar = PreferenceTransformerHelper.getBoolean(json, SHOW_BATCH_PROGRESS_BAR, false);
        item.setActionsStartAsBackground(!showBatchProgressBar);
        // Writes the changed item back to the holder; no validation is done here, so the method
        // always reports an empty list of errors.
        itemHolder.updateProjectConfigurationItem(item);

        return Collections.emptyList();
    }
}
