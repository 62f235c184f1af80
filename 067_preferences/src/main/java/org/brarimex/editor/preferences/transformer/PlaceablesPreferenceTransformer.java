/*
 * Moves placeable display settings between the placeables configuration item and a flat preference
 * map, and pushes saved settings to the open editor widgets. getPreferences reads seven values
 * from the item. updatePreferences overlays whatever the JSON carries on the current values and
 * stores the item. Except for FACTORY and DUMMY updates, it then walks every open single editor
 * and, when a non-empty TM connector registry is held, the TM admin table. The registry reference
 * is read and written only through synchronized accessors, so threads that bind the service and
 * threads that run updates see a consistent value.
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
import org.brarimex.editor.preferences.services.items.PlaceablesPlaceableModeEnum;
import org.brarimex.editor.preferences.services.items.PlaceablesPlaceableRepresentationEnum;
import org.brarimex.editor.preferences.services.items.PlaceablesProjectConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.tmadmin.services.TmConnectorRegistryService;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.TmAdminTable;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.wui.elements.XliffEditorRenderingMode;

public class PlaceablesPreferenceTransformer extends AbstractWuiPreferenceTransformer {
    /**
     * Private, unlike the other keys, but used both by getPreferences and by updatePreferences.
     */
    private static final String SHOW_DELETE_BAD_TAGS_ALWAYS = "deleteBadTagsAlways";

    protected static final String APPLY_WHOLE_SEGMENT_FORMATING = "applyWholeSegmentFormating";

    protected static final String DELETE_PLACEABLE_VIA_BACKSPACE = "deletePlaceableViaBackspace";

    protected static final String PLACEABLE_FONT_SIZE = "placeableFontSize";

    protected static final String PLACEABLE_MODE = "placeableMode";

    protected static final String PLACEABLE_REPRESENTATION = "placeableRepresentation";

    protected static final String TEXT_MODE = "textMode";

    /**
     * Non-null only while a registry service is bound; when it is null, the TM admin table is
     * skipped.
     */
    private TmConnectorRegistryService _tmConnectorRegistryService;

    @SuppressWarnings("boxing")
    @Override
    public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config)
            throws PreferencesTransformerException {
        ConfigurationItemHolder itemHolder = config.getItemHolder();

        PlaceablesProjectConfigurationItem item = itemHolder
                .getProjectConfigurationItem(PlaceablesProjectConfigurationItem.class);

        Map<String, Object> preferences = new HashMap<String, Object>();
        // These literal keys match the key constants read by updatePreferences, so a map produced
        // here can be fed back to an update.
        preferences.put("placeableMode", item.getPlaceableMode().getName());
        preferences.put("textMode", item.isTextMode());
        preferences.put("placeableRepresentation", item.getPlaceableRepresentation().getName());
        preferences.put("placeableFontSize", item.getPlaceableFontSize());
        preferences.put("deletePlaceableViaBackspace", item.isDeletePlaceableViaBackspace());
        preferences.put("applyWholeSegmentFormating", item.isApplyWholeSegmentFormating());
        preferences.put(SHOW_DELETE_BAD_TAGS_ALWAYS, item.isAlwaysDeleteBadTags());
        return preferences;
    }

    @Override
    public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration config)
            throws PreferencesTransformerException {
        UpdatableConfigurationItemHolder itemHolder = config.getItemHolder();

        Object obj = config.getJsonPreferences();

        // The type decides later whether the open widgets are touched at all.
        PreferencesType type = config.getType();
        PlaceablesProjectConfigurationItem item = itemHolder
                .getProjectConfigurationItem(PlaceablesProjectConfigurationItem.class);
        // The payload is assumed to be a Gson JsonObject; any other type fails with
        // ClassCastException.
        JsonObject json = (JsonObject) obj;
        // For each setting, the item's current value is passed as the fallback argument; for enum
        // settings, the resulting string is then parsed into the enum.
        item.setPlaceableMode(PlaceablesPlaceableModeEnum
                .parse(PreferenceTransformerHelper.getString(json, PLACEABLE_MODE, item.getPlaceableMode().toString())));
        item.setTextMode(PreferenceTransformerHelper.getBoolean(json, TEXT_MODE, item.isTextMode()));
        item.setPlaceableRepresentation(PlaceablesPlaceableRepresentationEnum
                .parse(PreferenceTransformerHelper.getString(json, PLACEABLE_REPRESENTATION, item.getPlaceableRepresentation().toString())));
        // The font size is carried as a string and is not parsed here.
        item.setPlaceableFontSize(
                                  PreferenceTransformerHelper.getString(json, PLACEABLE_FONT_SIZE, item.getPlaceableFontSize()));

        item.setDeletePlaceableViaBackspace(PreferenceTransformerHelper.getBoolean(json, DELETE_PLACEABLE_VIA_BACKSPACE,
                                                                                   item.isDeletePlaceableViaBackspace()));

        item.setApplyWholeSegmentFormating(PreferenceTransformerHelper.getBoolean(json, APPLY_WHOLE_SEGMENT_FORMATING,
                                                                                  item.isApplyWholeSegmentFormating()));

        item.setAlwaysDeleteBadTags(PreferenceTransformerHelper.getBoolean(json, SHOW_DELETE_BAD_TAGS_ALWAYS,
                                                                           item.isAlwaysDeleteBadTags()));
        // The item is stored before any widget is changed, so an exception in the widget step
        // still leaves the new settings saved.
        itemHolder.updateProjectConfigurationItem(item);
        // FACTORY and DUMMY updates only store the settings; no open editor is touched.
        if ((PreferencesType.FACTORY != type) && (PreferencesType.DUMMY != type)) {
            wuiProcessing(item);
        }

        return Collections.emptyList();
    }

    /**
     * Maps the two known modes to editor rendering modes; any other mode yields null, which is
     * passed on to setRenderingMode as it is.
     */
    private XliffEditorRenderingMode convertToWui(PlaceablesPlaceableModeEnum placeablesPlaceableModeEnum) {
        switch (placeablesPlaceableModeEnum) {
        case PLACEABLE_FORMATTING:
            return XliffEditorRenderingMode.RENDERING;
        case PLACEABLE_NON_FORMATTING:
            return XliffEditorRenderingMode.NON_RENDERING;
        default:
            return null;
        }
    }

    /**
     * Synchronized together with the setter so that binding and unbinding are visible to the
     * update path.
     */
    private synchronized TmConnectorRegistryService getTmConnectorRegistryService() {
        return _tmConnectorRegistryService;
    }

    private synchronized void setTmConnectorRegistryService(TmConnectorRegistryService tmConnectorRegistryService) {
        _tmConnectorRegistryService = tmConnectorRegistryService;
    }

    private void wuiProcessing(PlaceablesProjectConfigurationItem placeablesItem) {
        // The editor container's sub-elements are the individual open editors; each one is updated
        // in turn.
        XliffEditor editor = getWuiElementHolder().getElement(XliffEditor.class);

        List<SingleXliffEditor> editors = editor.getSubElements();
        for (SingleXliffEditor singleXliffEditor : editors) {
            boolean changed;
            PlaceablesPlaceableModeEnum placeableMode = placeablesItem.getPlaceableMode();
            // changed records what setRenderingMode returns for the new mode.
            changed = singleXliffEditor.setRenderingMode(convertToWui(placeableMode));
            // The small editor is put in rendering mode only for PLACEABLE_FORMATTING.
            singleXliffEditor.setSmallEditorInRenderingMode(PlaceablesPlaceableModeEnum.PLACEABLE_FORMATTING == placeableMode);

            // A mode switch flags the document tag mode as changed before the remaining settings
            // are applied.
            if (changed) {
                singleXliffEditor.setDocumentTagModeChanged();
            }

            singleXliffEditor.setDeletePlaceableViaBackspace(placeablesItem.isDeletePlaceableViaBackspace());

            boolean applyWholeSegmentFormating = placeablesItem.isApplyWholeSegmentFormating();
            singleXliffEditor.setApplyWholeSegmentFormating(applyWholeSegmentFormating);
            // |= does not short-circuit, so the representation is always applied, and a refresh
            // follows if either the mode or the representation changed. For example, mode
            // unchanged (false) and representation changed (true) gives true, which triggers a
            // refresh but does not set the tag-mode flag.
            changed |= singleXliffEditor.setPlaceableRepresentation(placeablesItem.getPlaceableRepresentation().getName());
            if (changed) {
                singleXliffEditor.setRefreshNeeded();
            }
        }

        // Called once, after every open editor has been updated.
        createState(editor);

        // The TM admin table is updated only when a registry is bound and reports that it is not
        // empty.
        if ((getTmConnectorRegistryService() != null) && (!getTmConnectorRegistryService().isEmpty())) {
            TmAdminTable tmAdminTable = getWuiElementHolder().getElement(TmAdminTable.class);

            tmAdminTable.setPlaceableRepresentation(placeablesItem.getPlaceableRepresentation());
            tmAdminTable.setDeletePlaceableViaBackspace(placeablesItem.isDeletePlaceableViaBackspace());

            createState(tmAdminTable);
        }
    }

    /**
     * Binding callback; it replaces any reference held before.
     */
    protected void addTmConnectorRegistryService(TmConnectorRegistryService service) {
        setTmConnectorRegistryService(service);
    }

    /**
     * Clears the reference only when the removed service equals the one held, so removing an
     * earlier binding keeps a later one.
     */
    protected void removeTmConnectorRegistryService(TmConnectorRegistryService service) {
        if (service.equals(getTmConnectorRegistryService())) {
            setTmConnectorRegistryService(null);
        }
    }
}
