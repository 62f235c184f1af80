/*
 * Converts the general preferences, the XLIFF storing location and the
 * score-column-in-bilingual-table flag, between GeneralPreferencesConfigurationItem and a
 * preference map or JSON object. getPreferences emits the storing type as a string and the flag as
 * a boolean. updatePreferences reads both back with the current values as defaults and stores the
 * item, with no UI processing.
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
import org.brarimex.editor.preferences.services.items.XliffStoringType;

public class GeneralPreferencesTransformer extends AbstractWuiPreferenceTransformer {
    private static final String NULL_PREFERENCES_OBJECT = "Null preferences object";

    private static final String SCORE_COL_IN_BILINGUAL_TABLE = "scoreColumnInBilingualTable";

    protected static final String XLIFF_LOCATION = "xliffLocation";

    @Override
    public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config)
            throws PreferencesTransformerException {
        Map<String, Object> preferences = new HashMap<String, Object>();
        GeneralPreferencesConfigurationItem item = config.getItemHolder().getProjectConfigurationItem(
                GeneralPreferencesConfigurationItem.class);

        // The storing type goes out as its toString form, and updatePreferences reads that same
        // form back.
        preferences.put(XLIFF_LOCATION, item.getXliffStoring().toString());
        preferences.put(SCORE_COL_IN_BILINGUAL_TABLE, item.isScoreColInBilingualTable());

        return preferences;
    }

    @Override
    public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration config)
            throws PreferencesTransformerException {
        // The JSON must be non-null and must be a JsonObject; otherwise the method throws an
        // exception or the cast below fails.
        Object obj = config.getJsonPreferences();

        if (obj == null) {
            throw new PreferencesTransformerException(NULL_PREFERENCES_OBJECT);
        }

        GeneralPreferencesConfigurationItem item = config.getItemHolder().getProjectConfigurationItem(
                GeneralPreferencesConfigurationItem.class);

        JsonObject json = (JsonObject) obj;

        // The helper gets the current storing type's string as its default, and
        // XliffStoringType.parse converts the result back into the enum.
        item.setXliffStoring(XliffStoringType.parse(PreferenceTransformerHelper.getString(json, XLIFF_LOCATION, item
                .getXliffStoring().toString())));

        item.setScoreColInBilingualTable(PreferenceTransformerHelper.getBoolean(json, SCORE_COL_IN_BILINGUAL_TABLE,
                item.isScoreColInBilingualTable()));

        // The changed item must be handed back to the holder to be saved. This transformer returns
        // no error messages.
        config.getItemHolder().updateProjectConfigurationItem(item);
        return Collections.emptyList();
    }
}
