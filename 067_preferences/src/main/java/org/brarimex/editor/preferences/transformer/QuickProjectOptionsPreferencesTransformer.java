/*
 * Carries the quick-open TXLF options between the general preferences item and the preferences
 * JSON. getPreferences exposes only whether the choices are shown. updatePreferences also reads a
 * remembered choice, parses it into a QuickOpenTxlfChoice and stores both on the item through the
 * updatable holder.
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
import org.brarimex.editor.preferences.services.items.QuickOpenTxlfChoice;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;

public class QuickProjectOptionsPreferencesTransformer extends AbstractWuiPreferenceTransformer {

    private static final String NULL_PREFERENCES_OBJECT = "Null preferences object";

    protected static final String SHOW_QUICK_OPEN_TXLF_CHOICES = "showQuickOpenTxlfChoices";

    protected static final String REMEMBERED_QUICK_OPEN_TXLF_CHOICE = "rememberedQuickOpenTxlfChoice";

    @Override
    public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config)
            throws PreferencesTransformerException {
        Map<String, Object> preferences = new HashMap<String, Object>();

        ConfigurationItemHolder itemHolder = config.getItemHolder();

        GeneralPreferencesConfigurationItem item = itemHolder
                .getProjectConfigurationItem(GeneralPreferencesConfigurationItem.class);
        // The flag is written as the string "true" or "false" rather than as a boolean, while
        // updatePreferences reads it with getBoolean. The remembered choice is not included in
        // this map.
        preferences.put(SHOW_QUICK_OPEN_TXLF_CHOICES, String.valueOf(item.isShowQuickOpenTxlfChoices()));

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

        // True is passed as the default for this key, so an update whose JSON lacks it asks for
        // the choices to be shown.
        boolean showQuickOpenTxlfChoices = PreferenceTransformerHelper.getBoolean(json, SHOW_QUICK_OPEN_TXLF_CHOICES,
                true);
        item.setShowQuickOpenTxlfChoices(showQuickOpenTxlfChoices);

        String rememberedQuickOpenTxlfChoice = PreferenceTransformerHelper.getString(json,
                REMEMBERED_QUICK_OPEN_TXLF_CHOICE, QuickOpenTxlfChoice.QUICK.getValue());
        // The string, or the value of QuickOpenTxlfChoice.QUICK when the default applies, is
        // turned back into the enum by QuickOpenTxlfChoice.parse before being stored.
        item.setRememberedQuickOpenTxlfChoice(QuickOpenTxlfChoice.parse(rememberedQuickOpenTxlfChoice));

        // Both settings are changed on the same item and written back in one update.
        itemHolder.updateProjectConfigurationItem(item);

        return Collections.emptyList();
    }
}
