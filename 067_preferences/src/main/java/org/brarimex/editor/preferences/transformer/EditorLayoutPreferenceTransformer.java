/*
 * Maps the editor layout settings between the project's EditorLayoutConfigurationItem and a flat
 * map or JSON object keyed by fixed preference names. getPreferences reads the item into a map,
 * and the difference-highlight option is turned into a string by the nested parser.
 * updatePreferences writes each JSON value back onto the same item and stores it in the holder. If
 * the item reports a change and the preferences type is neither FACTORY nor DUMMY, the table
 * settings are also pushed to every open single editor.
 */
package org.brarimex.editor.preferences.transformer;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.services.parser.EnumParser;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.preferences.services.PreferenceTransformerHelper;
import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.PreferencesType;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.preferences.services.items.DifferenceHighlightOption;
import org.brarimex.editor.preferences.services.items.EditorLayoutConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.wui.elements.perspective.EditorPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspectiveCollector;
import org.brarimex.editor.xliff.commons.services.XliffRegistryService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditorLayoutPreferenceTransformer extends AbstractWuiPreferenceTransformer {

    /**
     * Two-way mapping between DifferenceHighlightOption and its stored strings: WORDS_BASED maps
     * to "diffWords" and CHARACTERS_BASED maps to "diffCharacters". Any other input, including
     * null, raises EnumParserException rather than returning a default.
     */
    protected class DifferenceHighlightEnumParser implements EnumParser<DifferenceHighlightOption> {

        protected static final String CHARACTERS = "diffCharacters";

        protected static final String NULL_STRING_VALUE = "stringValue for DifferenceHighlight option is null.";

        protected static final String NULL_TYPE_VALUE = "type for DifferenceHighlight option is null.";

        protected static final String UNPARSABLE_ENUM_TYPE = "DifferenceHighlight %s option isn't available.";

        protected static final String UNPARSABLE_STRING = "typeValue %s for DifferenceHighlight option isn't available.";

        protected static final String WORDS = "diffWords";

        public DifferenceHighlightEnumParser() {
            super();
        }

        @Override
        public String parse(DifferenceHighlightOption type) throws EnumParserException {
            if (type == null) {
                throw new EnumParserException(NULL_TYPE_VALUE);
            }
            String typeValue;
            switch (type) {
            case WORDS_BASED:
                typeValue = WORDS;
                break;
            case CHARACTERS_BASED:
                typeValue = CHARACTERS;
                break;
            default:
                throw new EnumParserException(String.format(UNPARSABLE_ENUM_TYPE, type));
            }
            return typeValue;
        }

        @Override
        public DifferenceHighlightOption parse(String typeValue) throws EnumParserException {

            if (typeValue == null) {
                throw new EnumParserException(NULL_STRING_VALUE);
            }
            DifferenceHighlightOption type;
            switch (typeValue) {
            case WORDS:
                type = DifferenceHighlightOption.WORDS_BASED;
                break;
            case CHARACTERS:
                type = DifferenceHighlightOption.CHARACTERS_BASED;
                break;
            default:
                throw new EnumParserException(String.format(UNPARSABLE_STRING, typeValue));
            }
            return type;
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(EditorLayoutPreferenceTransformer.class);

    protected static final String DIFFERENCE_HIGHLIGHT = "differenceHighlightOption";

    protected static final String HIDE_ID_COL = "hideIdCol";

    protected static final String HIDE_SCORE_COL = "hideScoreCol";

    protected static final String HIDE_TABLE_HEADER = "hideTableHeader";

    protected static final String SCORE_COLUMN_POSITION = "scoreColumnPosition";

    protected static final String SMALL_EDITOR_HIDE_TOOLBAR = "smallEditorHideToolbar";

    /**
     * One parser instance is shared by every conversion in this transformer, and it keeps no state
     * between calls.
     */
    private final DifferenceHighlightEnumParser _differenceHighlightEnumParser = new DifferenceHighlightEnumParser();

    private XliffRegistryService _xliffRegistryService;

    /**
     * The map carries booleans for the three hide flags and the toolbar flag, and the item's score
     * column position as given. The difference highlight is stored as a string, for example
     * "diffCharacters", and falls back to "diffWords" if conversion fails.
     */
    @Override
    public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config)
            throws PreferencesTransformerException {
        ConfigurationItemHolder itemHolder = config.getItemHolder();
        EditorLayoutConfigurationItem item = itemHolder
                .getProjectConfigurationItem(EditorLayoutConfigurationItem.class);

        Map<String, Object> preferences = new HashMap<String, Object>();
        preferences.put(HIDE_ID_COL, item.isHideIdCol());
        preferences.put(HIDE_SCORE_COL, item.isHideScoreCol());
        preferences.put(HIDE_TABLE_HEADER, item.isHideTableHeader());
        preferences.put(SCORE_COLUMN_POSITION, item.getScoreColumnPosition());
        preferences.put(DIFFERENCE_HIGHLIGHT, convertDiffHighlightOptionToString(item));
        preferences.put(SMALL_EDITOR_HIDE_TOOLBAR, item.isSmallEditorHideToolbar());
        return preferences;
    }

    @Override
    public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration config)
            throws PreferencesTransformerException {
        Object obj = config.getJsonPreferences();
        PreferencesType type = config.getType();

        if (obj == null) {
            throw new PreferencesTransformerException("Null preferences object");
        }

        EditorLayoutConfigurationItem item = config.getItemHolder()
                .getProjectConfigurationItem(EditorLayoutConfigurationItem.class);

        // The preferences object must be a Gson JsonObject, or this cast throws
        // ClassCastException.
        JsonObject json = (JsonObject) obj;

        // For every key, the item's current value is passed to the helper as the default.
        item.setHideIdCol(PreferenceTransformerHelper.getBoolean(json, HIDE_ID_COL, item.isHideIdCol()));
        item.setHideScoreCol(PreferenceTransformerHelper.getBoolean(json, HIDE_SCORE_COL, item.isHideScoreCol()));
        item.setHideTableHeader(PreferenceTransformerHelper.getBoolean(json, HIDE_TABLE_HEADER,
                item.isHideTableHeader()));
        item.setScoreColumnPosition(PreferenceTransformerHelper.getString(json, SCORE_COLUMN_POSITION,
                item.getScoreColumnPosition()));
        // The default for this key is the current option converted to its string form. A string
        // that cannot be parsed, such as "foo", is logged and becomes WORDS_BASED, not the
        // previous value.
        item.setDifferenceHighlightOption(parseDiffHighlightOption(json, DIFFERENCE_HIGHLIGHT,
                convertDiffHighlightOptionToString(item)));
        item.setSmallEditorHideToolbar(PreferenceTransformerHelper.getBoolean(json, SMALL_EDITOR_HIDE_TOOLBAR,
                item.isSmallEditorHideToolbar()));

        // Read after all setters have run. This flag alone decides whether open editors are
        // refreshed below.
        boolean requestColdStart = item.isModified();

        config.getItemHolder().updateProjectConfigurationItem(item);

        // FACTORY and DUMMY updates only store the item; no UI elements are touched.
        if ((PreferencesType.FACTORY != type) && (PreferencesType.DUMMY != type)) {
            wuiProcessing(item, requestColdStart);
        }
        return Collections.emptyList();
    }

    /**
     * Starts from "diffWords" so that a null or unmapped option still gives a usable string; the
     * parser's exception is logged and not rethrown.
     */
    private String convertDiffHighlightOptionToString(EditorLayoutConfigurationItem item) {
        String itemDiffHighlight = DifferenceHighlightEnumParser.WORDS;
        try {
            itemDiffHighlight = getDifferenceHighlightEnumParser().parse(item.getDifferenceHighlightOption());
        } catch (EnumParserException e) {
            LOG.error(e.getMessage(), e);
        }
        return itemDiffHighlight;
    }

    /**
     * Access to the registry field is synchronized in the getter and setter, so binding and
     * unbinding from different threads see the same value.
     */
    private synchronized XliffRegistryService getXliffRegistryService() {
        return _xliffRegistryService;
    }

    /**
     * Looks up the string under key with the given default and parses it. Any parse failure is
     * logged and yields WORDS_BASED.
     */
    private DifferenceHighlightOption parseDiffHighlightOption(JsonObject json, String key, String defaultDiffOption) {
        DifferenceHighlightOption diffOption = DifferenceHighlightOption.WORDS_BASED;
        try {
            diffOption = getDifferenceHighlightEnumParser().parse(
                    PreferenceTransformerHelper.getString(json, key, defaultDiffOption));
        } catch (EnumParserException e) {
            LOG.error(e.getMessage(), e);
        }
        return diffOption;
    }

    private synchronized void setXliffRegistryService(XliffRegistryService xliffRegistryService) {
        _xliffRegistryService = xliffRegistryService;
    }

    /**
     * Runs only when the item was modified. Each sub-editor gets the ID column, score column,
     * column position and header settings, and then a cold start with false. The difference
     * highlight and toolbar settings are not pushed here.
     */
    private void wuiProcessing(EditorLayoutConfigurationItem editorLayoutItem, boolean requestColdStart) {
        if (requestColdStart) {
            XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);
            for (SingleXliffEditor singleEditor : xliffEditor.getSubElements()) {
                singleEditor.setTableHideIdColumn(editorLayoutItem.isHideIdCol());
                singleEditor.setTableHideScoreColumn(editorLayoutItem.isHideScoreCol());
                singleEditor.setScoreColumnPosition(editorLayoutItem.getScoreColumnPosition());
                singleEditor.setTableHideTableHeader(editorLayoutItem.isHideTableHeader());
                singleEditor.requestColdStart(false);
            }
            WuiPerspectiveCollector perspectiveCollector = getWuiElementHolder().getElement(
                    WuiPerspectiveCollector.class);
            // Editor state is recreated only while the editor perspective is the active one.
            if (perspectiveCollector.getActivePerspective() instanceof EditorPerspective) {
                createState(xliffEditor);
            }
        }
    }

    /**
     * Binding callback that stores the registry through the synchronized setter.
     */
    protected void addXliffRegistryService(XliffRegistryService xliffRegistryService) {
        setXliffRegistryService(xliffRegistryService);
    }

    protected DifferenceHighlightEnumParser getDifferenceHighlightEnumParser() {
        return _differenceHighlightEnumParser;
    }

    /**
     * Clears the field only when the registry being removed equals the one currently held, so
     * removing some other instance leaves it in place.
     */
    protected void removeXliffRegistryService(XliffRegistryService xliffRegistryService) {
        if ((xliffRegistryService.equals(getXliffRegistryService()))) {
            setXliffRegistryService(null);
        }
    }
}
