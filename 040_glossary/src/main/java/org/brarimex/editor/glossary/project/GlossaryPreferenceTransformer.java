/*
 * Maps glossary options between the project configuration item and a preferences map or JSON
 * object that use their own key names, and pushes changes into the open editor UI. getPreferences
 * copies four item values into a map. updatePreferences merges a JSON object into the item,
 * passing each current value as the fallback, and writes the item back to the holder. For
 * preference types other than FACTORY and DUMMY it also updates the editors. The UI work uses
 * three injected services, held in fields that synchronized accessors set and clear. The static
 * StateHelper is shared by every instance.
 */
package org.brarimex.editor.glossary.project;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.glossary.services.GlossaryOptionsConfigurationItem;
import org.brarimex.editor.preferences.services.AbstractSinglePreferenceTransformer;
import org.brarimex.editor.preferences.services.PreferenceTransformerHelper;
import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.PreferencesType;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.TermLookupPane;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.wui.helper.StateHelper;
import org.brarimex.editor.wui.services.NonlinearQueue;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.wui.services.WuiElementHolder;
import org.brarimex.editor.xliff.services.segment.SegmentPartialPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;

public class GlossaryPreferenceTransformer extends AbstractSinglePreferenceTransformer {

    /**
     * Static and shared by all instances; setStateHelper replaces it for every transformer at
     * once.
     */
    private static StateHelper _stateHelper = new StateHelper();
    /**
     * Preference key names differ from the storage keys, for example "maxLookupHits" here against
     * "maxResultSize" in the store.
     */
    protected static final String FUZZY_TERMINOLOGY = "fuzzyTerminology";
    protected static final String IGNORE_CASE_TERM_HIGHLIGHTS = "ignoreCaseTermHighlights";
    protected static final String MAX_LOOKUP_HITS = "maxLookupHits";
    protected static final String TERMINOLOGY_HIGHLIGHT_ON_TYPING = "terminologyHighlightOnTyping";
    private NonlinearQueue _nonlinearQueue;

    private SegmentPreparatorService _segmentPreparatorService;
    private WuiElementHolder _wuiElementHolder;

    protected static StateHelper getStateHelper() {
        return _stateHelper;
    }

    protected static void setStateHelper(StateHelper stateHelper) {
        _stateHelper = stateHelper;
    }

    public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config)
            throws PreferencesTransformerException {
        Map<String, Object> options = new HashMap<>();
        GlossaryOptionsConfigurationItem item =
                config.getItemHolder().getProjectConfigurationItem(
                        GlossaryOptionsConfigurationItem.class);

        // A missing item is reported as an exception rather than an empty map.
        if (item == null) {
            throw new PreferencesTransformerException("No GlossaryItem found");
        }
        options.put(FUZZY_TERMINOLOGY, item.isIncludeFuzzyMatches());
        options.put(MAX_LOOKUP_HITS, item.getMaxResultSize());
        options.put(TERMINOLOGY_HIGHLIGHT_ON_TYPING, item.isTerminologyHighlightOnTyping());
        options.put(IGNORE_CASE_TERM_HIGHLIGHTS, item.isIgnoreCaseTermHighlights());
        return options;
    }

    public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration config)
            throws PreferencesTransformerException {
        Object obj = config.getJsonPreferences();
        PreferencesType type = config.getType();
        GlossaryOptionsConfigurationItem item =
                config.getItemHolder().getProjectConfigurationItem(
                        GlossaryOptionsConfigurationItem.class);

        if (item == null) {
            throw new PreferencesTransformerException("No GlossaryItem found");
        }
        boolean maxLookupHitsChanged;
        // The JSON preferences must be a JsonObject; any other object type fails this cast with
        // ClassCastException.
        JsonObject json = (JsonObject) obj;
        item.setIncludeFuzzyMatches(PreferenceTransformerHelper.getBoolean(json, FUZZY_TERMINOLOGY,
                item.isIncludeFuzzyMatches()));
        int intValue = PreferenceTransformerHelper.getInt(json, MAX_LOOKUP_HITS, item.getMaxResultSize());
        // The comparison runs before the setter, so the old value is still available. For example,
        // current 20 and JSON 50 set the flag to true. If the key is absent and the helper returns
        // the fallback 20, the flag stays false.
        maxLookupHitsChanged = item.getMaxResultSize() != intValue;
        item.setMaxResultSize(intValue);
        item.setTerminologyHighlightOnTyping(PreferenceTransformerHelper.getBoolean(json,
                TERMINOLOGY_HIGHLIGHT_ON_TYPING, item.isTerminologyHighlightOnTyping()));
        item.setIgnoreCaseTermHighlights(PreferenceTransformerHelper.getBoolean(json, IGNORE_CASE_TERM_HIGHLIGHTS,
                item.isIgnoreCaseTermHighlights()));
        // The item is written back before any UI work, so the holder is updated even if the UI
        // update later fails.
        config.getItemHolder().updateProjectConfigurationItem(item);

        // FACTORY and DUMMY updates change only the stored item and leave the open editors
        // untouched.
        if (PreferencesType.FACTORY != type && PreferencesType.DUMMY != type) {
            wuiProcessing(item, maxLookupHitsChanged);
        }

        return Collections.emptyList();
    }

    /**
     * Every service field is read and written only through synchronized accessors, so getters see
     * the latest add or remove call.
     */
    private synchronized NonlinearQueue getNonlinearQueue() {
        return _nonlinearQueue;
    }

    private synchronized SegmentPreparatorService getSegmentPreparatorService() {
        return _segmentPreparatorService;
    }

    private synchronized void setNonlinearQueue(NonlinearQueue nonlinearQueue) {
        _nonlinearQueue = nonlinearQueue;
    }

    private synchronized void setSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
        _segmentPreparatorService = segmentPreparatorService;
    }

    private synchronized void setWuiElementHolder(WuiElementHolder wuiElementHolder) {
        _wuiElementHolder = wuiElementHolder;
    }

    private void wuiProcessing(GlossaryOptionsConfigurationItem configurationItem, boolean neededRefreshingSegments) {
        // Needs a bound WuiElementHolder; if the holder has been removed, this call throws
        // NullPointerException.
        XliffEditor editor = getWuiElementHolder().getElement(XliffEditor.class);
        // The highlight-on-typing flag is pushed to every sub-editor on each update, whether or
        // not it changed.
        for (SingleXliffEditor singleXliffEditor : editor.getSubElements()) {
            singleXliffEditor.setTerminologyHighlightOnTyping(configurationItem
                    .isTerminologyHighlightOnTyping());
        }
        // Only a changed hit limit triggers a glossary refresh of the active segments and a new
        // state for the term lookup pane.
        if (neededRefreshingSegments) {
            SegmentPartialPreparatorConfig config = new SegmentPartialPreparatorConfig();
            config.setRefreshGlossary(true);
            getSegmentPreparatorService().refreshActiveSegments(config);
            createState(getWuiElementHolder().getElement(TermLookupPane.class));
        }
        // A new editor state is created on every update, including updates where the hit limit did
        // not change.
        createState(editor);
    }

    protected void addNonlinearQueue(NonlinearQueue service) {
        setNonlinearQueue(service);
    }

    protected void addSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
        setSegmentPreparatorService(segmentPreparatorService);
    }

    protected void addWuiElementHolder(WuiElementHolder service) {
        setWuiElementHolder(service);
    }

    protected void createState(WuiElement perspective) {
        // Uses whatever queue is currently bound; after removeNonlinearQueue this passes null.
        _stateHelper.createState(getNonlinearQueue(), perspective);
    }

    protected synchronized WuiElementHolder getWuiElementHolder() {
        return _wuiElementHolder;
    }

    protected void removeNonlinearQueue(NonlinearQueue service) {
        // The field is cleared only when the service being removed is the one currently set, so
        // removing an older binding keeps a newer one.
        if (service.equals(getNonlinearQueue())) {
            setNonlinearQueue(null);
        }
    }

    protected void removeSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
        if (segmentPreparatorService.equals(getSegmentPreparatorService())) {
            setSegmentPreparatorService(null);
        }
    }

    protected void removeWuiElementHolder(WuiElementHolder service) {
        if (service.equals(getWuiElementHolder())) {
            setWuiElementHolder(null);
        }
    }

}
