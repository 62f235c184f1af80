/*
 * Moves a project's auto-corrector settings between an AutoCorrectorConfigurationItem and a flat
 * map or JSON object keyed by GUI field names. getPreferences reads the item from the holder and
 * copies its six boolean flags into a new map. updatePreferences reads the same six keys from a
 * JSON object, writes them into the item and hands the item back to the holder. Both directions
 * use the key constants below, so a key renamed for one direction is renamed for the other too.
 * Neither method keeps state between calls.
 */
package org.brarimex.editor.tm.project;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.preferences.services.AbstractSinglePreferenceTransformer;
import org.brarimex.editor.preferences.services.PreferenceTransformerHelper;
import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.tm.services.AutoCorrectorConfigurationItem;

public class AutoCorrectorPreferenceTransformer extends AbstractSinglePreferenceTransformer {

    /**
     * Used by both methods as the exception text when the holder has no auto-corrector item.
     */
    private static final String NO_ITEM_MESSAGE                    = "No AutoCorrectorConfigurationItem found";

    /**
     * Key strings for the preference map and the JSON object. Each flag uses the same constant for
     * reading and for writing, so the two directions stay in step.
     */
    private static final String REPLACE_EMAIL_ADDRESS_GUI          = "replaceEmailAddress";

    private static final String REPLACE_NUMBER_GUI                 = "replaceNumber";

    private static final String REPLACE_PUNCTUATION_GUI            = "replacePunctuation";

    private static final String REPLACE_URL_GUI                    = "replaceURL";

    private static final String REPLACE_TAG_GUI                    = "replaceTag";

    private static final String REPLACEABLES_ENABLE_GUI            = "replaceablesEnable";

    public AutoCorrectorPreferenceTransformer() {
        super();
    }

    @Override
    public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config)
            throws PreferencesTransformerException {
        // A new map is built on each call, so a caller that changes it does not touch the item.
        Map<String, Object> result = new HashMap<>();
        ConfigurationItemHolder holder = config.getItemHolder();
        AutoCorrectorConfigurationItem autoCorrectorItem = holder
                .getProjectConfigurationItem(AutoCorrectorConfigurationItem.class);
        // A missing item is reported as an error here, not as an empty map.
        if (autoCorrectorItem == null) {
            throw new PreferencesTransformerException(NO_ITEM_MESSAGE);
        }

        result.put(REPLACEABLES_ENABLE_GUI, autoCorrectorItem.isEnabled());
        result.put(REPLACE_EMAIL_ADDRESS_GUI, autoCorrectorItem.isReplaceEmailAddress());
        result.put(REPLACE_URL_GUI, autoCorrectorItem.isReplaceUrl());
        result.put(REPLACE_NUMBER_GUI, autoCorrectorItem.isReplaceNumber());
        result.put(REPLACE_PUNCTUATION_GUI, autoCorrectorItem.isReplacePunctuation());
        result.put(REPLACE_TAG_GUI, autoCorrectorItem.isReplaceTag());

        return result;
    }

    @Override
    public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration config)
            throws PreferencesTransformerException {
        UpdatableConfigurationItemHolder holder = config.getItemHolder();
        // The payload arrives typed as Object and is cast below. A null payload means there is
        // nothing to apply, so the method returns null, not an empty list, before it reads or
        // changes the holder.
        Object jsonObject = config.getJsonPreferences();
        if (jsonObject == null) {
            return null;
        }

        AutoCorrectorConfigurationItem autoCorrectorItem = holder
                .getProjectConfigurationItem(AutoCorrectorConfigurationItem.class);
        if (autoCorrectorItem == null) {
            // Unlike in getPreferences, the exception gets a second argument, false; its meaning
            // is set by PreferencesTransformerException.
            throw new PreferencesTransformerException(NO_ITEM_MESSAGE, false);
        }

        // A payload that is not a Gson JsonObject fails here with ClassCastException, after the
        // item lookup has already happened.
        JsonObject json = (JsonObject) jsonObject;

        // Each flag is read with the item's current value as the third argument. All six setters
        // run before the update call below.
        autoCorrectorItem.setEnabled(PreferenceTransformerHelper.getBoolean(json, REPLACEABLES_ENABLE_GUI,
                autoCorrectorItem.isEnabled()));
        autoCorrectorItem
                .setReplaceEmailAddress(PreferenceTransformerHelper.getBoolean(json, REPLACE_EMAIL_ADDRESS_GUI,
                        autoCorrectorItem.isReplaceEmailAddress()));
        autoCorrectorItem.setReplaceNumber(PreferenceTransformerHelper.getBoolean(json, REPLACE_NUMBER_GUI,
                autoCorrectorItem.isReplaceNumber()));
        autoCorrectorItem.setReplaceUrl(
                PreferenceTransformerHelper.getBoolean(json, REPLACE_URL_GUI, autoCorrectorItem.isReplaceUrl()));
        autoCorrectorItem
                .setReplacePunctuation(PreferenceTransformerHelper.getBoolean(json, REPLACE_PUNCTUATION_GUI,
                        autoCorrectorItem.isReplacePunctuation()));
        autoCorrectorItem.setReplaceTag(
                PreferenceTransformerHelper.getBoolean(json, REPLACE_TAG_GUI, autoCorrectorItem.isReplaceTag()));

        // The changed item is given back to the holder only after all six setters have run, so the
        // holder gets every flag in a single update.
        holder.updateProjectConfigurationItem(autoCorrectorItem);

        // An empty list is returned once the update completes.
        return Collections.emptyList();
    }
}
