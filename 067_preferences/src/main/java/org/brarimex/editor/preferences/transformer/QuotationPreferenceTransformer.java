/*
 * Keeps the quotation "enable" flag of QuotationConfigurationItem in step with the preferences
 * JSON and with the open editors. updatePreferences stores the flag first. Then, unless the
 * preferences type is FACTORY or DUMMY, it pushes the flag to every SingleXliffEditor under the
 * XliffEditor element and records the editor state.
 */
package org.brarimex.editor.preferences.transformer;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.preferences.services.PreferenceTransformerHelper;
import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.PreferencesType;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.preferences.services.items.QuotationConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.XliffEditor;

public class QuotationPreferenceTransformer extends AbstractWuiPreferenceTransformer {

    protected static final String ENABLE = "enable";

    @Override
    public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config)
            throws PreferencesTransformerException {
        Map<String, Object> preferences = new HashMap<String, Object>();

        ConfigurationItemHolder itemHolder = config.getItemHolder();

        QuotationConfigurationItem item = itemHolder.getProjectConfigurationItem(QuotationConfigurationItem.class);
        preferences.put(ENABLE, item.isEnable());

        return preferences;
    }

    @Override
    public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration config)
            throws PreferencesTransformerException {
        UpdatableConfigurationItemHolder itemHolder = config.getItemHolder();

        Object obj = config.getJsonPreferences();
        PreferencesType type = config.getType();
        if (obj == null) {
            throw new PreferencesTransformerException("Null preferences object");
        }

        QuotationConfigurationItem item = itemHolder
                .getProjectConfigurationItem(QuotationConfigurationItem.class);
        JsonObject json = (JsonObject) obj;

        // The item's current value is passed as the default, so JSON without an "enable" key
        // leaves the stored flag as it was.
        boolean enabled = PreferenceTransformerHelper.getBoolean(json, ENABLE, item.isEnable());
        item.setEnable(enabled);

        itemHolder.updateProjectConfigurationItem(item);

        // Factory and dummy updates change only the stored item and leave the editors alone.
        if (PreferencesType.FACTORY != type && PreferencesType.DUMMY != type) {
            wuiProcessing(item);
        }

        return Collections.emptyList();
    }

    /**
     * Reads the flag back from the item that was just stored, so the editors get the same value
     * the holder now holds.
     */
    private void wuiProcessing(QuotationConfigurationItem item) {
        boolean quotationEnabled = item.isEnable();

        XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);
        List<SingleXliffEditor> editors = xliffEditor.getSubElements();
        for (SingleXliffEditor singleEditor : editors) {
            // setEnablePunctuation reports whether the editor's setting actually changed. Only
            // those editors are marked for refresh, so an update that keeps the flag at its value
            // triggers no refresh.
            boolean changed = singleEditor.setEnablePunctuation(quotationEnabled);
            if (changed) {
                singleEditor.setRefreshNeeded();
            }
        }
        // createState is called with the XliffEditor once after the loop, whether or not any
        // editor changed.
        createState(xliffEditor);
    }

}
