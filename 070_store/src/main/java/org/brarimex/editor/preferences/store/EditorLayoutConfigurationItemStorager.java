/*
 * Reads and writes the editor layout preferences item in a hierarchical configuration store, and
 * builds that item's factory defaults. Loading finds the editor element under the given root path
 * and reads each setting by name. Boolean text goes through Boolean.parseBoolean and enum text
 * through three nested parsers, and an empty setting keeps the item's current value and marks the
 * item modified. It then rebuilds the last-edited-files map and the per-dialog minimum sizes from
 * repeated child elements. Storing writes the same names under a storager root element, using the
 * same parsers so both directions share one text form. The factory item comes from an injected
 * creator service plus two skip defaults from master settings, and store failures in either
 * direction are rethrown as ProjectConfigurationItemStoragerException.
 */
package org.brarimex.editor.preferences.store;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.commons.services.parser.EnumParser;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.commons.utils.LimitedSizeMap;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.configuration.services.StorePathUtil;
import org.brarimex.editor.mastersettings.model.BooleanSettingsKey;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.brarimex.editor.preferences.services.FactoryItemCreatorService;
import org.brarimex.editor.preferences.services.items.DecimalSeparator;
import org.brarimex.editor.preferences.services.items.DifferenceHighlightOption;
import org.brarimex.editor.preferences.services.items.EditorLayoutConfigurationItem;
import org.brarimex.editor.preferences.services.items.GroupingSeparator;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Supplies the load, store, copy and factory-item hooks of AbstractStorager for
 * EditorLayoutConfigurationItem; the enum parsers it needs are nested classes at the end.
 */
public class EditorLayoutConfigurationItemStorager extends AbstractStorager<EditorLayoutConfigurationItem> {

    /**
     * Each String constant in this block is a property or child element name in the store. Loading
     * and storing must use the identical name, so renaming one means values saved under the old
     * name are no longer found and the loader falls back to the item's current value.
     */
    private static final String AUTOMATICALLY_LEVERAGE_FIRST_SEGMENT = "automaticallyLeverageFirstSegment";

    private static final String AUTOMATICALLY_LEVERAGE_NEXT_SEGMENT = "automaticallyLeverageNextSegment";

    private static final String AUTOMATICALLY_OPEN_LAST_EDITED_SEGMENT = "automaticallyOpenLastEditedSegment";

    /**
     * The stored name differs from the item accessor: this key holds isCustomLocalizedSeparators /
     * setCustomLocalizedSeparators.
     */
    private static final String AUTO_COMPLETE_CUSTOM_SEPARATORS = "autoCompleteCustomLocalizedSeparators";

    private static final String AUTO_COMPLETE_DECIMAL_SEPARATOR = "autoCompleteDecimalSeparator";

    /**
                                                                Auto complete features
                                                              */
    private static final String AUTO_COMPLETE_GROUP_SEPARATOR = "autoCompleteGroupSeparator";

    /**
     * The constant name is shorter than its stored text; the value is the item's
     * autoCompleteGroupFourDigitNumbers flag.
     */
    private static final String AUTO_COMPLETE_GROUP_DIGITS = "autoCompleteGroupFourDigitNumbers";

    private static final String CURSOR_ON_THE_END = "cursorOnTheEnd";

    private static final String COPY_SOURCE_NUMBER_CONVERSIONS = "copySourceNumberConversions";

    /**
     * Property inside each DIALOG_SIZE_DATA child that identifies the dialog; entries where it is
     * empty are skipped on load.
     */
    private static final String DIALOG_ID = "dialogId";

    /**
     * Repeated child under DIALOGS_SIZE_DATA, one per dialog, holding DIALOG_ID, MIN_HEIGHT and
     * MIN_WIDTH.
     */
    private static final String DIALOG_SIZE_DATA = "dialogSizeData";

    /**
     * Container element for the dialog size children; it is created even when the item has no
     * dialog sizes.
     */
    private static final String DIALOGS_SIZE_DATA = "dialogsSizeData";

    private static final String DIFFERENCE_HIGHLIGHT = "differenceHighlight";

    /**
     * Name of the element that holds every setting of this storager, returned by
     * getStoragerRootElementName and looked up under the root element on load.
     */
    private static final String EDITOR = "editor";

    /**
     * Repeated child under LAST_EDITED_FILES, one per file, holding LOCATION and
     * SEGMENT_IDENTIFICATOR.
     */
    private static final String FILE = "file";

    private static final String HIDE_ID_COL = "hideIdCol";

    private static final String HIDE_SCORE_COL = "hideScoreCol";

    private static final String HIDE_TABLE_HEADER = "hideTableHeader";

    private static final Logger LOG = LoggerFactory.getLogger(EditorLayoutConfigurationItemStorager.class);

    private static final String LAST_EDITED_FILES = "lastEditedFiles";

    private static final String LOCATION = "location";

    private static final String MIN_HEIGHT = "minHeight";

    private static final String MIN_WIDTH = "minWidth";

    private static final String SCORE_COLUMN_POSITION = "scoreColumnPosition";

    /**
     * Holds the integer stored against a file location in the last-edited map; non-integer text
     * drops that file on load.
     */
    private static final String SEGMENT_IDENTIFICATOR = "segmentIdentificator";

    private static final String SKIP_CONTEXT_MATCH_SEGMENT = "skipContextMatchSegment";

    private static final String SKIP_EXACT_MATCH_SEGMENT = "skipExactMatchSegment";

    private static final String SKIP_LOCKED_SEGMENT = "skipLockedSegment";

    private static final String SMALL_EDITOR_HIDE_TOOLBAR = "smallEditorHideToolbar";

    /**
     * Master settings key whose boolean value seeds skipContextMatchSegment on a freshly created
     * factory item; protected so subclasses can read it.
     */
    protected static final BooleanSettingsKey SKIP_CONTEXT_MATCHES_DEFAULT = new BooleanSettingsKey(
            "skip.context.matches.default");

    /**
     * Master settings key whose boolean value seeds skipExactMatchSegment on a freshly created
     * factory item.
     */
    protected static final BooleanSettingsKey SKIP_EXACT_MATCHES_DEFAULT = new BooleanSettingsKey(
            "skip.exact.matches.default");

    /**
     * Bound and cleared through the synchronized accessors below; it stays null until
     * addFactoryItemCreatorService is called, and createFactoryItem needs it.
     */
    private FactoryItemCreatorService _factoryItemCreatorService;

    /**
     * Bound like the creator service; createFactoryItem reads both skip defaults through it, so it
     * must be bound first.
     */
    private MasterSettingsService _masterSettingsService;

    /**
     * The three parsers are created once in the constructor and hold no per-call state, so every
     * load and store call reuses them.
     */
    private final DecimalSeparatorEnumParser _decimalSeparatorEnumParser;

    private final DifferenceHighlightEnumParser _differenceHighlightEnumParser;

    private final GroupSeparatorEnumParser _groupSeparatorEnumParser;

    /**
     * Only builds the parsers; both services are left null and must be added before
     * createFactoryItem is used.
     */
    public EditorLayoutConfigurationItemStorager() {
        super();

        _differenceHighlightEnumParser = new DifferenceHighlightEnumParser();
        _decimalSeparatorEnumParser = new DecimalSeparatorEnumParser();
        _groupSeparatorEnumParser = new GroupSeparatorEnumParser();
    }

    /**
     * Turns the item's decimal separator into its stored text. If the parser throws, for example
     * because the item holds null, the error is logged and "." is written instead, so the stored
     * property is never empty.
     */
    private String convertDecimalSeparator(EditorLayoutConfigurationItem item) {
        String autoCompleteDecimalSeparator = DecimalSeparatorEnumParser.PERIOD_STRING_VALUE;

        try {
            autoCompleteDecimalSeparator = getDecimalSeparatorEnumParser()
                    .parse(item.getAutoCompleteDecimalSeparator());
        } catch (EnumParserException e) {
            LOG.error(e.getMessage(), e);
        }

        return autoCompleteDecimalSeparator;
    }

    /**
     * Same pattern as convertDecimalSeparator for the grouping separator, with "," as the fallback
     * text. For example, a null separator on the item logs an error and stores ",".
     */
    private String convertGroupSeparator(EditorLayoutConfigurationItem item) {
        String autoCompleteGroupSeparator = GroupSeparatorEnumParser.COMMA_STRING_VALUE;

        try {
            autoCompleteGroupSeparator = getGroupSeparatorEnumParser().parse(item.getAutoCompleteGroupSeparator());
        } catch (EnumParserException e) {
            LOG.error(e.getMessage(), e);
        }

        return autoCompleteGroupSeparator;
    }

    private DecimalSeparatorEnumParser getDecimalSeparatorEnumParser() {
        return _decimalSeparatorEnumParser;
    }

    /**
     * Synchronized with the setter so a thread reading the service sees the value written by
     * whichever thread last bound or unbound it.
     */
    private synchronized FactoryItemCreatorService getFactoryItemCreatorService() {
        return _factoryItemCreatorService;
    }

    private GroupSeparatorEnumParser getGroupSeparatorEnumParser() {
        return _groupSeparatorEnumParser;
    }

    private synchronized MasterSettingsService getMasterSettingsService() {
        return _masterSettingsService;
    }

    /**
     * Rebuilds the minimum dialog sizes from DIALOGS_SIZE_DATA. Each child that has a non-empty id
     * and two integer sizes becomes one setMinDialogSize call; any other child is logged and
     * skipped, so one bad entry does not stop the rest.
     */
    private void loadDialogsSizeMap(ConfigurationStoreService store, ElementReference editorElement,
            EditorLayoutConfigurationItem editorConfItem) {
        ElementReference dialogsSizeData = store.getElement(editorElement, DIALOGS_SIZE_DATA);
        int countDialogsSizeData = store.countElements(dialogsSizeData, DIALOG_SIZE_DATA);

        // Indices run from 1 to the count inclusive, and each is passed to
        // StorePathUtil.arrayElement to address the i-th DIALOG_SIZE_DATA child.
        for (int i = 1; i <= countDialogsSizeData; i++) {
            ElementReference dialogSizeData = store.getElement(dialogsSizeData,
                    StorePathUtil.arrayElement(DIALOG_SIZE_DATA, i));
            String dialogId = store.getProperty(dialogSizeData, DIALOG_ID);

            if (StringUtils.isEmpty(dialogId)) {
                if (LOG.isWarnEnabled()) {
                    LOG.warn("At least one stored dialogId is null or empty string. Skipping this dialog diz data.");
                }

                continue;
            }

            String minHeightString = store.getProperty(dialogSizeData, MIN_HEIGHT);
            String minWidthString = store.getProperty(dialogSizeData, MIN_WIDTH);

            // Both sizes must parse before anything is set. For example, minHeight "120" with
            // minWidth "abc" fails on the second parse, so that dialog gets no size at all; a
            // missing property also ends here, because Integer.parseInt(null) throws
            // NumberFormatException.
            try {
                int minHeight = Integer.parseInt(minHeightString);
                int minWidth = Integer.parseInt(minWidthString);

                editorConfItem.setMinDialogSize(dialogId, minHeight, minWidth);
            } catch (NumberFormatException e) {
                if (LOG.isWarnEnabled()) {
                    LOG.warn(String.format("Stored minWidth %s or minHeight %s isn't valid.", minWidthString,
                            minHeightString));
                }
            }
        }
    }

    /**
     * Rebuilds the last-edited map of file location to segment number from the FILE children of
     * LAST_EDITED_FILES. Entries with an empty location or a non-integer segment are logged and
     * dropped, and the survivors replace the item's map.
     */
    private void loadEditedFiles(ConfigurationStoreService store, ElementReference editorElement,
            EditorLayoutConfigurationItem editorConfItem) {
        ElementReference lastEditedFiles = store.getElement(editorElement, LAST_EDITED_FILES);
        int countStoredEditedFiles = store.countElements(lastEditedFiles, FILE);
        // LinkedHashMap keeps the order the files were stored in, which is the order later handed
        // to the size-limited map.
        Map<String, Integer> lastModifiedFiles = new LinkedHashMap<>();

        for (int i = 1; i <= countStoredEditedFiles; i++) {
            ElementReference editedFile = store.getElement(lastEditedFiles, StorePathUtil.arrayElement(FILE, i));
            String location = store.getProperty(editedFile, LOCATION);

            if (StringUtils.isEmpty(location)) {
                if (LOG.isWarnEnabled()) {
                    LOG.warn("At least one stored location for last edited files in null or empty string. Skipping this file.");
                }

                continue;
            }

            String docOrdinal = store.getProperty(editedFile, SEGMENT_IDENTIFICATOR);
            int docOrdinalInteger;

            try {
                docOrdinalInteger = Integer.parseInt(docOrdinal);

                // A location stored twice keeps its first position but takes the later segment.
                // For example, A=3, B=7, A=9 yields {A=9, B=7}.
                lastModifiedFiles.put(location, docOrdinalInteger);
            } catch (NumberFormatException e) {
                if (LOG.isWarnEnabled()) {
                    LOG.warn(String.format("Stored segmentIdentificator %s isn't valid.", docOrdinal));
                }
            }

        }

        // The collected entries are copied, in stored order, into a new LimitedSizeMap built with
        // MAX_COUNT_LAST_EDITED_FILES as its size, and that map replaces the item's last-edited
        // segments.
        LimitedSizeMap<String, Integer> limitedSizeMap = new LimitedSizeMap<>(EditorLayoutConfigurationItem.MAX_COUNT_LAST_EDITED_FILES);
        limitedSizeMap.putAll(lastModifiedFiles);
        editorConfItem.setLastEditedSegments(limitedSizeMap);
    }

    /**
     * Maps stored separator text to the enum. Unknown text, such as ";", is logged and yields
     * EditorLayoutConfigurationItem.DEFAULT_DECIMAL_SEPARATOR, so the item always receives a
     * value.
     */
    private DecimalSeparator parseDecimalSeparator(String item) {
        DecimalSeparator decimalSeparator = EditorLayoutConfigurationItem.DEFAULT_DECIMAL_SEPARATOR;

        try {
            decimalSeparator = getDecimalSeparatorEnumParser().parse(item);

        } catch (EnumParserException e) {
            LOG.error(e.getMessage(), e);
        }

        return decimalSeparator;
    }

    /**
     * Store-side conversion of the item's highlight option to text. If the parser throws, because
     * the option is null or not mapped, the error is logged and "words" is written.
     */
    private String parseDiffHighlightOption(EditorLayoutConfigurationItem item) {
        String diffOption = DifferenceHighlightEnumParser.WORDS;

        try {
            diffOption = getDifferenceHighlightEnumParser().parse(item.getDifferenceHighlightOption());
        } catch (EnumParserException e) {
            LOG.error(e.getMessage(), e);
        }

        return diffOption;
    }

    /**
     * Load-side conversion with no fallback value: unknown text such as "lines" is logged and null
     * is returned, and the caller passes that result to setDifferenceHighlightOption.
     */
    private DifferenceHighlightOption parseDiffHighlightOption(String propertyDifferenceHighlightOption) {
        DifferenceHighlightOption diffHighlightOption = null;

        try {
            diffHighlightOption = getDifferenceHighlightEnumParser().parse(propertyDifferenceHighlightOption);
        } catch (EnumParserException e) {
            LOG.error(e.getMessage(), e);
        }

        return diffHighlightOption;
    }

    /**
     * Maps stored text to a grouping separator. Unknown text is logged and yields
     * EditorLayoutConfigurationItem.DEFAULT_GROUPING_SEPARATOR.
     */
    private GroupingSeparator parseGroupSeparator(String item) {
        GroupingSeparator groupSeparator = EditorLayoutConfigurationItem.DEFAULT_GROUPING_SEPARATOR;

        try {
            groupSeparator = getGroupSeparatorEnumParser().parse(item);

        } catch (EnumParserException e) {
            LOG.error(e.getMessage(), e);
        }

        return groupSeparator;
    }

    /**
     * Called when a setting is empty in the store. The item's current value for that setting is
     * left as it is, and only a warning naming the property is logged.
     */
    private void prepareUsingDefaultValue(EditorLayoutConfigurationItem item, String property) {
        if (LOG.isWarnEnabled()) {
            LOG.warn(String.format("Problem during reading %s from store. Using default value for this property. ",
                    property));
        }

        // Marks the item modified, so the flag shows that at least one setting was not read from
        // the store.
        item.setModified(true);
    }

    /**
     * Private synchronized setter; the protected add and remove methods below are the only callers
     * shown.
     */
    private synchronized void setFactoryItemCreatorService(FactoryItemCreatorService factoryItemCreatorService) {
        _factoryItemCreatorService = factoryItemCreatorService;
    }

    private synchronized void setMasterSettingsService(MasterSettingsService masterSettingsService) {
        _masterSettingsService = masterSettingsService;
    }

    /**
     * Binds the creator service; a later call replaces the previous binding.
     */
    protected void addFactoryItemCreatorService(FactoryItemCreatorService service) {
        setFactoryItemCreatorService(service);
    }

    /**
     * Binds the master settings service; a later call replaces the previous binding.
     */
    protected void addMasterSettingsService(MasterSettingsService service) {
        setMasterSettingsService(service);
    }

    /**
     * Copies the listed settings from source to target, field by field. Enum and String values are
     * assigned directly, while the last-edited map is rebuilt into a new instance.
     */
    @Override
    protected void copyItemData(EditorLayoutConfigurationItem sourceItem, EditorLayoutConfigurationItem targetItem) {
        targetItem.setAutomaticallyLeverageFirstSegment(sourceItem.isAutomaticallyLeverageFirstSegment());
        targetItem.setAutomaticallyLeverageNextSegment(sourceItem.isAutomaticallyLeverageNextSegment());

        targetItem.setSkipContextMatchSegment(sourceItem.isSkipContextMatchSegment());
        targetItem.setSkipExactMatchSegment(sourceItem.isSkipExactMatchSegment());

        targetItem.setAutomaticallyOpenLastEditedSegment(sourceItem.isAutomaticallyOpenLastEditedSegment());
        targetItem.setHideIdCol(sourceItem.isHideIdCol());
        targetItem.setHideScoreCol(sourceItem.isHideScoreCol());
        targetItem.setHideTableHeader(sourceItem.isHideTableHeader());
        targetItem.setScoreColumnPosition(sourceItem.getScoreColumnPosition());
        targetItem.setDifferenceHighlightOption(sourceItem.getDifferenceHighlightOption());

        targetItem.setSmallEditorHideToolbar(sourceItem.isSmallEditorHideToolbar());
        targetItem.setCursorOnTheEnd(sourceItem.isCursorOnTheEnd());

        targetItem.setAutoCompleteGroupFourDigitNumbers(sourceItem.isAutoCompleteGroupFourDigitNumbers());
        targetItem.setCustomLocalizedSeparators(sourceItem.isCustomLocalizedSeparators());
        targetItem.setAutoCompleteDecimalSeparator(sourceItem.getAutoCompleteDecimalSeparator());
        targetItem.setAutoCompleteGroupSeparator(sourceItem.getAutoCompleteGroupSeparator());

        targetItem.setCopySourceNumberConversions(sourceItem.isCopySourceNumberConversions());

        targetItem.setSkipLockedSegment(sourceItem.isSkipLockedSegment());

        // The target gets its own LimitedSizeMap, filled from the source's entries, instead of the
        // source's map object, so later changes to one item's map do not show in the other.
        LimitedSizeMap<String, Integer> lastEditedSegments = new LimitedSizeMap<>(EditorLayoutConfigurationItem.MAX_COUNT_LAST_EDITED_FILES);

        lastEditedSegments.putAll(sourceItem.getLastEditedSegments().getLimitedSizeMap());
        targetItem.setLastEditedSegments(lastEditedSegments);
    }

    /**
     * Builds a new item through the creator service, then overrides the two skip settings with the
     * master settings defaults. Both services must be bound, otherwise the getter returns null
     * here.
     */
    @Override
    protected EditorLayoutConfigurationItem createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
        EditorLayoutConfigurationItem item = getFactoryItemCreatorService()
                .createItem(EditorLayoutConfigurationItem.class);

        // Each key's boolean from master settings replaces whatever skip value the creator service
        // gave the item.
        boolean skipContextMatches = getMasterSettingsService().getConfiguration(SKIP_CONTEXT_MATCHES_DEFAULT);
        item.setSkipContextMatchSegment(skipContextMatches);

        boolean skipExactMatches = getMasterSettingsService().getConfiguration(SKIP_EXACT_MATCHES_DEFAULT);
        item.setSkipExactMatchSegment(skipExactMatches);

        return item;
    }

    protected DifferenceHighlightEnumParser getDifferenceHighlightEnumParser() {
        return _differenceHighlightEnumParser;
    }

    /**
     * Exposes this class's logger through the protected getLog hook.
     */
    protected Logger getLog() {
        return LOG;
    }

    /**
     * The loader uses this name to find the settings element under the root element, so it must
     * match the element name used when storing.
     */
    protected String getStoragerRootElementName() {
        return EDITOR;
    }

    /**
     * Fills targetItem from the store. Each setting is read by name: non-empty text is converted
     * and set, and empty text keeps the item's value and marks it modified. The two lists are
     * loaded last.
     */
    @Override
    protected void loadProjectConfigurationItem(ConfigurationStoreService store, String rootPathInStore,
            EditorLayoutConfigurationItem targetItem) {
        // Resolves the root element for the path and then the editor element under it; every
        // property below is read relative to that editor element.
        ElementReference rootElement = getRootElement(store, rootPathInStore);
        ElementReference editorElement = store.getElement(rootElement, getStoragerRootElementName());

        try {
            String propertyAutomaticallyLeverageFirstSegment = store.getProperty(editorElement,
                    AUTOMATICALLY_LEVERAGE_FIRST_SEGMENT);

            // Any non-empty text other than "true" (ignoring case) parses as false. For example,
            // "yes" sets the flag to false instead of keeping the default, because only empty text
            // takes the default path.
            if (StringUtils.isNotEmpty(propertyAutomaticallyLeverageFirstSegment)) {
                targetItem.setAutomaticallyLeverageFirstSegment(
                        Boolean.parseBoolean(propertyAutomaticallyLeverageFirstSegment));
            } else {
                prepareUsingDefaultValue(targetItem, AUTOMATICALLY_LEVERAGE_FIRST_SEGMENT);
            }

            String propertyAutomaticallyLeverageNextSegment = store.getProperty(editorElement,
                    AUTOMATICALLY_LEVERAGE_NEXT_SEGMENT);

            if (StringUtils.isNotEmpty(propertyAutomaticallyLeverageNextSegment)) {
                targetItem.setAutomaticallyLeverageNextSegment(
                        Boolean.parseBoolean(propertyAutomaticallyLeverageNextSegment));
            } else {
                prepareUsingDefaultValue(targetItem, AUTOMATICALLY_LEVERAGE_NEXT_SEGMENT);
            }

            String propertySkipContextMatchSegment = store.getProperty(editorElement, SKIP_CONTEXT_MATCH_SEGMENT);

            if (StringUtils.isNotEmpty(propertySkipContextMatchSegment)) {
                targetItem.setSkipContextMatchSegment(Boolean.parseBoolean(propertySkipContextMatchSegment));
            } else {
                prepareUsingDefaultValue(targetItem, SKIP_CONTEXT_MATCH_SEGMENT);
            }

            String propertySkipExactMatchSegment = store.getProperty(editorElement, SKIP_EXACT_MATCH_SEGMENT);

            if (StringUtils.isNotEmpty(propertySkipExactMatchSegment)) {
                targetItem.setSkipExactMatchSegment(Boolean.parseBoolean(propertySkipExactMatchSegment));
            } else {
                prepareUsingDefaultValue(targetItem, SKIP_EXACT_MATCH_SEGMENT);
            }

            String propertySkipLockedSegment = store.getProperty(editorElement, SKIP_LOCKED_SEGMENT);

            if (StringUtils.isNotEmpty(propertySkipLockedSegment)) {
                targetItem.setSkipLockedSegment(Boolean.parseBoolean(propertySkipLockedSegment));
            } else {
                prepareUsingDefaultValue(targetItem, SKIP_LOCKED_SEGMENT);
            }

            String propertyAutomaticallyOpenLastEditedSegment = store.getProperty(editorElement,
                    AUTOMATICALLY_OPEN_LAST_EDITED_SEGMENT);

            // Same check as isNotEmpty, written in negated form.
            if (!StringUtils.isEmpty(propertyAutomaticallyOpenLastEditedSegment)) {
                targetItem.setAutomaticallyOpenLastEditedSegment(
                        Boolean.parseBoolean(propertyAutomaticallyOpenLastEditedSegment));
            } else {
                prepareUsingDefaultValue(targetItem, AUTOMATICALLY_OPEN_LAST_EDITED_SEGMENT);
            }

            String propertyHideIdCol = store.getProperty(editorElement, HIDE_ID_COL);

            if (StringUtils.isNotEmpty(propertyHideIdCol)) {
                targetItem.setHideIdCol(Boolean.parseBoolean(propertyHideIdCol));
            } else {
                prepareUsingDefaultValue(targetItem, HIDE_ID_COL);
            }

            String propertyHideScoreCol = store.getProperty(editorElement, HIDE_SCORE_COL);

            if (StringUtils.isNotEmpty(propertyHideScoreCol)) {
                targetItem.setHideScoreCol(Boolean.parseBoolean(propertyHideScoreCol));
            } else {
                prepareUsingDefaultValue(targetItem, HIDE_SCORE_COL);
            }

            String propertyHideTableHeader = store.getProperty(editorElement, HIDE_TABLE_HEADER);

            if (StringUtils.isNotEmpty(propertyHideTableHeader)) {
                targetItem.setHideTableHeader(Boolean.parseBoolean(propertyHideTableHeader));
            } else {
                prepareUsingDefaultValue(targetItem, HIDE_TABLE_HEADER);
            }

            String propertyScoreColumnPosition = store.getProperty(editorElement, SCORE_COLUMN_POSITION);

            // Stored verbatim; the text is not validated or converted here.
            if (StringUtils.isNotEmpty(propertyScoreColumnPosition)) {
                targetItem.setScoreColumnPosition(propertyScoreColumnPosition);
            } else {
                prepareUsingDefaultValue(targetItem, SCORE_COLUMN_POSITION);
            }

            String propertyDifferenceHighlightOption = store.getProperty(editorElement, DIFFERENCE_HIGHLIGHT);

            // An unrecognised non-empty value reaches the setter as null, because
            // parseDiffHighlightOption(String) has no fallback.
            if (StringUtils.isNotEmpty(propertyDifferenceHighlightOption)) {
                targetItem.setDifferenceHighlightOption(parseDiffHighlightOption(propertyDifferenceHighlightOption));
            } else {
                prepareUsingDefaultValue(targetItem, DIFFERENCE_HIGHLIGHT);
            }

            String propertySmallEditorHideToolbar = store.getProperty(editorElement, SMALL_EDITOR_HIDE_TOOLBAR);

            if (StringUtils.isNotEmpty(propertySmallEditorHideToolbar)) {
                targetItem.setSmallEditorHideToolbar(Boolean.parseBoolean(propertySmallEditorHideToolbar));
            } else {
                prepareUsingDefaultValue(targetItem, SMALL_EDITOR_HIDE_TOOLBAR);
            }

            String propertyCursorOnTheEnd = store.getProperty(editorElement, CURSOR_ON_THE_END);

            if (StringUtils.isNotEmpty(propertyCursorOnTheEnd)) {
                targetItem.setCursorOnTheEnd(Boolean.parseBoolean(propertyCursorOnTheEnd));
            } else {
                prepareUsingDefaultValue(targetItem, CURSOR_ON_THE_END);
            }

            String autoCompleteGroupFourDigitNumbers = store.getProperty(editorElement, AUTO_COMPLETE_GROUP_DIGITS);

            if (StringUtils.isNotEmpty(autoCompleteGroupFourDigitNumbers)) {
                targetItem.setAutoCompleteGroupFourDigitNumbers(Boolean.parseBoolean(autoCompleteGroupFourDigitNumbers));
            } else {
                prepareUsingDefaultValue(targetItem, AUTO_COMPLETE_GROUP_DIGITS);
            }

            String automaticLocalizedSeparators = store.getProperty(editorElement, AUTO_COMPLETE_CUSTOM_SEPARATORS);

            if (StringUtils.isNotEmpty(automaticLocalizedSeparators)) {
                targetItem.setCustomLocalizedSeparators(Boolean.parseBoolean(automaticLocalizedSeparators));
            } else {
                prepareUsingDefaultValue(targetItem, AUTO_COMPLETE_CUSTOM_SEPARATORS);
            }

            String decimalSeparator = store.getProperty(editorElement, AUTO_COMPLETE_DECIMAL_SEPARATOR);

            // Text such as ";" goes through parseDecimalSeparator and becomes the default decimal
            // separator rather than taking the keep-current-value path.
            if (StringUtils.isNotEmpty(decimalSeparator)) {
                targetItem.setAutoCompleteDecimalSeparator(parseDecimalSeparator(decimalSeparator));
            } else {
                prepareUsingDefaultValue(targetItem, AUTO_COMPLETE_DECIMAL_SEPARATOR);
            }

            String groupSeparator = store.getProperty(editorElement, AUTO_COMPLETE_GROUP_SEPARATOR);

            // Unknown text, such as "tab", becomes the default grouping separator through
            // parseGroupSeparator.
            if (StringUtils.isNotEmpty(groupSeparator)) {
                targetItem.setAutoCompleteGroupSeparator(parseGroupSeparator(groupSeparator));
            } else {
                prepareUsingDefaultValue(targetItem, AUTO_COMPLETE_GROUP_SEPARATOR);
            }

            String copySourceNumberConversions = store.getProperty(editorElement, COPY_SOURCE_NUMBER_CONVERSIONS);

            if (StringUtils.isNotEmpty(copySourceNumberConversions)) {
                targetItem.setCopySourceNumberConversions(Boolean.parseBoolean(copySourceNumberConversions));
            } else {
                prepareUsingDefaultValue(targetItem, COPY_SOURCE_NUMBER_CONVERSIONS);
            }

            // The lists are read after all scalar settings. Each list replaces the item's current
            // entries only for valid children, and bad children are skipped without affecting
            // scalar settings.
            loadEditedFiles(store, editorElement, targetItem);
            loadDialogsSizeMap(store, editorElement, targetItem);

        } catch (ConfigurationStoreException e) {
            // Store failures are wrapped so callers of the load hook only have to handle
            // ProjectConfigurationItemStoragerException.
            throw new ProjectConfigurationItemStoragerException(e);
        }
    }

    /**
     * Clears the binding only when the given service equals the one currently bound, so removing
     * an older or different service leaves the current one in place.
     */
    protected void removeFactoryItemCreatorService(FactoryItemCreatorService service) {
        if (service.equals(getFactoryItemCreatorService())) {
            setFactoryItemCreatorService(null);
        }
    }

    /**
     * Same rule as removeFactoryItemCreatorService, applied to the master settings service.
     */
    protected void removeMasterSettingsService(MasterSettingsService service) {
        if (service.equals(getMasterSettingsService())) {
            setMasterSettingsService(null);
        }
    }

    /**
     * Writes every setting of the item under a storager root element. The two lists become
     * container elements whose children are read back by loadEditedFiles and loadDialogsSizeMap.
     */
    @Override
    protected void storeProjectConfigurationItem(EditorLayoutConfigurationItem item, ConfigurationStoreService store,
            String rootPathInStore) throws ProjectConfigurationItemStoragerException {
        ElementReference rootElement = getRootElement(store, rootPathInStore);

        try {
            // Everything below is added under the element returned here, and the loader later
            // reads it back under getStoragerRootElementName().
            ElementReference storagerRoot = recreateStoragerRootElement(store, rootElement);

            store.addProperty(storagerRoot, AUTOMATICALLY_LEVERAGE_FIRST_SEGMENT,
                    Boolean.toString(item.isAutomaticallyLeverageFirstSegment()));
            store.addProperty(storagerRoot, AUTOMATICALLY_LEVERAGE_NEXT_SEGMENT,
                    Boolean.toString(item.isAutomaticallyLeverageNextSegment()));
            store.addProperty(storagerRoot, SKIP_CONTEXT_MATCH_SEGMENT, Boolean.toString(item.isSkipContextMatchSegment()));
            store.addProperty(storagerRoot, SKIP_EXACT_MATCH_SEGMENT, Boolean.toString(item.isSkipExactMatchSegment()));
            store.addProperty(storagerRoot, SKIP_LOCKED_SEGMENT, Boolean.toString(item.isSkipLockedSegment()));
            store.addProperty(storagerRoot, AUTOMATICALLY_OPEN_LAST_EDITED_SEGMENT,
                    Boolean.toString(item.isAutomaticallyOpenLastEditedSegment()));
            store.addProperty(storagerRoot, HIDE_ID_COL, Boolean.toString(item.isHideIdCol()));
            store.addProperty(storagerRoot, HIDE_SCORE_COL, Boolean.toString(item.isHideScoreCol()));
            store.addProperty(storagerRoot, HIDE_TABLE_HEADER, Boolean.toString(item.isHideTableHeader()));
            store.addProperty(storagerRoot, SCORE_COLUMN_POSITION, item.getScoreColumnPosition());
            // Writes "words" or "characters", and writes "words" when the option is null, so the
            // loader's parser always finds a known value for this property.
            store.addProperty(storagerRoot, DIFFERENCE_HIGHLIGHT, parseDiffHighlightOption(item));
            store.addProperty(storagerRoot, SMALL_EDITOR_HIDE_TOOLBAR, Boolean.toString(item.isSmallEditorHideToolbar()));
            store.addProperty(storagerRoot, CURSOR_ON_THE_END, Boolean.toString(item.isCursorOnTheEnd()));

            // A null value is passed because this element only serves as a container; the returned
            // reference is the parent for each FILE child.
            ElementReference lastEditedFilesElement = store.addProperty(storagerRoot, LAST_EDITED_FILES, null);
            // Children are written in the key order of the limited map. The loader preserves the
            // order it finds through its LinkedHashMap.
            Set<String> lastEditedFileLocations = item.getLastEditedSegments().getLimitedSizeMap().keySet();

            for (String lastEditedFileLocation : lastEditedFileLocations) {
                // Each FILE child gets LOCATION and SEGMENT_IDENTIFICATOR, the same names
                // loadEditedFiles reads back.
                ElementReference lastEditedFileElement = store.addProperty(lastEditedFilesElement, FILE, null);
                Integer lastEditedSegment = item.provideLastEditedSegment(lastEditedFileLocation);
                store.addProperty(lastEditedFileElement, LOCATION, lastEditedFileLocation);
                store.addProperty(lastEditedFileElement, SEGMENT_IDENTIFICATOR, String.valueOf(lastEditedSegment));
            }

            // The container is written even when the item has no dialog sizes, so the loader then
            // counts zero children.
            ElementReference dialogsSizeDataElement = store.addProperty(storagerRoot, DIALOGS_SIZE_DATA, null);
            Set<String> dialogIds = item.getDialogSizeMap().keySet();

            for (String dialogId : dialogIds) {
                ElementReference dialogSizeDataElement = store.addProperty(dialogsSizeDataElement, DIALOG_SIZE_DATA,
                        null);
                // Sizes are written as decimal text so loadDialogsSizeMap can read them back with
                // Integer.parseInt.
                int minHight = item.getMinHight(dialogId);
                int minWidth = item.getMinWidth(dialogId);
                store.addProperty(dialogSizeDataElement, DIALOG_ID, dialogId);
                store.addProperty(dialogSizeDataElement, MIN_HEIGHT, String.valueOf(minHight));
                store.addProperty(dialogSizeDataElement, MIN_WIDTH, String.valueOf(minWidth));
            }

            // These settings are written after the lists, but the loader looks each one up by
            // name, so this order does not have to match the read order.
            boolean autoCompleteGroupFourDigitNumber = item.isAutoCompleteGroupFourDigitNumbers();
            store.addProperty(storagerRoot, AUTO_COMPLETE_GROUP_DIGITS, String.valueOf(autoCompleteGroupFourDigitNumber));

            boolean autoCompleteCustomLocalizedSeparators = item.isCustomLocalizedSeparators();
            store.addProperty(storagerRoot, AUTO_COMPLETE_CUSTOM_SEPARATORS,
                    String.valueOf(autoCompleteCustomLocalizedSeparators));

            // convertDecimalSeparator falls back to "." on a parse failure, so the property is
            // always written.
            String autoCompleteDecimalSeparator = convertDecimalSeparator(item);
            store.addProperty(storagerRoot, AUTO_COMPLETE_DECIMAL_SEPARATOR, autoCompleteDecimalSeparator);

            // convertGroupSeparator falls back to "," on a parse failure.
            String autoCompleteGroupSeparator = convertGroupSeparator(item);
            store.addProperty(storagerRoot, AUTO_COMPLETE_GROUP_SEPARATOR, autoCompleteGroupSeparator);

            store.addProperty(storagerRoot, COPY_SOURCE_NUMBER_CONVERSIONS,
                    Boolean.toString(item.isCopySourceNumberConversions()));
        } catch (ConfigurationStoreException e) {
            throw new ProjectConfigurationItemStoragerException(e);
        }
    }

    /**
     * Two-way mapping between DecimalSeparator and its stored text: PERIOD is "." and COMMA is
     * ",". Storing uses the enum-to-text overload and loading uses the text-to-enum overload, so
     * the two switches must stay mirror images.
     */
    protected class DecimalSeparatorEnumParser implements EnumParser<DecimalSeparator> {

        protected static final String COMMA_STRING_VALUE = ",";

        /**
         * Message texts for the exceptions thrown below; the format variants take the offending
         * value through %s.
         */
        protected static final String NULL_STRING_VALUE = "stringValue for DecimalSeparator option is null.";

        protected static final String NULL_TYPE_VALUE = "type for DecimalSeparator option is null.";

        protected static final String PERIOD_STRING_VALUE = ".";

        protected static final String UNPARSABLE_ENUM_TYPE = "DecimalSeparator %s option isn't available.";

        protected static final String UNPARSABLE_STRING = "typeValue %s for DecimalSeparator option isn't available.";

        /**
         * Null is rejected up front with a descriptive exception, and any constant not listed in
         * the switch raises UNPARSABLE_ENUM_TYPE.
         */
        @Override
        public String parse(DecimalSeparator type) throws EnumParserException {
            if (type == null) {
                throw new EnumParserException(NULL_TYPE_VALUE);
            }

            String typeValue;

            switch (type) {
                case PERIOD:
                    typeValue = PERIOD_STRING_VALUE;
                    break;
                case COMMA:
                    typeValue = COMMA_STRING_VALUE;
                    break;
                default:
                    throw new EnumParserException(String.format(UNPARSABLE_ENUM_TYPE, type));
            }

            return typeValue;
        }

        /**
         * The explicit null check matters because a switch on a null String throws
         * NullPointerException. Text matching is exact, so " ." with a leading space is rejected.
         */
        @Override
        public DecimalSeparator parse(String typeValue) throws EnumParserException {
            if (typeValue == null) {
                throw new EnumParserException(NULL_STRING_VALUE);
            }

            DecimalSeparator type;

            switch (typeValue) {
                case PERIOD_STRING_VALUE:
                    type = DecimalSeparator.PERIOD;
                    break;
                case COMMA_STRING_VALUE:
                    type = DecimalSeparator.COMMA;
                    break;
                default:
                    throw new EnumParserException(String.format(UNPARSABLE_STRING, typeValue));
            }

            return type;
        }

    }

    /**
     * Two-way mapping for the highlight option: WORDS_BASED is stored as "words" and
     * CHARACTERS_BASED as "characters".
     */
    protected class DifferenceHighlightEnumParser implements EnumParser<DifferenceHighlightOption> {

        protected static final String CHARACTERS = "characters";

        protected static final String NULL_STRING_VALUE = "stringValue for DifferenceHighlight option is null.";

        protected static final String NULL_TYPE_VALUE = "type for DifferenceHighlight option is null.";

        protected static final String UNPARSABLE_ENUM_TYPE = "DifferenceHighlight %s option isn't available.";

        protected static final String UNPARSABLE_STRING = "typeValue %s for DifferenceHighlight option isn't available.";

        protected static final String WORDS = "words";

        /**
         * Throws on null or on any constant not handled in the switch;
         * parseDiffHighlightOption(item) catches this and writes "words".
         */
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

        /**
         * Exact, case-sensitive match, so "Words" is rejected. The load path then logs the
         * exception and gets null back.
         */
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

    /**
     * Two-way mapping for the six grouping separators. PERIOD, COMMA and APOSTROPHE are stored as
     * the character itself, while SPACE, NON_BREAKING_SPACE and BLANK are stored as the words
     * "space", "nbsp" and "blank".
     */
    protected class GroupSeparatorEnumParser implements EnumParser<GroupingSeparator> {

        protected static final String APOSTROPHE_STRING_VALUE = "'";

        protected static final String BLANK_STRING_VALUE = "blank";

        protected static final String COMMA_STRING_VALUE = ",";

        protected static final String NON_BREAKING_SPACE_STRING_VALUE = "nbsp";

        protected static final String NULL_STRING_VALUE = "stringValue for GroupSeparator option is null.";

        protected static final String NULL_TYPE_VALUE = "type for GroupSeparator option is null.";

        protected static final String PERIOD_STRING_VALUE = ".";

        protected static final String SPACE_STRING_VALUE = "space";

        protected static final String UNPARSABLE_ENUM_TYPE = "GroupSeparator %s option isn't available.";

        protected static final String UNPARSABLE_STRING = "typeValue %s for GroupSeparator option isn't available.";

        /**
         * Enum-to-text direction used when storing. For example, NON_BREAKING_SPACE becomes
         * "nbsp"; null or an unlisted constant throws.
         */
        @Override
        public String parse(GroupingSeparator type) throws EnumParserException {
            if (type == null) {
                throw new EnumParserException(NULL_TYPE_VALUE);
            }

            String typeValue;

            switch (type) {
                case PERIOD:
                    typeValue = PERIOD_STRING_VALUE;
                    break;
                case COMMA:
                    typeValue = COMMA_STRING_VALUE;
                    break;
                case SPACE:
                    typeValue = SPACE_STRING_VALUE;
                    break;
                case NON_BREAKING_SPACE:
                    typeValue = NON_BREAKING_SPACE_STRING_VALUE;
                    break;
                case BLANK:
                    typeValue = BLANK_STRING_VALUE;
                    break;
                case APOSTROPHE:
                    typeValue = APOSTROPHE_STRING_VALUE;
                    break;
                default:
                    throw new EnumParserException(String.format(UNPARSABLE_ENUM_TYPE, type));
            }

            return typeValue;
        }

        /**
         * Text-to-enum direction used when loading. For example, "nbsp" becomes
         * NON_BREAKING_SPACE, while a literal " " is not among the cases and throws.
         */
        @Override
        public GroupingSeparator parse(String typeValue) throws EnumParserException {
            if (typeValue == null) {
                throw new EnumParserException(NULL_STRING_VALUE);
            }

            GroupingSeparator type;
            switch (typeValue) {
                case PERIOD_STRING_VALUE:
                    type = GroupingSeparator.PERIOD;
                    break;
                case COMMA_STRING_VALUE:
                    type = GroupingSeparator.COMMA;
                    break;
                case SPACE_STRING_VALUE:
                    type = GroupingSeparator.SPACE;
                    break;
                case APOSTROPHE_STRING_VALUE:
                    type = GroupingSeparator.APOSTROPHE;
                    break;
                case NON_BREAKING_SPACE_STRING_VALUE:
                    type = GroupingSeparator.NON_BREAKING_SPACE;
                    break;
                case BLANK_STRING_VALUE:
                    type = GroupingSeparator.BLANK;
                    break;
                default:
                    throw new EnumParserException(String.format(UNPARSABLE_STRING, typeValue));
            }

            return type;
        }

    }

}
