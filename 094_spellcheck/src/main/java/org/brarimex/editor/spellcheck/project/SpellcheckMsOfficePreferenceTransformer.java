/*
 * Converts the project's MS Office spellcheck item to and from the preferences layer.
 * getPreferences builds a map of both flags and, when a project is open, the code of its first
 * target locale. updatePreferences reads both flags from the JSON, keeping the item's current
 * value for each one, pushes them into the open editors except for FACTORY and DUMMY preference
 * types, and hands the item back to the holder. The NonlinearQueue and WuiElementHolder services
 * are attached and detached through the add and remove methods and kept in synchronized fields.
 * The queue is used, together with the editor, when the shared static StateHelper creates state.
 */
package org.brarimex.editor.spellcheck.project;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.preferences.services.AbstractSinglePreferenceTransformer;
import org.brarimex.editor.preferences.services.PreferenceTransformerHelper;
import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.PreferencesType;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.MlProjectException;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.spellcheck.services.item.SpellcheckMsOfficeConfigurationItem;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.wui.helper.StateHelper;
import org.brarimex.editor.wui.services.NonlinearQueue;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.wui.services.WuiElementHolder;
import org.brarimex.foundation.locale.Locale;

public class SpellcheckMsOfficePreferenceTransformer
        extends AbstractSinglePreferenceTransformer {

    /**
     * Static, so a single helper is shared by every transformer instance.
     */
    private static StateHelper stateHelper = new StateHelper();

    protected static StateHelper getStateHelper() {
        return stateHelper;
    }

    /**
     * Keys of the preferences map and of the JSON update; they differ from the property keys the
     * storager writes to the store.
     */
    protected static final String MS_OFFICE_SPELLCHECK_ENABLED = "msOfficeSpellcheck";

    protected static final String MS_OFFICE_SPELL_AS_YOU_TYPE = "msOfficeSpellAsYouType";

    protected static final String TARGET_LOCALE = "targetLocale";

    /**
     * Both stay null until the matching add method is called, and the remove methods set them back
     * to null.
     */
    private NonlinearQueue _nonlinearQueue;
    private WuiElementHolder _wuiElementHolder;

    /**
     * Returns both flags plus, when a project is opened, the code of its first target locale; an
     * opened project with no target locales fails with an index error.
     */
    public Map<String, Object> getPreferences(
            TransformerGetPreferencesConfiguration config)
            throws PreferencesTransformerException {

        Map<String, Object> msSpellcheckOptions = new HashMap<String, Object>();
        ConfigurationItemHolder itemHolder = config.getItemHolder();
        SpellcheckMsOfficeConfigurationItem item = itemHolder
                .getProjectConfigurationItem(
                        SpellcheckMsOfficeConfigurationItem.class);
        // A missing item fails here, before any flag is read.
        checkSpellcheckMsOfficeItem(item);
        msSpellcheckOptions.put(MS_OFFICE_SPELLCHECK_ENABLED,
                item.isMsOfficeSpellcheckEnabled());
        msSpellcheckOptions.put(MS_OFFICE_SPELL_AS_YOU_TYPE,
                item.isMsOfficeSpellAsYouType());
        if (config.getOpenedMlProject() != null) {
            msSpellcheckOptions.put(TARGET_LOCALE,
                    config.getOpenedMlProject().getTargetLocales().get(0)
                            .getCode());
        }
        return msSpellcheckOptions;
    }

    public List<TransformerErrorMessageHolder> updatePreferences(
            TransformerUpdatePreferencesConfiguration config)
            throws PreferencesTransformerException {

        // Nothing is ever added to this list, so callers always receive it empty.
        List<TransformerErrorMessageHolder> errors = new ArrayList<TransformerErrorMessageHolder>();

        PreferencesType type = config.getType();
        UpdatableConfigurationItemHolder itemHolder = config.getItemHolder();
        SpellcheckMsOfficeConfigurationItem itemMs = itemHolder
                .getProjectConfigurationItem(
                        SpellcheckMsOfficeConfigurationItem.class);
        Object obj = config.getJsonPreferences();
        // The cast throws ClassCastException when the preferences object is not a JsonObject.
        JsonObject json = (JsonObject) obj;
        checkSpellcheckMsOfficeItem(itemMs);

        // Set msOfficeSpellcheck on the project configuration item
        itemMs.setMsOfficeSpellcheckEnabled(PreferenceTransformerHelper
                .getBoolean(json, MS_OFFICE_SPELLCHECK_ENABLED,
                        itemMs.isMsOfficeSpellcheckEnabled()));
        // Set msOfficeAsYouType on the project configuration item
        itemMs.setMsOfficeSpellAsYouType(
                PreferenceTransformerHelper.getBoolean(json,
                        MS_OFFICE_SPELL_AS_YOU_TYPE,
                        itemMs.isMsOfficeSpellAsYouType()));

        // FACTORY and DUMMY updates change only the stored item; they skip the editor update and
        // state creation.
        if ((PreferencesType.FACTORY != type)
                && (PreferencesType.DUMMY != type)) {
            wuiProcessing(itemMs);
        }

        try {
            // Any MlProjectException raised while saving the item is rethrown as a
            // PreferencesTransformerException.
            itemHolder.updateProjectConfigurationItem(itemMs);
        } catch (MlProjectException e) {
            throw new PreferencesTransformerException(e);
        }

        return errors;
    }

    private void checkSpellcheckMsOfficeItem(
            SpellcheckMsOfficeConfigurationItem item) {
        if (item == null) {
            throw new PreferencesTransformerException(
                    "No SpellcheckMsOfficeConfigurationItem found");
        }
    }

    /**
     * Synchronized accessors make a service set on one thread visible to the thread that reads it
     * later.
     */
    private synchronized NonlinearQueue getNonlinearQueue() {
        return _nonlinearQueue;
    }

    private synchronized WuiElementHolder getWuiElementHolder() {
        return _wuiElementHolder;
    }

    private synchronized void setNonlinearQueue(
            NonlinearQueue nonlinearQueue) {
        _nonlinearQueue = nonlinearQueue;
    }

    private synchronized void setWuiElementHolder(
            WuiElementHolder wuiElementHolder) {
        _wuiElementHolder = wuiElementHolder;
    }

    private void wuiProcessing(
            SpellcheckMsOfficeConfigurationItem configurationItem) {
        XliffEditor editor = getWuiElementHolder()
                .getElement(XliffEditor.class);

        List<SingleXliffEditor> editors = editor.getSubElements();
        // Set msOfficeSpellcheckEnabled in singleXliffEditor
        if (DevelopmentFeatureSwitch.SPELLCHECK_MS_OFFICE_TOOL_ENABLED_ON_ONLINE_APP) {
            for (SingleXliffEditor singleXliffEditor : editors) {
                singleXliffEditor.setMsOfficeSpellAsYouType(
                        configurationItem.isMsOfficeSpellAsYouType());

                singleXliffEditor.setMsOfficeSpellcheckEnabled(
                        configurationItem.isMsOfficeSpellcheckEnabled());
            }
        }
        createState(editor);
    }

    protected void addNonlinearQueue(
            NonlinearQueue service) {
        setNonlinearQueue(service);
    }

    protected void addWuiElementHolder(
            WuiElementHolder service) {
        setWuiElementHolder(service);
    }

    protected void createState(
            WuiElement perspective) {
        // The currently attached queue is passed to the shared helper together with the
        // perspective element.
        stateHelper.createState(getNonlinearQueue(), perspective);
    }

    protected void removeNonlinearQueue(
            NonlinearQueue service) {
        // Only the service that is currently held gets cleared, so removing an older service does
        // not drop a newer one.
        if (service.equals(getNonlinearQueue())) {
            setNonlinearQueue(null);
        }
    }

    protected void removeWuiElementHolder(
            WuiElementHolder service) {
        if (service.equals(getWuiElementHolder())) {
            setWuiElementHolder(null);
        }
    }

}
