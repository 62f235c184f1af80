/*
 * Converts the project's AutoSuggestConfigurationItem to and from the preference form.
 * getPreferences copies its six auto-complete flags into a map keyed by the constants below.
 * updatePreferences reads the same keys from a JsonObject back into the item and stores it in the
 * item holder. Except for FACTORY and DUMMY updates, it then refreshes the active segments and
 * rebuilds editor state. The segment preparator, nonlinear queue and element holder are supplied
 * through the add and remove methods and kept behind synchronized accessors.
 */
package org.brarimex.editor.autosuggest.preferences;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.preferences.services.AbstractSinglePreferenceTransformer;
import org.brarimex.editor.preferences.services.PreferenceTransformerHelper;
import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.PreferencesType;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.preferences.services.items.AutoSuggestConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.wui.helper.StateHelper;
import org.brarimex.editor.wui.services.NonlinearQueue;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.wui.services.WuiElementHolder;
import org.brarimex.editor.xliff.services.segment.SegmentPartialPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;

public class AutoSuggestPreferenceTransformer extends AbstractSinglePreferenceTransformer {

    /**
     * Static, so it is shared by every instance; createState always goes through this one helper.
     */
    private static StateHelper stateHelper = new StateHelper();

    /**
     * These keys are used both to build the map in getPreferences and to read the JSON in
     * updatePreferences, so changing one changes both reading and writing.
     */
    protected static final String AUTO_COMPLETE = "autoComplete";

    protected static final String AUTO_COMPLETE_GLOSS = "autoCompleteGloss";

    protected static final String AUTO_COMPLETE_MT = "autoCompleteMt";

    protected static final String AUTO_COMPLETE_SOURCE = "autoCompleteSource";

    protected static final String AUTO_COMPLETE_TM = "autoCompleteTm";

    protected static final String AUTO_COMPLETE_TM_SUBSEGMENT = "autoCompleteTmSubSegment";

    protected static final String NO_AUTO_SUGGEST_PROJECT_ITEM_FOUND = "No AutoSuggestProjectItem found";

    protected static StateHelper getStateHelper() {

        return stateHelper;
    }

    private NonlinearQueue _nonlinearQueue;

    private SegmentPreparatorService _segmentPreparatorService;

    private WuiElementHolder _wuiElementHolder;

    @Override
    public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config)
            throws PreferencesTransformerException {

        Map<String, Object> autoSuggest = new HashMap<String, Object>();

        ConfigurationItemHolder itemHolder = config.getItemHolder();

        AutoSuggestConfigurationItem item = itemHolder
                .getProjectConfigurationItem(AutoSuggestConfigurationItem.class);

        // Both methods throw when the holder has no auto-suggest item rather than returning an
        // empty result. Callers therefore get either all six keys or an exception.
        if (item == null) {
            throw new PreferencesTransformerException(NO_AUTO_SUGGEST_PROJECT_ITEM_FOUND);
        }

        // The six keys are distinct, so the returned map ends up with exactly six entries.
        autoSuggest.put(AUTO_COMPLETE, item.isAutoComplete());
        autoSuggest.put(AUTO_COMPLETE_GLOSS, item.isAutoCompleteGloss());
        autoSuggest.put(AUTO_COMPLETE_SOURCE, item.isAutoCompleteSource());
        autoSuggest.put(AUTO_COMPLETE_TM, item.isAutoCompleteTm());
        autoSuggest.put(AUTO_COMPLETE_TM_SUBSEGMENT, item.isAutoCompleteTmSubSegment());
        autoSuggest.put(AUTO_COMPLETE_MT, item.isAutoCompleteMt());

        return autoSuggest;
    }

    @Override
    public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration config)
            throws PreferencesTransformerException {
        Object obj = config.getJsonPreferences();

        PreferencesType type = config.getType();

        AutoSuggestConfigurationItem item = config.getItemHolder()
                .getProjectConfigurationItem(AutoSuggestConfigurationItem.class);

        if (item == null) {
            throw new PreferencesTransformerException(NO_AUTO_SUGGEST_PROJECT_ITEM_FOUND);
        }
        // Any non-null value that is not a JsonObject throws ClassCastException here, before any
        // setter has touched the item.
        JsonObject json = (JsonObject) obj;

        // Each setter receives getBoolean's result for its key, with the item's current value
        // passed as the third argument.
        item.setAutoComplete(PreferenceTransformerHelper.getBoolean(json, AUTO_COMPLETE, item.isAutoComplete()));
        item.setAutoCompleteGloss(
                PreferenceTransformerHelper.getBoolean(json, AUTO_COMPLETE_GLOSS, item.isAutoCompleteGloss()));
        item.setAutoCompleteTm(PreferenceTransformerHelper.getBoolean(json, AUTO_COMPLETE_TM, item.isAutoCompleteTm()));
        item.setAutoCompleteMt(PreferenceTransformerHelper.getBoolean(json, AUTO_COMPLETE_MT, item.isAutoCompleteMt()));
        item.setAutoCompleteSource(
                PreferenceTransformerHelper.getBoolean(json, AUTO_COMPLETE_SOURCE, item.isAutoCompleteSource()));
        item.setAutoCompleteTmSubSegment(PreferenceTransformerHelper.getBoolean(json, AUTO_COMPLETE_TM_SUBSEGMENT,
                item.isAutoCompleteTmSubSegment()));

        // The item is stored back only after all six setters have run, so the holder gets one
        // update with every flag applied.
        config.getItemHolder().updateProjectConfigurationItem(item);

        // FACTORY and DUMMY updates only save the item. Every other type also refreshes segments,
        // which needs the segment preparator and element holder to be bound.
        if (type != PreferencesType.FACTORY && PreferencesType.DUMMY != type) {

            refreshActiveSegments();
        }

        // This method never produces error holders; problems surface only as
        // PreferencesTransformerException.
        return Collections.emptyList();

    }

    /**
     * The accessors synchronize on this instance, so a reference set by an add or remove call on
     * one thread is seen by readers on another.
     */
    private synchronized NonlinearQueue getNonlinearQueue() {
        return this._nonlinearQueue;
    }

    private synchronized SegmentPreparatorService getSegmentPreparatorService() {
        return this._segmentPreparatorService;
    }

    /**
     * First requests a full refresh of the active segments. Then it rebuilds state for the
     * XliffEditor element through the shared StateHelper, using the bound nonlinear queue.
     */
    private void refreshActiveSegments() {

        SegmentPartialPreparatorConfig config = new SegmentPartialPreparatorConfig();

        config.setFullRefresh(true);

        getSegmentPreparatorService().refreshActiveSegments(config);

        createState(getWuiElementHolder().getElement(XliffEditor.class));

    }

    private synchronized void setNonlinearQueue(NonlinearQueue nonlinearQueue) {
        this._nonlinearQueue = nonlinearQueue;
    }

    private synchronized void setSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
        this._segmentPreparatorService = segmentPreparatorService;
    }

    private synchronized void setWuiElementHolder(WuiElementHolder wuiElementHolder) {
        this._wuiElementHolder = wuiElementHolder;
    }

    /**
     * Each add method binds a service by replacing whatever reference was held before.
     */
    protected void addNonlinearQueue(NonlinearQueue service) {
        setNonlinearQueue(service);
    }

    protected void addSegmentPreparatorService(SegmentPreparatorService service) {
        setSegmentPreparatorService(service);
    }

    protected void addWuiElementHolder(WuiElementHolder service) {

        setWuiElementHolder(service);
    }

    protected void createState(WuiElement perspective) {
        // The queue is read through its synchronized getter at call time, so the value passed is
        // whatever is bound at that moment.
        stateHelper.createState(this.getNonlinearQueue(), perspective);
    }

    protected synchronized WuiElementHolder getWuiElementHolder() {
        return _wuiElementHolder;
    }

    /**
     * Clears the field only when the given service equals the bound one, so removing a service
     * that was already replaced leaves the newer one in place. equals is called on the argument,
     * so it must not be null.
     */
    protected void removeNonlinearQueue(NonlinearQueue service) {
        if (service.equals(getNonlinearQueue())) {
            setNonlinearQueue(null);
        }
    }

    protected void removeSegmentPreparatorService(SegmentPreparatorService service) {
        if (service.equals(getSegmentPreparatorService())) {
            setSegmentPreparatorService(null);
        }
    }

    protected void removeWuiElementHolder(WuiElementHolder service) {
        if (service.equals(getWuiElementHolder())) {
            setWuiElementHolder(null);
        }

    }

}
