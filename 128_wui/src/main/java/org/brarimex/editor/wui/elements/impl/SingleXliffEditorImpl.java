/*
 * Holds the state of one editor view over an XLIFF document and turns it into a nested,
 * string-keyed map for the client. Callers push values through the interface setters, and many
 * setters also raise internal refresh flags. createState reads every field and flag and builds one
 * map, adding sections such as active segment, updated segments, filters, preferences, punctuation
 * and table header only when their flag or data is present. postProcessReading then clears those
 * one-shot flags, empties the queued segment and review updates and resets the -1 sentinels. When
 * the two are called in that order, transient data is reported in exactly one built state.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.autosuggest.services.SuggestionData;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.services.TermSuggestions;
import org.brarimex.editor.glossary.services.highlight.HighlightingResult;
import org.brarimex.editor.glossary.services.highlight.HitPosition;
import org.brarimex.editor.preferences.services.font.FontDescriptor;
import org.brarimex.editor.wui.commons.elements.FontHolder;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.commons.services.impl.SimpleCacheableElement;
import org.brarimex.editor.wui.elements.ActiveSegmentData;
import org.brarimex.editor.wui.elements.GlossaryDataPreparator;
import org.brarimex.editor.wui.elements.RatingsDataHolder;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.TableFilterData;
import org.brarimex.editor.wui.elements.UWuiSingleElementGroup;
import org.brarimex.editor.wui.elements.WuiPunctuationConfiguration;
import org.brarimex.editor.wui.elements.WuiSegmentData;
import org.brarimex.editor.wui.elements.WuiSegmentReviewData;
import org.brarimex.editor.wui.elements.WuiSegmentsRange;
import org.brarimex.editor.wui.elements.XliffEditorFilterItem;
import org.brarimex.editor.wui.elements.XliffEditorRenderingMode;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.editor.xliff.standalone.AbstractDoAsYouTypeResult;
import org.brarimex.editor.xliff.standalone.CursorPosition;
import org.brarimex.editor.xliff.standalone.DocumentInfo;
import org.brarimex.editor.xliff.standalone.SegmentModeType;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;
import org.brarimex.editor.xliff.standalone.SelectionRange;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.glossary.Term;

/**
 * Subclass of SimpleCacheableElement that overrides two hooks: createState to produce the map and
 * postProcessReading to reset per-cycle data. Fonts are kept in a UWuiSingleElementGroup whose
 * validity check also reads this object's refresh flag. All other state lives in plain fields,
 * with -1 as the "none" value for the segment ordinals.
 */
public class SingleXliffEditorImpl extends SimpleCacheableElement implements SingleXliffEditor {

	/**
	 * Keys used inside each per-document entry of the documentsInfo section; the file-name key has
	 * the same text as STATE_FILE_NAME, which is the one processDocumentsInfo actually writes.
	 */
	private static final String DOC_INFO_FILE_NAME = "fileName";
	private static final String DOC_INFO_PD_XLIFF_ID = "pdXliffId";
	private static final String DOC_INFO_SUPPORTED_LIVE_PREVIEW = "supportedLivePreview";
	private static final String DOCUMENTS_INFO = "documentsInfo";
	private static final String EDITOR_LAYOUT = "editorLayout";
	private static final String PUNCTUATIONS = "punctuations";
	private static final String QM_SYNC_INTERVAL = "queryManagerSyncInterval";
	private static final String QM_URL = "queryManagerUrl";
	/**
	 * SOURCE and TARGET serve both as font slot names passed to FontHolder and as the keys of the
	 * source and target sub-maps in the punctuation section.
	 */
	private static final String SOURCE = "source";
	private static final String STATE_ACTIVATE_TAB = "activateTab";
	private static final String STATE_APPLY_WHOLE_SEGMENT_FORMATING = "applyWholeSegmentFormating";
	private static final String STATE_CAPITALIZE_FIRST_LETTER = "capitalizeFirstLetter";
	private static final String STATE_COLD_START = "coldStart";
	private static final String STATE_DELETE_PLACEABLE_VIA_BACKSPACE = "deletePlaceableViaBackspace";
	private static final String STATE_FILE_NAME = "fileName";
	/**
	 * The key text is "totalSegments", but createState stores the filtered segment count under it,
	 * not the total.
	 */
	private static final String STATE_FILTERED_SEGMENTS = "totalSegments";
	private static final String STATE_HIDE_SCORE_COLUMN = "tableHideScoreColumn";
	private static final String STATE_HIDE_TABLE_HEADER = "tableHideTableHeader";
	private static final String STATE_MERGED_FILES_DECORATION = "enableMergedFilesDecoration";
	private static final String STATE_PLACEABLE_REPRESENTATION = "placeableRepresentation";
	private static final String STATE_RTL_SOURCE = "rtlSource";
	private static final String STATE_RTL_TARGET = "rtlTarget";
	private static final String STATE_SCORE_COLUMN_POSITION = "scoreColumnPosition";
	private static final String STATE_SOURCE_CJK = "sourceCJK";
	private static final String STATE_SPELLCHECK_ENABLED = "spellcheckEnabled";
	private static final String STATE_TABLE_FILTERED = "tableFiltered";
	private static final String STATE_TABLE_HEADER = "tableHeader";
	private static final String STATE_TABLE_HEADER_ID_TITLE = "idTitle";
	private static final String STATE_TABLE_HEADER_SCORE_TITLE = "scoreTitle";
	private static final String STATE_TABLE_HEADER_SOURCE_TITLE = "sourceTitle";
	private static final String STATE_TABLE_HEADER_STATUS_TITLE = "statusTitle";
	private static final String STATE_TABLE_HEADER_TARGET_TITLE = "targetTitle";
	private static final String STATE_TARGET_CJK = "targetCJK";
	private static final String TARGET = "target";
	private static final String VIEW_ASK_MORE_DATA = "askForMoreData";
	private static final String VIEW_PROLONGED_DATA = "prolongedData";
	private static final String VIEW_PROLONGED_OPERATION_ID = "prolongedOperationId";
	private static final String VIEW_PROLONGED_OPERATION_POLLING_COUNTER = "prolongedOperationPollingCounter";
	protected static final String DOCUMENT_IN_FOCUS_CHANGED = "documentInFocusChanged";
	protected static final String TARGET_LOCALE_CODE = "targetLocaleCode";
	protected static final String ENABLE_FORMATING_ACTIONS = "enableFormatingActions";
	protected static final String HIDE_FORMATING_ACTIONS = "hideFormatingActions";
	protected static final String MAXIMAL_DISPLAY_ORDINAL = "maximalDisplayOrdinal";
	protected static final String STATE_ACTIVE_SEGMENT_ID = "activeSegmentId";
	protected static final String STATE_AS_YOU_TYPE = "asYouTypeEnabled";
	protected static final String STATE_COLON = "colon";
	protected static final String STATE_COMMA = "comma";
	protected static final String STATE_DASH = "dash";
	protected static final String STATE_DOC_ID = "docId";
	protected static final String STATE_DOLLAR = "dollar";
	protected static final String STATE_DOUBLE_CLOSING_QUOTE = "doubleClosingQuote";
	protected static final String STATE_DOUBLE_OPENING_QUOTE = "doubleOpeningQuote";
	protected static final String STATE_EDITOR_SETTINGS = "editorSettings";
	protected static final String STATE_ELLIPSIS = "ellipsis";
	protected static final String STATE_EURO = "euro";
	protected static final String STATE_EXCLAMATION = "exclamation";
	protected static final String STATE_EXCLAMATION_WS = "exclamationWS";
	protected static final String STATE_FILTERS = "filters";
	protected static final String STATE_FIND_REPLACE_MARK = "findReplaceMark";
	protected static final String STATE_FULL_STOP = "fullStop";
	protected static final String STATE_HASHTAG = "hashtag";
	protected static final String STATE_HIDE_ID_COLUMN = "tableHideIdColumn";
	protected static final String STATE_HYPHEN = "hyphen";
	/**
	 * STATE_LENGTH and VIEW_LENGTH share the text "length", and STATE_OFFSET and VIEW_OFFSET share
	 * "offset". Cursor ranges and find-replace marks are built with the STATE_ names, so the
	 * client sees the same keys either way.
	 */
	protected static final String STATE_LENGTH = "length";
	protected static final String STATE_NEW_TAB = "openNewTab";
	protected static final String STATE_OFFSET = "offset";
	protected static final String STATE_PERCENTAGE = "percentage";
	protected static final String STATE_PLACEABLE_SETTINGS = "placeableSettings";
	protected static final String STATE_PREPARE_SEGMENT = "prepareSegment";
	protected static final String STATE_QUESTION = "question";
	protected static final String STATE_QUESTION_WS = "questionWS";
	protected static final String STATE_RATINGS_MODEL = "ratingsModel";
	protected static final String STATE_REFRESH = "refreshPage";
	protected static final String STATE_RENDERING_MODE = "renderingMode";
	protected static final String STATE_SCOPES = "scopes";
	protected static final String STATE_SEGMENT_SCOPE = "segmentScope";
	protected static final String STATE_SEGMENT_TO_CLOSE = "segmentToClose";
	protected static final String STATE_SEGMENT_TO_SCROLL = "segmentToScroll";
	protected static final String STATE_SEMICOLON = "semicolon";
	protected static final String STATE_SETTINGS = "preferenceSettings";
	protected static final String STATE_SHOW_WHITESPACE = "showWhitespace";
	protected static final String STATE_SINGLE_CLOSING_QUOTE = "singleClosingQuote";
	protected static final String STATE_SINGLE_OPENING_QUOTE = "singleOpeningQuote";
	protected static final String STATE_SLASH = "slash";
	protected static final String STATE_SORTERS = "sorters";
	protected static final String VIEW_AUTO_SUGGESTION = "autoSuggestionData";
	protected static final String VIEW_CURSOR_POSITION = "cursorPosition";
	protected static final String VIEW_LENGTH = "length";
	protected static final String VIEW_MODE = "mode";
	protected static final String VIEW_NON_RENDERING_TAG_MODE = "nonRendering";
	protected static final String VIEW_OFFSET = "offset";
	protected static final String VIEW_RANGE = "range";
	protected static final String VIEW_RATING_VALUE = "value";
	protected static final String VIEW_REFRESH_NEEDED = "refreshNeeded";
	/**
	 * These keys describe one entry of the visibleSegmentsRanges list: start, end, and a
	 * refreshNeeded marker that is always TRUE.
	 */
	protected static final String VIEW_REFRESH_NEEDED_SEGMENTS_END = "visibleRangeEnd";
	protected static final String VIEW_REFRESH_NEEDED_SEGMENTS_RANGE_START = "visibleRangeStart";
	protected static final String VIEW_REFRESH_NEEDED_SEGMENTS_RANGES = "visibleSegmentsRanges";
	protected static final String VIEW_RENDERING_TAG_MODE = "rendering";
	protected static final String VIEW_SCOPE = "scope";
	protected static final String VIEW_SEGMENT_CONTENT = "segment";
	protected static final String VIEW_SEGMENT_SOURCE_UPDATED = "sourceUpdated";
	/**
	 * The key text is "scoreUpdated", but it carries the segment status flag for both the active
	 * segment and the updated-segment entries.
	 */
	protected static final String VIEW_SEGMENT_STATUS_UPDATED = "scoreUpdated";
	protected static final String VIEW_SEGMENT_TARGET_UPDATED = "targetUpdated";
	protected static final String VIEW_SEGMENT_VERIFIED = "segmentVerified";
	protected static final String VIEW_SMALL_EDITOR_TAG_MODE = "smallEditorTagMode";
	protected static final String VIEW_SUGGESTION = "suggestion";
	protected static final String VIEW_SUGGESTION_DISPLAY_TEXT = "displayText";
	protected static final String VIEW_SUGGESTION_SOURCE = "suggestionSource";
	protected static final String VIEW_TABLE_FILTER = "tableFilter";
	protected static final String VIEW_TABLE_FILTER_ACTIVE_FILTERS = "activeFilters";
	protected static final String VIEW_TABLE_FILTER_ACTIVE_SCOPE = "activeScope";
	protected static final String VIEW_TABLE_FILTER_ACTIVE_SEARCH_STRING = "activeSearchString";
	protected static final String VIEW_TABLE_FILTER_ACTIVE_SORT = "activeSort";
	protected static final String VIEW_TABLE_FILTER_CASE_SENSITIVE = "caseSensitive";
	protected static final String VIEW_TABLE_FILTER_CUMULATIVE = "cumulative";
	protected static final String VIEW_TABLE_FILTER_REGEX = "regex";
	protected static final String VIEW_TYPED_TEXT = "typedText";
	protected static final String VIEW_UPDATED_REVIEW = "updatedReview";
	protected static final String VIEW_UPDATED_SEGMENTS = "updatedSegments";
	protected static final String STATE_MS_OFFICE_SPELLCHECK_ENABLED = "msOfficeSpellcheckEnabled";

	protected static final String STATE_MS_OFFICE_SPELL_AS_YOU_TYPE = "msOfficeSpellAsYouType";

	/**
	 * One-shot flag raised by activateTab, sent as activateTab and cleared by postProcessReading.
	 */
	private boolean _activateTab;

	/**
	 * Null whenever the active ordinal is -1. setActiveSegment refuses a null value for any other
	 * ordinal. setActiveTransformedSegment and setSegmentStatusChanged dereference it without a
	 * check, so they need an active segment.
	 */
	private ActiveSegmentData _activeSegmentData;

	/**
	 * -1 means no segment is open. The constructor, requestColdStart(true) and
	 * setActiveSegment(-1, ...) all produce this value.
	 */
	private int _activeSegmentOrdinal;
	private boolean _applyWholeSegmentFormating;
	private boolean _capitalizeFirstLetter;
	/**
	 * Raised only by setRatingsHolder. It gates the ratings model section for one cycle.
	 */
	private boolean _cnrRefreshNeeded;
	private boolean _coldStart;
	private boolean _deletePlaceableViaBackspace;
	/**
	 * Sent once under documentsInfo and then set back to null in postProcessReading, so the list
	 * must be supplied again before it can reappear.
	 */
	private List<DocumentInfo> _documentsInfo;
	/**
	 * Set by setDocumentTagModeChanged. While true, the small-editor tag mode follows the document
	 * rendering mode instead of _smallEditorInRenderingMode.
	 */
	private boolean _documentTagModeChanged;
	private String _editorLayout;
	private boolean _enableFormattingActions;
	private boolean _hideFormattingActions;
	private boolean _enablePunctuation;
	private int _filteredSegmentCount;
	private List<XliffEditorFilterItem> _filters;
	/**
	 * Holds three fonts in the slot order source, target, otherColumns. getSourceFont,
	 * getTargetFont and getMetadataFont read indexes 0, 1 and 2 in that same order.
	 */
	private final UWuiSingleElementGroup<FontHolder> _fontHolder;
	private GlossaryDataPreparator _gossaryDataPreparator;
	private String _id;

	/**
	 * One-shot flags. While set, the active-segment view omits the real cursor position or
	 * find-replace mark; postProcessReading turns them off again.
	 */
	private boolean _ignoreCursorPosition;

	private boolean _ignoreFindReplaceMark;

	private boolean _mergedFilesDecoration;

	private boolean _msOfficeSpellcheckEnabled;
	private boolean _msOfficeSpellAsYouType;

	private boolean _newTab;
	/**
	 * Sent to the client as maximalDisplayOrdinal.
	 */
	private int _numberOfSegments;
	private String _placeableRepresentation;
	/**
	 * Identify and count a polling operation. They are only sent while _requestAgain is true, and
	 * they are reset to null and 0 when that flag is cleared after a read.
	 */
	private String _prolongedOperationId;
	private int _prolongedOperationPollingCounter;
	private Long _queryManagerSyncInterval;
	private String _queryManagerUrl;
	private RatingsDataHolder _ratingsHolder;

	/**
	 * Besides being sent as refreshPage, this flag makes the font group report a valid state, so
	 * fonts are resent on a refresh.
	 */
	private boolean _refreshNeeded;

	/**
	 * Supplied by the caller and emptied in place with clear() after each read. The caller's list
	 * is mutated, and an unmodifiable list would make that call throw.
	 */
	private List<WuiSegmentsRange> _refreshNeededSegmentsRanges;
	private XliffEditorRenderingMode _renderingMode;

	/**
	 * True while the client should ask again for the result of a prolonged operation.
	 */
	private boolean _requestAgain;
	private boolean _rtlSourceLocale;
	private boolean _rtlTargetLocale;

	private String _scoreColumnPosition;

	private List<XliffEditorFilterItem> _searchScopes;

	/**
	 * Ordinal of a segment the client should close, or -1. setActiveSegment fills it with the
	 * previously active ordinal. setRefreshNeeded and postProcessReading reset it.
	 */
	private int _segmentToClose;
	/**
	 * Ordinal to scroll to, or -1. It is reset after every read.
	 */
	private int _segmentToScroll;

	/**
	 * Unlike most flags, this one is not reset by postProcessReading. It stays true from
	 * showFindReplaceData until clearFindReplaceData is called.
	 */
	private boolean _showFindReplaceData;
	private boolean _showWhitespace;
	/**
	 * Tri-state. Null means the small editor follows the document rendering mode; TRUE or FALSE
	 * force rendering or non-rendering tag mode.
	 */
	private Boolean _smallEditorInRenderingMode;
	private List<XliffEditorFilterItem> _sorters;
	private boolean _sourceCJK;
	private Locale _sourceLocale;

	private WuiPunctuationConfiguration _sourcePunctuationConfiguration;
	private boolean _spellAsYouType;

	private boolean _spellcheckEnabled;

	/**
	 * The filter section is written when either refresh flag is true.
	 * _tableFilterDataRefreshNeeded is raised when filters, sorters, scopes or filter data change.
	 * _tableFilterRefreshNeeded is raised at construction, on a cold start and by setNewTab.
	 */
	private TableFilterData _tableFilterData;
	private boolean _tableFilterDataRefreshNeeded;

	private boolean _tableFiltered;

	private boolean _tableFilterRefreshNeeded;

	/**
	 * Raised by either locale setter. It gates the table header section and the target locale
	 * code.
	 */
	private boolean _tableHeaderNamesUpdated;

	private boolean _tableHideIdColumn;

	private boolean _tableHideScoreColumn;

	private boolean _tableHideTableHeader;

	private boolean _targetCJK;

	private Locale _targetLocale;

	private WuiPunctuationConfiguration _targetPunctuationConfiguration;

	/**
	 * Also forces asYouTypeEnabled on in the preferences and enables the target-side glossary data
	 * and highlight ranges.
	 */
	private boolean _terminologyHighlightOnTyping;
	private Map<String, String> _terminologyNameMap;

	/**
	 * Both maps are keyed by segment doc id, so at most one pending entry exists per segment. They
	 * are created lazily by their Internal getters and are never left null once read.
	 */
	private Map<Integer, WuiSegmentReviewData> _updatedSegmentReviews;

	private Map<Integer, WuiSegmentData> _updatedSegments;

	private String _xliffFilePath;

	/**
	 * The -1 sentinels and the raised table-filter flag mean the first built state already carries
	 * the filter, sorter and scope lists. The font holder is created before getFontHolder is used
	 * on the next line, which needs the field to be set.
	 */
	public SingleXliffEditorImpl(String id) {
		setId(id);
		_fontHolder = createUWuiFontHolder();
		getFontHolder().setValue(new FontHolder(new String[] { SOURCE, TARGET, "otherColumns" }));
		setActiveSegmentOrdinal(-1);
		setSegmentToCloseInternal(-1);
		setSegmentToScrollInternal(-1);
		setTableFilterRefreshNeeded(true);
		setGossaryDataPreparator(new GlossaryDataPreparator());
		setShowFindReplaceData(false);
	}

	@Override
	public void activateTab() {
		setActivateTabInternal(true);
	}

	@Override
	public void addUpdatedSegmentReviews(Collection<WuiSegmentReviewData> newUpdatedSegmentReviews) {
		if (newUpdatedSegmentReviews == null || newUpdatedSegmentReviews.isEmpty()) {
			return;
		}

		Map<Integer, WuiSegmentReviewData> updatedSegmentReviews = getUpdatedSegmentReviewsInternal();
		for (WuiSegmentReviewData newUpdatedSegmentReviewData : newUpdatedSegmentReviews) {
			updatedSegmentReviews.put(newUpdatedSegmentReviewData.getDocId(), newUpdatedSegmentReviewData);
		}
	}

	@Override
	public void addUpdatedSegments(Collection<WuiSegmentData> newUpdatedSegments) {
		if (CollectionUtils.isNotEmpty(newUpdatedSegments)) {
			for (WuiSegmentData newUpdatedSegmentData : newUpdatedSegments) {
				addNewAndRemoveOldUpdatedSegment(newUpdatedSegmentData);
			}
		}
	}

	@Override
	public void clearFindReplaceData() {
		setShowFindReplaceData(false);
	}

	@Override
	public int getActiveSegment() {
		return getActiveSegmentOrdinal();
	}

	@Override
	public ActiveSegmentData getActiveSegmentData() {
		return getActiveSegmentDataInternal();
	}

	@Override
	public String getDocId() {
		return _id;
	}

	@Override
	public List<DocumentInfo> getDocumentsInfo() {
		return _documentsInfo;
	}

	@Override
	public String getElementName() {
		return null;
	}

	@Override
	public int getFilteredSegmentCount() {
		return _filteredSegmentCount;
	}

	@Override
	public List<XliffEditorFilterItem> getFilters() {
		return _filters;
	}

	@Override
	public String getId() {
		return _id;
	}

	@Override
	public String getLayoutType() {
		return getLayoutTypeInternal();
	}

	@Override
	public FontDescriptor getMetadataFont() {
		return getFontHolderValue().getFonts()[2];
	}

	@Override
	public int getNumberOfSegments() {
		return getNumberOfSegmentsInternal();
	}

	@Override
	public String getPlaceableRepresentation() {
		return getPlaceableRepresentationInternal();
	}

	@Override
	public String getProlongedOperationId() {
		return getProlongedOperationIdInternal();
	}

	@Override
	public int getProlongedOperationPollingCounter() {
		return getProlongedOperationPollingCounterInternal();
	}

	@Override
	public RatingsDataHolder getRatingsHolder() {
		return _ratingsHolder;
	}

	@Override
	public List<WuiSegmentsRange> getRefreshNeededSegmentsRanges() {
		return getRefreshNeededSegmentsRangesInternal();
	}

	@Override
	public XliffEditorRenderingMode getRenderingMode() {
		return getRenderingModeIntenal();
	}

	@Override
	public String getScoreColumnPosition() {
		return getScoreColumnPositionInternal();
	}

	@Override
	public List<XliffEditorFilterItem> getSearchScopes() {
		return _searchScopes;
	}

	@Override
	public int getSegmentToClose() {
		return getSegmentToCloseInternal();
	}

	@Override
	public int getSegmentToScroll() {
		return getSegmentToScrollInternal();
	}

	@Override
	public Boolean getSmallEditorInRenderingMode() {
		return _smallEditorInRenderingMode;
	}

	@Override
	public List<XliffEditorFilterItem> getSorters() {
		return _sorters;
	}

	@Override
	public FontDescriptor getSourceFont() {
		return getFontHolderValue().getFonts()[0];
	}

	@Override
	public Locale getSourceLocale() {
		return _sourceLocale;
	}

	@Override
	public WuiPunctuationConfiguration getSourcePunctuationConfiguration() {
		return _sourcePunctuationConfiguration;
	}

	/**
	 * @return the _spellcheckEnabled
	 */
	@Override
	public boolean getSpellcheckEnabled() {
		return isSpellcheckEnabledInternal();
	}

	@Override
	public TableFilterData getTableFilterData() {
		return getTableFilterDataIntenal();
	}

	@Override
	public FontDescriptor getTargetFont() {
		return getFontHolderValue().getFonts()[1];
	}

	@Override
	public Locale getTargetLocale() {
		return _targetLocale;
	}

	@Override
	public WuiPunctuationConfiguration getTargetPunctuationConfiguration() {
		return _targetPunctuationConfiguration;
	}

	@Override
	public Collection<WuiSegmentReviewData> getUpdatedSegmentReviews() {
		return getUpdatedSegmentReviewsInternal().values();
	}

	@Override
	public Collection<WuiSegmentData> getUpdatedSegments() {
		return getUpdatedSegmentsInternal().values();
	}

	@Override
	public String getXliffFilePath() {
		return _xliffFilePath;
	}

	@Override
	public void ignoreCursorPosition() {
		setIgnoreCursorPositionInternal(true);
	}

	@Override
	public void ignoreFindReplaceMark() {
		setIgnoreFindReplaceMarkInternal(true);
	}

	@Override
	public boolean isActivateTab() {
		return isActivateTabInternal();
	}

	@Override
	public boolean isApplyWholeSegmentFormating() {
		return _applyWholeSegmentFormating;
	}

	@Override
	public boolean isCapitalizeFirstLetter() {
		return _capitalizeFirstLetter;
	}

	@Override
	public boolean isColdStartRequested() {
		return isColdStartInternal();
	}

	@Override
	public boolean isDeletePlaceableViaBackspace() {
		return _deletePlaceableViaBackspace;
	}

	@Override
	public boolean isDocumentTagModeChanged() {
		return _documentTagModeChanged;
	}

	@Override
	public boolean isEnableFormattingActions() {
		return _enableFormattingActions;
	}

	@Override
	public boolean isHideFormattingActions() {
		return _hideFormattingActions;
	}

	@Override
	public boolean isIgnoreCursorPosition() {
		return _ignoreCursorPosition;
	}

	@Override
	public boolean isIgnoreFindReplaceMark() {
		return _ignoreFindReplaceMark;
	}

	@Override
	public boolean isMergedFilesDecoration() {
		return _mergedFilesDecoration;
	}

	@Override
	public boolean isNewTab() {
		return _newTab;
	}

	@Override
	public boolean isRefreshNeeded() {
		return isRefreshNeededInternal();
	}

	@Override
	public boolean isRequestAgain() {
		return isRequestAgainInternal();
	}

	@Override
	public boolean isRtlSourceLocale() {
		return _rtlSourceLocale;
	}

	@Override
	public boolean isRtlTargetLocale() {
		return _rtlTargetLocale;
	}

	@Override
	public boolean isShowWhitespace() {
		return isShowWhitespaceInternal();
	}

	@Override
	public boolean isSourceCJK() {
		return _sourceCJK;
	}

	@Override
	public boolean isTableFiltered() {
		return _tableFiltered;
	}

	@Override
	public boolean isTableHideIdColumn() {
		return _tableHideIdColumn;
	}

	@Override
	public boolean isTableHideScoreColumn() {
		return _tableHideScoreColumn;
	}

	@Override
	public boolean isTableHideTableHeader() {
		return _tableHideTableHeader;
	}

	@Override
	public boolean isTargetCJK() {
		return _targetCJK;
	}

	@Override
	public boolean isTerminologyHighlightOnTyping() {
		return isTerminologyHighlightOnTypingInternal();
	}

	@Override
	public void requestColdStart(boolean resetSegmentData) {
		setColdStartInternal(true);
		if (resetSegmentData) {
			setSegmentToCloseInternal(-1);
			setSegmentToScrollInternal(-1);
			setActiveSegmentOrdinal(-1);
			setActiveSegmentData(null);
		}
		setTableFilterRefreshNeeded(true);
	}

	@Override
	public void setActiveSegment(int indexOrdinal, ActiveSegmentData activeSegmentData) throws WuiException {
		int currentActiveSegment = getActiveSegmentOrdinal();
		if (currentActiveSegment != -1 && currentActiveSegment != indexOrdinal) {
			setSegmentToCloseInternal(currentActiveSegment);
		}

		// The ordinal is stored before the null check. A call that throws has therefore already
		// changed the active ordinal and possibly the segment to close, while the old data object
		// stays in place.
		setActiveSegmentOrdinal(indexOrdinal);

		if (indexOrdinal == -1) {
			setActiveSegmentData(null);
		} else {
			if (activeSegmentData == null) {
				throw new WuiException("Null activeSegmentData");
			}

			setActiveSegmentData(activeSegmentData);
		}
	}

	@Override
	public void setActiveTransformedSegment(Map<String, Object> transformedSegment) {
		getActiveSegmentData().setTransformedSegment(transformedSegment);
	}

	@Override
	public void setApplyWholeSegmentFormating(boolean applyWholeSegmentFormating) {
		_applyWholeSegmentFormating = applyWholeSegmentFormating;
	}

	@Override
	public void setCapitalizeFirstLetter(boolean capitalizeFirstLetter) {
		_capitalizeFirstLetter = capitalizeFirstLetter;
	}

	@Override
	public void setDeletePlaceableViaBackspace(boolean deletePlaceableViaBackspace) {
		_deletePlaceableViaBackspace = deletePlaceableViaBackspace;
	}

	@Override
	public void setDocumentsInfo(List<DocumentInfo> documentsInfo) {
		_documentsInfo = documentsInfo;
	}

	@Override
	public void setDocumentTagModeChanged() {
		_documentTagModeChanged = true;
	}

	@Override
	public void setEnableFormattingActions(boolean enableFormattingActions) {
		_enableFormattingActions = enableFormattingActions;
	}

	@Override
	public void setHideFormattingActions(boolean hideFormattingActions) {
		_hideFormattingActions = hideFormattingActions;
	}

	@Override
	public boolean setEnablePunctuation(boolean enablePunctuation) {
		if (_enablePunctuation != enablePunctuation) {
			_enablePunctuation = enablePunctuation;
			return true;
		}

		return false;
	}

	@Override
	public void setFilteredSegmentCount(int count) {
		_filteredSegmentCount = count;
	}

	@Override
	public void setFilters(List<XliffEditorFilterItem> filters) {
		// Raising the filter-data flag makes the next state resend the table filter section
		// together with all three lists.
		_filters = filters;
		setTableFilterDataRefreshNeeded(true);
	}

	@Override
	public void setFonts(FontDescriptor sourceFont, FontDescriptor targetFont, FontDescriptor metadataFont)
			throws WuiException {
		// The holder is marked modified only when updateFonts returns true. postProcessReading
		// clears that mark after a read.
		if (getFontHolderValue().updateFonts(new FontDescriptor[] { sourceFont, targetFont, metadataFont })) {
			getFontHolder().setModified(true);
		}
	}

	@Override
	public void setLayoutType(String editorLayout) {
		setLayoutTypeInternal(editorLayout);
	}

	@Override
	public void setMergedFilesDecoration(boolean mergedFilesDecorations) {
		_mergedFilesDecoration = mergedFilesDecorations;
	}

	@Override
	public void setMsOfficeSpellAsYouType(boolean msOfficeSpellAsYouType) {
		setMsOfficeSpellAsYouTypeInternal(msOfficeSpellAsYouType);
	}

	@Override
	public void setMsOfficeSpellcheckEnabled(boolean msOfficeSpellcheckEnabled) {
		setMsOfficeSpellcheckEnabledInternal(msOfficeSpellcheckEnabled);
	}

	@Override
	public void setNewTab(boolean newTab) {
		// The flag is raised even when newTab is false. postProcessReading resets the new-tab flag
		// through this setter, so a new tab also causes the filter section to be sent in the
		// following cycle.
		setTableFilterRefreshNeeded(true);
		_newTab = newTab;
	}

	@Override
	public void setNumberOfSegments(int numberOfSegments) {
		setNumberOfSegmentsInternal(numberOfSegments);
	}

	@Override
	public boolean setPlaceableRepresentation(String placeableRepresentation) {
		// The comparison uses StringUtils.isEquals, and the method returns true only when the
		// stored value was replaced.
		if (!StringUtils.isEquals(placeableRepresentation, getPlaceableRepresentationInternal())) {
			setPlaceableRepresentationInternal(placeableRepresentation);
			return true;
		}

		return false;
	}

	@Override
	public void setQueryManagerSyncInterval(Long qmSyncInterval) {
		setQueryManagerSyncIntervalInternal(qmSyncInterval);
	}

	@Override
	public void setQueryManagerUrl(String qmUrl) {
		setQueryManagerUrlInternal(qmUrl);
	}

	@Override
	public void setRatingsHolder(RatingsDataHolder ratingsHolder) {
		// Raising the ratings flag makes the next state include the model returned by
		// prepareDataForUI.
		_ratingsHolder = ratingsHolder;
		setCnrRefreshNeeded(true);
	}

	@Override
	public void setRefreshNeeded() {
		// A full refresh supersedes a pending close, so the close target goes back to -1.
		setRefreshNeededInternal(true);
		setSegmentToCloseInternal(-1);
	}

	@Override
	public void setRefreshNeededSegmentsRanges(List<WuiSegmentsRange> refreshNeededSegmentsRanges) {
		if (refreshNeededSegmentsRanges == null) {
			throw new WuiException("Null refresh needed segments ranges");
		}
		setRefreshNeededSegmentsRangesInternal(refreshNeededSegmentsRanges);
	}

	@Override
	public boolean setRenderingMode(XliffEditorRenderingMode renderingMode) {
		// Enum values are compared by identity. Returns true only if the mode changed.
		if (renderingMode != getRenderingModeIntenal()) {
			_renderingMode = renderingMode;
			return true;
		}

		return false;
	}

	@Override
	public void setRequestAgain(boolean requestAgain, String prolongedOperationId, int pollingCounter) {
		// Values are stored only when the flag or the operation id differs. Example: after (true,
		// "a", 1), a call with (true, "a", 2) leaves the counter at 1, because neither the flag
		// nor the id changed.
		if (isRequestAgainInternal() != requestAgain
				|| !StringUtils.isEquals(getProlongedOperationIdInternal(), prolongedOperationId)) {
			setRequestAgainInternal(requestAgain);
			setProlongedOperationIdInternal(prolongedOperationId);
			setProlongedOperationPollingCounterInternal(pollingCounter);
		}
	}

	@Override
	public void setRtlSourceLocale(boolean rtlSourceLocale) {
		_rtlSourceLocale = rtlSourceLocale;
	}

	@Override
	public void setRtlTargetLocale(boolean rtlTargetLocale) {
		_rtlTargetLocale = rtlTargetLocale;
	}

	@Override
	public void setScoreColumnPosition(String scoreColumnPosition) {
		setScoreColumnPositionInternal(scoreColumnPosition);
	}

	@Override
	public void setSearchScopes(List<XliffEditorFilterItem> searchScopes) {
		_searchScopes = searchScopes;
		setTableFilterDataRefreshNeeded(true);
	}

	@Override
	public void setSegmentStatusChanged() {
		// Assumes an active segment exists. The flag set here is sent as scoreUpdated in the
		// active view and cleared after the read.
		ActiveSegmentData activeSegmentData = getActiveSegmentData();
		activeSegmentData.setSegmentStatusUpdated(true);
	}

	@Override
	public void setSegmentToClose(int segmentToClose) {
		setSegmentToCloseInternal(segmentToClose);
	}

	@Override
	public void setSegmentToScroll(int indexOrdinal) {
		setSegmentToScrollInternal(indexOrdinal);
	}

	@Override
	public boolean setShowWhitespace(boolean showWhitespace) {
		if (_showWhitespace != showWhitespace) {
			_showWhitespace = showWhitespace;
			return true;
		}

		return false;
	}

	@Override
	public void setSmallEditorInRenderingMode(Boolean smallEditorInRenderingMode) {
		_smallEditorInRenderingMode = smallEditorInRenderingMode;
	}

	@Override
	public void setSorters(List<XliffEditorFilterItem> sorters) {
		_sorters = sorters;
		setTableFilterDataRefreshNeeded(true);
	}

	@Override
	public void setSourceCJK(boolean sourceCJK) {
		_sourceCJK = sourceCJK;
	}

	@Override
	public void setSourceLocale(Locale sourceLocale) {
		// Either locale setter raises the header flag. When it is raised, processTableHeader reads
		// both locales, so both should be set by then.
		_sourceLocale = sourceLocale;
		setTableHeaderNamesUpdated(true);
	}

	@Override
	public void setSourcePunctuationConfiguration(WuiPunctuationConfiguration punctuationConfiguration) {
		setSourcePunctuationConfigurationInternal(punctuationConfiguration);
	}

	@Override
	public void setSpellAsYouType(boolean option) {
		setSpellAsYouTypeInternal(option);
	}

	/**
	 * @param spellcheckEnabled
	 *            the _spellcheckEnabled to set
	 */
	@Override
	public void setSpellcheckEnabled(boolean spellcheckEnabled) {
		setSpellcheckEnabledInternal(spellcheckEnabled);
	}

	@Override
	public void setTableFilterData(TableFilterData data) {
		// Storing new filter data always raises the refresh flag, even if the same object is
		// passed again.
		setTableFilterDataInternal(data);
		setTableFilterDataRefreshNeeded(true);
	}

	@Override
	public void setTableFiltered(boolean tableFiltered) {
		_tableFiltered = tableFiltered;
	}

	@Override
	public void setTableHideIdColumn(boolean tableHideIdColumn) {
		_tableHideIdColumn = tableHideIdColumn;
	}

	@Override
	public void setTableHideScoreColumn(boolean tableHideScoreColumn) {
		_tableHideScoreColumn = tableHideScoreColumn;
	}

	@Override
	public boolean setTableHideTableHeader(boolean tableHideTableHeader) {
		if (tableHideTableHeader != _tableHideTableHeader) {
			_tableHideTableHeader = tableHideTableHeader;
			return true;
		}

		return false;
	}

	@Override
	public void setTargetCJK(boolean targetCJK) {
		_targetCJK = targetCJK;
	}

	@Override
	public void setTargetLocale(Locale targetLocale) {
		_targetLocale = targetLocale;
		setTableHeaderNamesUpdated(true);
	}

	@Override
	public void setTargetPunctuationConfiguration(WuiPunctuationConfiguration punctuationConfiguration) {
		setTargetPunctuationConfigurationInternal(punctuationConfiguration);
	}

	@Override
	public void setTerminologyHighlightOnTyping(boolean option) {
		setTerminologyHighlightOnTypingInternal(option);
	}

	@Override
	public void setTerminologyNameMap(Map<String, String> terminologyNameMap) throws WuiException {
		if (terminologyNameMap == null) {
			throw new WuiException("Null termilogy name map");
		}

		setTerminologyNameMapInternal(terminologyNameMap);
	}

	@Override
	public void setXliffFilePath(String xliffFilePath) {
		_xliffFilePath = xliffFilePath;
	}

	@Override
	public void showFindReplaceData() {
		setShowFindReplaceData(true);
	}

	/**
	 * Merges the change flags of an earlier pending update for the same doc id into the new
	 * object, then replaces the entry. Example: the old entry has target updated and the new one
	 * has status updated, so the stored new entry carries both. The incoming object is mutated,
	 * and flags are only ever turned on here, never off.
	 */
	private void addNewAndRemoveOldUpdatedSegment(WuiSegmentData newUpdatedSegmentData) {
		Map<Integer, WuiSegmentData> updatedSegments = getUpdatedSegmentsInternal();
		int docId = newUpdatedSegmentData.getDocId();
		if (updatedSegments.containsKey(docId)) {
			WuiSegmentData oldUpdatedSegmentData = updatedSegments.remove(docId);
			if (oldUpdatedSegmentData.isSegmentStatusUpdated()) {
				newUpdatedSegmentData.setSegmentStatusUpdated(true);
			}

			if (oldUpdatedSegmentData.isSourceContentUpdated()) {
				newUpdatedSegmentData.setSourceContentUpdated(true);
			}

			if (oldUpdatedSegmentData.isTargetContentUpdated()) {
				newUpdatedSegmentData.setTargetContentUpdated(true);
			}
		}

		updatedSegments.put(docId, newUpdatedSegmentData);
	}

	/**
	 * Both helpers write an empty list rather than leaving the key out, so the client receives an
	 * explicit "nothing" for that cycle.
	 */
	private void clearCursorPosition(Map<String, Object> activeSegmentView) {
		activeSegmentView.put(VIEW_CURSOR_POSITION, new ArrayList<Object>(0));
	}

	private void clearFindReplaceMark(Map<String, Object> activeSegmentView) {
		activeSegmentView.put(STATE_FIND_REPLACE_MARK, new ArrayList<Object>(0));
	}

	private void coldStartProcessing(Map<String, Object> stateMap) {
		// The new-tab and cold-start flags are always sent. The locale direction, file name, CJK,
		// filtered and merged-files entries are added only when one of them is true.
		// Capitalization is sent in every state.
		stateMap.put(STATE_NEW_TAB, isNewTab());
		stateMap.put(STATE_COLD_START, isColdStartInternal());
		if (isNewTab() || isColdStartInternal()) {
			stateMap.put(STATE_RTL_SOURCE, isRtlSourceLocale());
			stateMap.put(STATE_RTL_TARGET, isRtlTargetLocale());
			stateMap.put(STATE_FILE_NAME, getXliffFilePath());
			stateMap.put(STATE_SOURCE_CJK, isSourceCJK());
			stateMap.put(STATE_TARGET_CJK, isTargetCJK());
			stateMap.put(STATE_TABLE_FILTERED, isTableFiltered());
			stateMap.put(STATE_MERGED_FILES_DECORATION, isMergedFilesDecoration());
		}

		stateMap.put(STATE_CAPITALIZE_FIRST_LETTER, isCapitalizeFirstLetter());
	}

	/**
	 * Null input yields null, which createState then stores under the key as a null value. The
	 * LinkedHashMap keeps list order. A duplicate id keeps its first position but takes the last
	 * title.
	 */
	private Map<String, String> convertFilterItems(List<XliffEditorFilterItem> filters) {
		Map<String, String> map = null;
		if (filters != null) {
			map = new LinkedHashMap<String, String>(filters.size());
			for (XliffEditorFilterItem editorFilter : filters) {
				map.put(editorFilter.getId(), editorFilter.getTitle());
			}
		}

		return map;
	}

	private UWuiSingleElementGroup<FontHolder> createUWuiFontHolder() {
		// A subclass whose validity also holds while a page refresh is pending. This lets
		// preferencesProcessing resend the font definition and postProcessReading clear the
		// modified mark on a refresh.
		return new UWuiSingleElementGroup<FontHolder>() {

			@Override
			public boolean isValidState() {
				return super.isValidState() || SingleXliffEditorImpl.this.isRefreshNeeded();
			}

		};
	}

	private ActiveSegmentData getActiveSegmentDataInternal() {
		return _activeSegmentData;
	}

	private int getActiveSegmentOrdinal() {
		return _activeSegmentOrdinal;
	}

	private UWuiSingleElementGroup<FontHolder> getFontHolder() {
		return _fontHolder;
	}

	private FontHolder getFontHolderValue() {
		return getFontHolder().getValue();
	}

	private String getLayoutTypeInternal() {
		return _editorLayout;
	}

	private int getNumberOfSegmentsInternal() {
		return _numberOfSegments;
	}

	private String getPlaceableRepresentationInternal() {
		return _placeableRepresentation;
	}

	private String getProlongedOperationIdInternal() {
		return _prolongedOperationId;
	}

	private int getProlongedOperationPollingCounterInternal() {
		return _prolongedOperationPollingCounter;
	}

	private Long getQueryManagerSyncIntervalInternal() {
		return _queryManagerSyncInterval;
	}

	private String getQueryManagerUrlInternal() {
		return _queryManagerUrl;
	}

	private List<WuiSegmentsRange> getRefreshNeededSegmentsRangesInternal() {
		return _refreshNeededSegmentsRanges;
	}

	private XliffEditorRenderingMode getRenderingModeIntenal() {
		return _renderingMode;
	}

	private String getScoreColumnPositionInternal() {
		return _scoreColumnPosition;
	}

	private int getSegmentToCloseInternal() {
		return _segmentToClose;
	}

	private int getSegmentToScrollInternal() {
		return _segmentToScroll;
	}

	private TableFilterData getTableFilterDataIntenal() {
		return _tableFilterData;
	}

	private Map<String, String> getTerminologyNameMapInternal() {
		return _terminologyNameMap;
	}

	private Map<Integer, WuiSegmentReviewData> getUpdatedSegmentReviewsInternal() {
		// Lazy creation means callers never see a null map. The map is emptied in place after each
		// read and is not discarded.
		if (_updatedSegmentReviews == null) {
			_updatedSegmentReviews = new HashMap<Integer, WuiSegmentReviewData>();
		}

		return _updatedSegmentReviews;
	}

	private Map<Integer, WuiSegmentData> getUpdatedSegmentsInternal() {
		if (_updatedSegments == null) {
			_updatedSegments = new HashMap<Integer, WuiSegmentData>();
		}

		return _updatedSegments;
	}

	private boolean isActivateTabInternal() {
		return _activateTab;
	}

	private boolean isCnrRefreshNeeded() {
		return _cnrRefreshNeeded;
	}

	private boolean isColdStartInternal() {
		return _coldStart;
	}

	private boolean isEnablePunctuationInternal() {
		return _enablePunctuation;
	}

	private boolean isMsOfficeSpellAsYouType() {
		return _msOfficeSpellAsYouType;
	}

	private boolean isMsOfficeSpellcheckEnabled() {
		return _msOfficeSpellcheckEnabled;
	}

	private boolean isRefreshNeededInternal() {
		return _refreshNeeded;
	}

	private boolean isRequestAgainInternal() {
		return _requestAgain;
	}

	private boolean isShowFindReplaceData() {
		return _showFindReplaceData;
	}

	private boolean isShowWhitespaceInternal() {
		return _showWhitespace;
	}

	private boolean isSpellAsYouTypeInternal() {
		return _spellAsYouType;
	}

	private boolean isSpellcheckEnabledInternal() {
		return _spellcheckEnabled;
	}

	private boolean isTableFilterDataRefreshNeeded() {
		return _tableFilterDataRefreshNeeded;
	}

	private boolean isTableFilterRefreshNeeded() {
		return _tableFilterRefreshNeeded;
	}

	private boolean isTableHeaderNamesUpdated() {
		return _tableHeaderNamesUpdated;
	}

	private boolean isTerminologyHighlightOnTypingInternal() {
		return _terminologyHighlightOnTyping;
	}

	/**
	 * Builds the preferenceSettings section with three nested maps: top-level spellcheck flags,
	 * placeable settings and editor settings. The font definition is added only when the font
	 * group is valid. The rendering mode is added only when it is non-null, as its toString text.
	 */
	private void preferencesProcessing(Map<String, Object> stateMap) {
		Map<String, Object> preferencesMap = new HashMap<String, Object>();
		Map<String, Object> placeablesMap = new HashMap<String, Object>();
		Map<String, Object> editorMap = new HashMap<String, Object>();

		// font definition
		if (getFontHolder().isValidState()) {
			preferencesMap.put("fontDefinition", getFontHolderValue().getState());
		}

		// spellchecking
		preferencesMap.put(STATE_SPELLCHECK_ENABLED, isSpellcheckEnabledInternal());
		// asYouTypeEnabled is true when spellcheck-as-you-type or terminology highlighting on
		// typing is on. The client gets one combined switch for both.
		preferencesMap.put(STATE_AS_YOU_TYPE, isSpellAsYouTypeInternal() || isTerminologyHighlightOnTypingInternal());

		// ms office
		preferencesMap.put(STATE_MS_OFFICE_SPELLCHECK_ENABLED, isMsOfficeSpellcheckEnabled());
		preferencesMap.put(STATE_MS_OFFICE_SPELL_AS_YOU_TYPE, isMsOfficeSpellAsYouType());

		// placeables (tags)
		placeablesMap.put(STATE_APPLY_WHOLE_SEGMENT_FORMATING, isApplyWholeSegmentFormating());
		placeablesMap.put(STATE_DELETE_PLACEABLE_VIA_BACKSPACE, isDeletePlaceableViaBackspace());
		if (getRenderingModeIntenal() != null) {
			placeablesMap.put(STATE_RENDERING_MODE, getRenderingModeIntenal().toString());
		}

		// editor
		editorMap.put(STATE_HIDE_ID_COLUMN, isTableHideIdColumn());
		editorMap.put(STATE_HIDE_SCORE_COLUMN, isTableHideScoreColumn());
		editorMap.put(STATE_HIDE_TABLE_HEADER, isTableHideTableHeader());
		editorMap.put(STATE_SCORE_COLUMN_POSITION, getScoreColumnPositionInternal());
		editorMap.put(EDITOR_LAYOUT, getLayoutTypeInternal());
		// The placeable representation goes into the placeable map even though it sits among the
		// editor settings. A null representation is stored as a null value.
		placeablesMap.put(STATE_PLACEABLE_REPRESENTATION, getPlaceableRepresentationInternal());

		// bring it all together
		preferencesMap.put(STATE_PLACEABLE_SETTINGS, placeablesMap);
		preferencesMap.put(STATE_EDITOR_SETTINGS, editorMap);
		stateMap.put(STATE_SETTINGS, preferencesMap);
	}

	/**
	 * Does nothing without active segment data, so no prepareSegment key is sent. Otherwise it
	 * builds the view in a fixed order: content, autosuggest, spellcheck, terminology,
	 * find-replace and cursor, then tag mode.
	 */
	private void processActiveSegmentData(Map<String, Object> stateMap) {
		ActiveSegmentData activeSegmentData = getActiveSegmentDataInternal();
		if (activeSegmentData != null) {
			Map<String, Object> activeSegmentView = new HashMap<String, Object>();

			// content
			processSegmentContent(activeSegmentView, activeSegmentData);

			// autosuggest
			processAutoSuggest(activeSegmentView, activeSegmentData);

			// spellcheck
			processSpellcheckData(activeSegmentView, activeSegmentData);

			// terminology
			processTerminologyData(activeSegmentView, activeSegmentData);

			// find-replace
			if (isShowFindReplaceData()) {
				if (!isIgnoreFindReplaceMark()) {
					processFindReplaceMarks(activeSegmentView, activeSegmentData, true);
					clearCursorPosition(activeSegmentView);
				}

				if (!isIgnoreCursorPosition()) {
					processCursorPosition(activeSegmentView, activeSegmentData);
				}
			} else {
				if (!isIgnoreCursorPosition()) {
					processCursorPosition(activeSegmentView, activeSegmentData);
					clearFindReplaceMark(activeSegmentView);
				}
			}

			// tag mode
			processSmallEditorTagMode(activeSegmentView);

			stateMap.put(STATE_PREPARE_SEGMENT, activeSegmentView);
		}
	}

	/**
	 * A null set writes no key, while an empty set writes an empty list. Each suggestion becomes a
	 * map of suggested, typed and display text plus its type, in the set's iteration order.
	 */
	private void processAutoSuggest(Map<String, Object> activeSegmentView, ActiveSegmentData activeSegmentData) {
		Set<SuggestionData> autosuggestion = activeSegmentData.getAutosuggestion();
		if (autosuggestion == null) {
			return;
		}

		List<Object> suggestionsView = new ArrayList<Object>();
		for (SuggestionData suggestion : autosuggestion) {
			Map<String, Object> suggestionView = new HashMap<String, Object>();
			suggestionView.put(VIEW_SUGGESTION, suggestion.getSuggestedText());
			suggestionView.put(VIEW_SUGGESTION_SOURCE, suggestion.getSuggestionType());
			suggestionView.put(VIEW_TYPED_TEXT, suggestion.getTypedText());
			suggestionView.put(VIEW_SUGGESTION_DISPLAY_TEXT, suggestion.getDisplayText());

			suggestionsView.add(suggestionView);
		}

		activeSegmentView.put(VIEW_AUTO_SUGGESTION, suggestionsView);
	}

	/**
	 * The position inside the segment takes priority over the position in the text. When both are
	 * null, a default of offset -1 and length -1 in the target with text-and-tags mode is sent.
	 * The result is a one-element list, so the client always gets exactly one selection.
	 */
	private void processCursorPosition(Map<String, Object> activeSegmentView, ActiveSegmentData activeSegmentData) {
		List<Object> positions = new ArrayList<Object>();

		CursorPosition cursorPositionInSeg = activeSegmentData.getCursorPositionInSegment();
		CursorPosition cursorPositionInText = activeSegmentData.getCursorPositionInText();
		Integer offset = null;
		Integer length = null;
		SegmentScopeType scope = null;
		SegmentModeType mode = null;

		if (cursorPositionInSeg == null) {
			if (cursorPositionInText == null) {
				offset = -1;
				length = -1;
				scope = SegmentScopeType.TARGET;
				mode = SegmentModeType.TEXT_WITH_TAGS;
			} else {
				SelectionRange selectionRange = cursorPositionInText.getRange();
				offset = selectionRange.getOffset();
				length = selectionRange.getLength();
				scope = cursorPositionInText.getScope();
				mode = cursorPositionInText.getMode();
			}
		} else {
			SelectionRange selectionRange = cursorPositionInSeg.getRange();
			offset = selectionRange.getOffset();
			length = selectionRange.getLength();
			scope = cursorPositionInSeg.getScope();
			mode = cursorPositionInSeg.getMode();
		}

		Map<String, Object> range = new HashMap<String, Object>();
		range.put(STATE_OFFSET, offset);
		range.put(STATE_LENGTH, length);

		Map<String, Object> selectionDataView = new HashMap<String, Object>();
		selectionDataView.put(VIEW_SCOPE, scope.getValue());
		selectionDataView.put(VIEW_MODE, mode.getValue());
		selectionDataView.put(VIEW_RANGE, range);

		positions.add(selectionDataView);
		activeSegmentView.put(VIEW_CURSOR_POSITION, positions);
	}

	/**
	 * Entries are keyed by subdocument ordinal, so two documents with the same ordinal leave only
	 * the last one. The pdXliffId is added only when it is non-null.
	 */
	private void processDocumentsInfo(Map<String, Object> stateMap) {

		if (getDocumentsInfo() != null) {
			Map<Integer, Object> documentsInfo = new HashMap<Integer, Object>();

			for (DocumentInfo documentInfo : _documentsInfo) {
				Map<String, Object> singleDocInfo = new HashMap<String, Object>();

				singleDocInfo.put(STATE_FILE_NAME, documentInfo.getFileName());
				singleDocInfo.put(DOC_INFO_SUPPORTED_LIVE_PREVIEW, documentInfo.getSupportedLivePreview());

				String qmXliffId = documentInfo.getPdXliffId();
				if (qmXliffId != null) {
					singleDocInfo.put(DOC_INFO_PD_XLIFF_ID, qmXliffId);
				}

				documentsInfo.put(documentInfo.getOrdinalOfSubdocument(), singleDocInfo);
			}

			stateMap.put(DOCUMENTS_INFO, documentsInfo);
		}
	}

	/**
	 * Every call in this class passes true, so the list always holds one mark. If there is no
	 * cursor position in the text, that mark is an empty map. The scope value is upper-cased,
	 * unlike the cursor position, which sends it as is.
	 */
	private void processFindReplaceMarks(Map<String, Object> activeSegmentView, ActiveSegmentData activeSegmentData, boolean markingShouldBeSent) {
		List<Object> marks = new ArrayList<Object>(1);
		if (markingShouldBeSent && activeSegmentData != null) {
			Map<String, Object> mark = new HashMap<String, Object>();
			CursorPosition cursorPositionInText = activeSegmentData.getCursorPositionInText();
			if (cursorPositionInText != null) {
				mark.put(STATE_SEGMENT_SCOPE, cursorPositionInText.getScope().getValue().toUpperCase());
				SelectionRange selectionRange = cursorPositionInText.getRange();
				mark.put(STATE_OFFSET, selectionRange.getOffset());
				mark.put(STATE_LENGTH, selectionRange.getLength());
			}
			marks.add(mark);
		}
		activeSegmentView.put(STATE_FIND_REPLACE_MARK, marks);
	}

	/**
	 * The flag is raised only by setRatingsHolder, so the holder set there is the one asked for
	 * its data.
	 */
	private void processInitialCommentsAndRatings(Map<String, Object> stateMap) {
		if (isCnrRefreshNeeded()) {
			stateMap.put(STATE_RATINGS_MODEL, getRatingsHolder().prepareDataForUI());
		}
	}

	/**
	 * The code goes out only in the cycle after a locale change, and only when a target locale
	 * exists.
	 */
	private void processLocaleCodes(Map<String, Object> stateMap) {
		if (isTableHeaderNamesUpdated() && getTargetLocale() != null) {
			stateMap.put(TARGET_LOCALE_CODE, getTargetLocale().getCode());
		}
	}

	/**
	 * Both entries are sent only with a non-empty URL. The interval may still be null.
	 */
	private void processQmData(Map<String, Object> stateMap) {
		if (StringUtils.isNotEmpty(getQueryManagerUrlInternal())) {
			stateMap.put(QM_URL, getQueryManagerUrlInternal());
			stateMap.put(QM_SYNC_INTERVAL, getQueryManagerSyncIntervalInternal());
		}
	}

	/**
	 * A null or empty list adds nothing. Each range is sent with its start, end and a constant
	 * TRUE refreshNeeded marker.
	 */
	private void processRefreshNeededSegmentsRanges(Map<String, Object> state) {
		List<WuiSegmentsRange> refreshNeededSegmentsRanges = getRefreshNeededSegmentsRangesInternal();
		if (CollectionUtils.isNotEmpty(refreshNeededSegmentsRanges)) {
			List<Object> refreshNeededSegmentsRangesView = new ArrayList<Object>();

			for (WuiSegmentsRange refreshNeededSegmentsRange : refreshNeededSegmentsRanges) {
				Map<String, Object> refreshNeededSingleSegmentsRangeView = new HashMap<String, Object>();
				refreshNeededSingleSegmentsRangeView.put(VIEW_REFRESH_NEEDED_SEGMENTS_RANGE_START,
						refreshNeededSegmentsRange.getRangeStart());
				refreshNeededSingleSegmentsRangeView.put(VIEW_REFRESH_NEEDED_SEGMENTS_END,
						refreshNeededSegmentsRange.getRangeEnd());
				refreshNeededSingleSegmentsRangeView.put(VIEW_REFRESH_NEEDED, Boolean.TRUE);

				refreshNeededSegmentsRangesView.add(refreshNeededSingleSegmentsRangeView);
			}

			state.put(VIEW_REFRESH_NEEDED_SEGMENTS_RANGES, refreshNeededSegmentsRangesView);
		}
	}

	/**
	 * Unlike the updated-segment entries, the active view also carries the verified flag.
	 */
	private void processSegmentContent(Map<String, Object> activeSegmentView, ActiveSegmentData activeSegmentData) {
		activeSegmentView.put(VIEW_SEGMENT_CONTENT, activeSegmentData.getTransformedSegment());
		activeSegmentView.put(VIEW_SEGMENT_TARGET_UPDATED, activeSegmentData.isTargetContentUpdated());
		activeSegmentView.put(VIEW_SEGMENT_STATUS_UPDATED, activeSegmentData.isSegmentStatusUpdated());
		activeSegmentView.put(VIEW_SEGMENT_SOURCE_UPDATED, activeSegmentData.isSourceContentUpdated());
		activeSegmentView.put(VIEW_SEGMENT_VERIFIED, activeSegmentData.isSegmentVerified());
	}

	/**
	 * Example: with the tag mode changed and the document in RENDERING, "rendering" is sent.
	 * Without that change, a null small-editor flag falls back to the same document check. An
	 * explicit FALSE yields "nonRendering" even when the document renders tags.
	 */
	private void processSmallEditorTagMode(Map<String, Object> activeSegmentView) {
		String tagMode = null;
		if (isDocumentTagModeChanged()) {
			if (XliffEditorRenderingMode.RENDERING == getRenderingMode()) {
				tagMode = VIEW_RENDERING_TAG_MODE;
			} else {
				tagMode = VIEW_NON_RENDERING_TAG_MODE;
			}
		} else {
			Boolean smallEditorIRenderingMode = getSmallEditorInRenderingMode();
			if (smallEditorIRenderingMode == null) {
				smallEditorIRenderingMode = XliffEditorRenderingMode.RENDERING == getRenderingMode();
			}

			if (smallEditorIRenderingMode) {
				tagMode = VIEW_RENDERING_TAG_MODE;
			} else {
				tagMode = VIEW_NON_RENDERING_TAG_MODE;
			}
		}
		activeSegmentView.put(VIEW_SMALL_EDITOR_TAG_MODE, tagMode);
	}

	/**
	 * The spellcheck result map is merged straight into the active view, so any key it shares with
	 * content or autosuggest entries replaces them.
	 */
	private void processSpellcheckData(Map<String, Object> activeSegmentView, ActiveSegmentData activeSegmentData) {
		AbstractDoAsYouTypeResult spellcheckData = activeSegmentData.getSpellcheckData();
		if (spellcheckData != null) {
			activeSegmentView.putAll(activeSegmentData.getSpellcheckData().prepareMapResults());
		}
	}

	/**
	 * Either flag triggers the section. The filter map itself is sent only when data exists, but
	 * the filter, sorter and scope lists are written either way, possibly as null values.
	 */
	private void processTableFilterData(Map<String, Object> state, TableFilterData tableFilterData) {
		if (isTableFilterDataRefreshNeeded() || isTableFilterRefreshNeeded()) {
			if (tableFilterData != null) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(VIEW_TABLE_FILTER_CASE_SENSITIVE, tableFilterData.isCaseSensitive());
				map.put(VIEW_TABLE_FILTER_CUMULATIVE, tableFilterData.isCumulative());
				map.put(VIEW_TABLE_FILTER_REGEX, tableFilterData.isRegex());
				map.put(VIEW_TABLE_FILTER_ACTIVE_FILTERS, tableFilterData.getActiveFilterIdentifiers());
				map.put(VIEW_TABLE_FILTER_ACTIVE_SCOPE, tableFilterData.getActiveScopeIdentifier());
				map.put(VIEW_TABLE_FILTER_ACTIVE_SORT, tableFilterData.getActiveSortTypeIdentifier());
				map.put(VIEW_TABLE_FILTER_ACTIVE_SEARCH_STRING, tableFilterData.getSearchString());

				state.put(VIEW_TABLE_FILTER, map);
			}
			state.put(STATE_FILTERS, convertFilterItems(getFilters()));
			state.put(STATE_SORTERS, convertFilterItems(getSorters()));
			state.put(STATE_SCOPES, convertFilterItems(getSearchScopes()));
		}
	}

	/**
	 * Column titles for id, score and status come from message lookups, while the source and
	 * target titles are the locales' display names. Both locales are dereferenced here.
	 */
	private void processTableHeader(Map<String, Object> stateMap) {
		if (isTableHeaderNamesUpdated()) {
			Map<String, Object> tableHeader = new HashMap<String, Object>();

			tableHeader.put(STATE_TABLE_HEADER_ID_TITLE, Messages.getString("SingleXliffEditorImpl.0")); //$NON-NLS-1$
			tableHeader.put(STATE_TABLE_HEADER_SOURCE_TITLE, getSourceLocale().getDisplayName());
			tableHeader.put(STATE_TABLE_HEADER_TARGET_TITLE, getTargetLocale().getDisplayName());
			tableHeader.put(STATE_TABLE_HEADER_SCORE_TITLE, Messages.getString("SingleXliffEditorImpl.1")); //$NON-NLS-1$
			tableHeader.put(STATE_TABLE_HEADER_STATUS_TITLE, Messages.getString("SingleXliffEditorImpl.11")); //$NON-NLS-1$

			stateMap.put(STATE_TABLE_HEADER, tableHeader);
		}
	}

	/**
	 * Source term hits need terminology matches. Target hits additionally need a highlighting
	 * result with target terms and typing highlight enabled. Source highlight ranges need only a
	 * highlighting result, and target ranges also need typing highlight. Example: matches present
	 * and highlighting null with highlight on typing enabled give only glossarySourceData.
	 */
	private void processTerminologyData(Map<String, Object> activeSegmentView, ActiveSegmentData activeSegmentData) {
		List<TermSuggestions> terminologyMatches = activeSegmentData.getTerminologyMatches();
		HighlightingResult highlightingResult = activeSegmentData.getGlossaryHighlightingResult();

		if (terminologyMatches != null) {
			List<Object> termHitsInSource = getGossaryDataPreparator().prepareTermHitsInSource(terminologyMatches,
					getTerminologyNameMapInternal());
			activeSegmentView.put("glossarySourceData", termHitsInSource); //$NON-NLS-1$

			if (highlightingResult != null && isTerminologyHighlightOnTypingInternal()) {
				Map<Term, List<HitPosition>> targetTerms = highlightingResult.getTargetTerms();
				if (targetTerms != null) {
					List<Object> termHitsInTarget = getGossaryDataPreparator().prepareTermHitsInTarget(targetTerms);
					activeSegmentView.put("glossaryTargetData", termHitsInTarget); //$NON-NLS-1$
				}
			}
		}

		if (highlightingResult != null) {
			List<Object> termHighlightInSource = getGossaryDataPreparator().prepareTermHighlightInSource(highlightingResult);

			activeSegmentView.put("terminologyRangeSource", termHighlightInSource); //$NON-NLS-1$

			if (isTerminologyHighlightOnTypingInternal()) {
				List<Object> termHighlightInTarget = getGossaryDataPreparator().prepareTermHighlightInTarget(highlightingResult);

				activeSegmentView.put("terminologyRangeTarget", termHighlightInTarget); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Sends each queued entry's transformed data as one list. The HashMap gives no order across
	 * segments. Nothing is written when the queue is empty.
	 */
	private void processUpdatedSegmentReviews(Map<String, Object> state) {
		Map<Integer, WuiSegmentReviewData> updatedReviewDataMap = getUpdatedSegmentReviewsInternal();
		if (!updatedReviewDataMap.isEmpty()) {
			Collection<WuiSegmentReviewData> updatedReviews = updatedReviewDataMap.values();
			List<Object> updateSegmentReviewsView = new ArrayList<Object>(updatedReviews.size());
			for (WuiSegmentReviewData reviewData : updatedReviews) {
				updateSegmentReviewsView.add(reviewData.getTransformedReviewData());
			}
			state.put(VIEW_UPDATED_REVIEW, updateSegmentReviewsView);
		}
	}

	/**
	 * Each entry carries the transformed segment and its three change flags. The flags are the
	 * merged union built by addNewAndRemoveOldUpdatedSegment.
	 */
	private void processUpdatedSegments(Map<String, Object> state) {
		Map<Integer, WuiSegmentData> updatedSegmentsMap = getUpdatedSegmentsInternal();
		if (!updatedSegmentsMap.isEmpty()) {
			Collection<WuiSegmentData> updatedSegments = updatedSegmentsMap.values();
			List<Object> updateSegmentsView = new ArrayList<Object>(updatedSegments.size());
			for (WuiSegmentData segmentData : updatedSegments) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(VIEW_SEGMENT_CONTENT, segmentData.getTransformedSegment());
				map.put(VIEW_SEGMENT_TARGET_UPDATED, segmentData.isTargetContentUpdated());
				map.put(VIEW_SEGMENT_STATUS_UPDATED, segmentData.isSegmentStatusUpdated());
				map.put(VIEW_SEGMENT_SOURCE_UPDATED, segmentData.isSourceContentUpdated());
				updateSegmentsView.add(map);
			}
			state.put(VIEW_UPDATED_SEGMENTS, updateSegmentsView);
		}
	}

	/**
	 * The prolongedData section is always present. The id and counter are added only while asking
	 * again, so the client can poll the same operation.
	 */
	private void prolongedDataProcessing(Map<String, Object> stateMap) {

		Map<String, Object> prolongedData = new HashMap<String, Object>();

		prolongedData.put(VIEW_ASK_MORE_DATA, isRequestAgainInternal());
		if (isRequestAgainInternal()) {
			prolongedData.put(VIEW_PROLONGED_OPERATION_ID, getProlongedOperationIdInternal());
			prolongedData.put(VIEW_PROLONGED_OPERATION_POLLING_COUNTER, getProlongedOperationPollingCounterInternal());
		}

		stateMap.put(VIEW_PROLONGED_DATA, prolongedData);
	}

	/**
	 * Runs only when punctuation is enabled. Source and target each add a map of twenty marks when
	 * their configuration is set. If both configurations are null, the punctuations key is left
	 * out instead of being sent empty.
	 */
	private void punctuationProcessing(Map<String, Object> stateMap) {
		if (isEnablePunctuationInternal()) {
			Map<String, Object> punctuationMarks = new HashMap<String, Object>();

			WuiPunctuationConfiguration sourcePunctuation = getSourcePunctuationConfiguration();
			if (sourcePunctuation != null) {

				Map<String, String> sourcePunctuationMarks = new HashMap<String, String>();
				sourcePunctuationMarks.put(STATE_DOUBLE_OPENING_QUOTE, sourcePunctuation.getDoubleOpeningQuote());
				sourcePunctuationMarks.put(STATE_DOUBLE_CLOSING_QUOTE, sourcePunctuation.getDoubleClosingQuote());
				sourcePunctuationMarks.put(STATE_SINGLE_OPENING_QUOTE, sourcePunctuation.getSingleOpeningQuote());
				sourcePunctuationMarks.put(STATE_SINGLE_CLOSING_QUOTE, sourcePunctuation.getSingleClosingQuote());
				sourcePunctuationMarks.put(STATE_FULL_STOP, sourcePunctuation.getFullStop());
				sourcePunctuationMarks.put(STATE_COMMA, sourcePunctuation.getComma());
				sourcePunctuationMarks.put(STATE_EXCLAMATION, sourcePunctuation.getExclamation());
				sourcePunctuationMarks.put(STATE_EXCLAMATION_WS, sourcePunctuation.getExclamationWS());
				sourcePunctuationMarks.put(STATE_QUESTION, sourcePunctuation.getQuestion());
				sourcePunctuationMarks.put(STATE_QUESTION_WS, sourcePunctuation.getQuestionWS());
				sourcePunctuationMarks.put(STATE_ELLIPSIS, sourcePunctuation.getEllipsis());
				sourcePunctuationMarks.put(STATE_COLON, sourcePunctuation.getColon());
				sourcePunctuationMarks.put(STATE_SEMICOLON, sourcePunctuation.getSemicolon());
				sourcePunctuationMarks.put(STATE_DASH, sourcePunctuation.getDash());
				sourcePunctuationMarks.put(STATE_HYPHEN, sourcePunctuation.getHyphen());
				sourcePunctuationMarks.put(STATE_SLASH, sourcePunctuation.getSlash());
				sourcePunctuationMarks.put(STATE_PERCENTAGE, sourcePunctuation.getPercentage());
				sourcePunctuationMarks.put(STATE_DOLLAR, sourcePunctuation.getDollar());
				sourcePunctuationMarks.put(STATE_HASHTAG, sourcePunctuation.getHashtag());
				sourcePunctuationMarks.put(STATE_EURO, sourcePunctuation.getEuro());

				punctuationMarks.put(SOURCE, sourcePunctuationMarks);
			}

			WuiPunctuationConfiguration targetPunctuation = getTargetPunctuationConfiguration();
			if (targetPunctuation != null) {

				Map<String, String> targetPunctuationMarks = new HashMap<String, String>();
				targetPunctuationMarks.put(STATE_DOUBLE_OPENING_QUOTE, targetPunctuation.getDoubleOpeningQuote());
				targetPunctuationMarks.put(STATE_DOUBLE_CLOSING_QUOTE, targetPunctuation.getDoubleClosingQuote());
				targetPunctuationMarks.put(STATE_SINGLE_OPENING_QUOTE, targetPunctuation.getSingleOpeningQuote());
				targetPunctuationMarks.put(STATE_SINGLE_CLOSING_QUOTE, targetPunctuation.getSingleClosingQuote());
				targetPunctuationMarks.put(STATE_FULL_STOP, targetPunctuation.getFullStop());
				targetPunctuationMarks.put(STATE_COMMA, targetPunctuation.getComma());
				targetPunctuationMarks.put(STATE_EXCLAMATION, targetPunctuation.getExclamation());
				targetPunctuationMarks.put(STATE_EXCLAMATION_WS, targetPunctuation.getExclamationWS());
				targetPunctuationMarks.put(STATE_QUESTION, targetPunctuation.getQuestion());
				targetPunctuationMarks.put(STATE_QUESTION_WS, targetPunctuation.getQuestionWS());
				targetPunctuationMarks.put(STATE_ELLIPSIS, targetPunctuation.getEllipsis());
				targetPunctuationMarks.put(STATE_COLON, targetPunctuation.getColon());
				targetPunctuationMarks.put(STATE_SEMICOLON, targetPunctuation.getSemicolon());
				targetPunctuationMarks.put(STATE_DASH, targetPunctuation.getDash());
				targetPunctuationMarks.put(STATE_HYPHEN, targetPunctuation.getHyphen());
				targetPunctuationMarks.put(STATE_SLASH, targetPunctuation.getSlash());
				targetPunctuationMarks.put(STATE_PERCENTAGE, targetPunctuation.getPercentage());
				targetPunctuationMarks.put(STATE_DOLLAR, targetPunctuation.getDollar());
				targetPunctuationMarks.put(STATE_HASHTAG, targetPunctuation.getHashtag());
				targetPunctuationMarks.put(STATE_EURO, targetPunctuation.getEuro());

				punctuationMarks.put(TARGET, targetPunctuationMarks);
			}

			if (!punctuationMarks.isEmpty()) {
				stateMap.put(PUNCTUATIONS, punctuationMarks);
			}
		}
	}

	private void setActivateTabInternal(boolean activateTab) {
		_activateTab = activateTab;
	}

	private void setActiveSegmentData(ActiveSegmentData activeSegmentData) {
		_activeSegmentData = activeSegmentData;
	}

	private void setActiveSegmentOrdinal(int activeSegmentOrdinal) {
		_activeSegmentOrdinal = activeSegmentOrdinal;
	}

	private void setCnrRefreshNeeded(boolean cnrRefreshNeeded) {
		_cnrRefreshNeeded = cnrRefreshNeeded;
	}

	private void setColdStartInternal(boolean coldStart) {
		_coldStart = coldStart;
	}

	private void setDocumentTagModeChanged(boolean documentTagModeChanged) {
		_documentTagModeChanged = documentTagModeChanged;
	}

	private void setGossaryDataPreparator(GlossaryDataPreparator gossaryDataPreparator) {
		_gossaryDataPreparator = gossaryDataPreparator;
	}

	private void setId(String id) {
		_id = id;
	}

	private void setIgnoreCursorPositionInternal(boolean ignoreCursorPosition) {
		_ignoreCursorPosition = ignoreCursorPosition;
	}

	private void setIgnoreFindReplaceMarkInternal(boolean ignoreFindReplaceMark) {
		_ignoreFindReplaceMark = ignoreFindReplaceMark;
	}

	private void setLayoutTypeInternal(String editorLayout) {
		_editorLayout = editorLayout;

	}

	private void setMsOfficeSpellAsYouTypeInternal(boolean msOfficeSpellAsYouType) {
		_msOfficeSpellAsYouType = msOfficeSpellAsYouType;
	}

	private void setMsOfficeSpellcheckEnabledInternal(boolean msOfficeSpellcheckEnabled) {
		_msOfficeSpellcheckEnabled = msOfficeSpellcheckEnabled;
	}

	private void setNumberOfSegmentsInternal(int numberOfSegments) {
		_numberOfSegments = numberOfSegments;
	}

	private void setPlaceableRepresentationInternal(String placeableRepresentation) {
		_placeableRepresentation = placeableRepresentation;
	}

	private void setProlongedOperationIdInternal(String prolongedOperationId) {
		_prolongedOperationId = prolongedOperationId;
	}

	private void setProlongedOperationPollingCounterInternal(int prolongedOperationPollingCounter) {
		_prolongedOperationPollingCounter = prolongedOperationPollingCounter;
	}

	private void setQueryManagerSyncIntervalInternal(Long qmSyncInterval) {
		_queryManagerSyncInterval = qmSyncInterval;
	}

	private void setQueryManagerUrlInternal(String qmUrl) {
		_queryManagerUrl = qmUrl;
	}

	private void setRefreshNeededInternal(boolean refreshNeeded) {
		_refreshNeeded = refreshNeeded;
	}

	private void setRefreshNeededSegmentsRangesInternal(List<WuiSegmentsRange> refreshNeededSegmentsRanges) {
		_refreshNeededSegmentsRanges = refreshNeededSegmentsRanges;
	}

	private void setRequestAgainInternal(boolean requestAgain) {
		_requestAgain = requestAgain;
	}

	private void setScoreColumnPositionInternal(String scoreColumnPosition) {
		_scoreColumnPosition = scoreColumnPosition;
	}

	private void setSegmentToCloseInternal(int segmentToClose) {
		_segmentToClose = segmentToClose;
	}

	private void setSegmentToScrollInternal(int segmentToScroll) {
		_segmentToScroll = segmentToScroll;
	}

	private void setShowFindReplaceData(boolean showFindReplaceData) {
		_showFindReplaceData = showFindReplaceData;
	}

	private void setSourcePunctuationConfigurationInternal(WuiPunctuationConfiguration punctuationConfiguration) {
		_sourcePunctuationConfiguration = punctuationConfiguration;
	}

	private void setSpellAsYouTypeInternal(boolean spellAsYouType) {
		_spellAsYouType = spellAsYouType;
	}

	private void setSpellcheckEnabledInternal(boolean spellcheckEnabled) {
		_spellcheckEnabled = spellcheckEnabled;
	}

	private void setTableFilterDataInternal(TableFilterData tableFilterData) {
		_tableFilterData = tableFilterData;
	}

	private void setTableFilterDataRefreshNeeded(boolean tableFilterDataRefreshNeeded) {
		_tableFilterDataRefreshNeeded = tableFilterDataRefreshNeeded;
	}

	private void setTableFilterRefreshNeeded(boolean tableFilterRefreshNeeded) {
		_tableFilterRefreshNeeded = tableFilterRefreshNeeded;
	}

	private void setTableHeaderNamesUpdated(boolean tableHeaderNamesUpdated) {
		_tableHeaderNamesUpdated = tableHeaderNamesUpdated;
	}

	private void setTargetPunctuationConfigurationInternal(WuiPunctuationConfiguration punctuationConfiguration) {
		_targetPunctuationConfiguration = punctuationConfiguration;
	}

	private void setTerminologyHighlightOnTypingInternal(boolean terminologyHighlightOnTyping) {
		_terminologyHighlightOnTyping = terminologyHighlightOnTyping;
	}

	private void setTerminologyNameMapInternal(Map<String, String> terminologyNameMap) {
		_terminologyNameMap = terminologyNameMap;
	}

	/**
	 * Fixed scalar entries come first and are sent every time, including the -1 sentinels. The
	 * process steps then add sections by flag. Most steps write distinct keys; the file name
	 * appears at top level only through coldStartProcessing. No flag is reset here, so building
	 * the state twice without postProcessReading gives the same sections twice.
	 */
	@Override
	protected WuiStateImpl createState() {
		Map<String, Object> stateMap = new HashMap<String, Object>();

		stateMap.put(STATE_DOC_ID, getDocId());

		stateMap.put(STATE_ACTIVE_SEGMENT_ID, getActiveSegmentOrdinal());
		stateMap.put(STATE_SEGMENT_TO_SCROLL, getSegmentToScrollInternal());
		stateMap.put(STATE_REFRESH, isRefreshNeededInternal());
		stateMap.put(STATE_SEGMENT_TO_CLOSE, getSegmentToCloseInternal());
		stateMap.put(STATE_FILTERED_SEGMENTS, getFilteredSegmentCount());
		stateMap.put(STATE_ACTIVATE_TAB, isActivateTabInternal());
		stateMap.put(MAXIMAL_DISPLAY_ORDINAL, getNumberOfSegmentsInternal());
		stateMap.put(ENABLE_FORMATING_ACTIONS, isEnableFormattingActions());
		stateMap.put(HIDE_FORMATING_ACTIONS, isHideFormattingActions());

		processLocaleCodes(stateMap);
		processDocumentsInfo(stateMap);
		processInitialCommentsAndRatings(stateMap);
		processActiveSegmentData(stateMap);
		processUpdatedSegments(stateMap);
		processRefreshNeededSegmentsRanges(stateMap);
		processTableFilterData(stateMap, getTableFilterDataIntenal());
		coldStartProcessing(stateMap);
		preferencesProcessing(stateMap);
		punctuationProcessing(stateMap);
		prolongedDataProcessing(stateMap);
		processTableHeader(stateMap);
		processUpdatedSegmentReviews(stateMap);
		processQmData(stateMap);

		return new WuiStateImpl(getElementName(), stateMap);
	}

	/**
	 * @return the _gossaryDataPreparator
	 */
	protected GlossaryDataPreparator getGossaryDataPreparator() {
		return _gossaryDataPreparator;
	}

	@Override
	protected boolean postProcessReading() {
		if (isCnrRefreshNeeded()) {
			setCnrRefreshNeeded(false);
		}

		if (isIgnoreCursorPosition()) {
			setIgnoreCursorPositionInternal(false);
		}

		if (isIgnoreFindReplaceMark()) {
			setIgnoreFindReplaceMarkInternal(false);
		}

		if (isRefreshNeededInternal()) {
			setRefreshNeededInternal(false);
		}

		if (isColdStartInternal()) {
			setColdStartInternal(false);
		}

		// Clears the font modified mark only while the group is valid, which also covers a pending
		// refresh. The refresh flag is already reset above at this point, so only the group's own
		// validity counts.
		if (getFontHolder().isValidState()) {
			getFontHolder().setModified(false);
		}

		if (getDocumentsInfo() != null) {
			setDocumentsInfo(null);
		}

		// The active segment stays open, but its change flags are turned off so they are reported
		// in only one state.
		if (getActiveSegmentDataInternal() != null) {
			if (getActiveSegmentDataInternal().isSegmentStatusUpdated()) {
				getActiveSegmentDataInternal().setSegmentStatusUpdated(false);
			}

			if (getActiveSegmentDataInternal().isSourceContentUpdated()) {
				getActiveSegmentDataInternal().setSourceContentUpdated(false);
			}

			if (getActiveSegmentDataInternal().isTargetContentUpdated()) {
				getActiveSegmentDataInternal().setTargetContentUpdated(false);
			}
		}

		if (getUpdatedSegmentsInternal().size() > 0) {
			getUpdatedSegmentsInternal().clear();
		}

		if (getUpdatedSegmentReviewsInternal().size() > 0) {
			getUpdatedSegmentReviewsInternal().clear();
		}

		if (CollectionUtils.isNotEmpty(getRefreshNeededSegmentsRangesInternal())) {
			getRefreshNeededSegmentsRangesInternal().clear();
		}

		if (getSegmentToCloseInternal() != -1) {
			setSegmentToCloseInternal(-1);
		}

		if (isTableFilterDataRefreshNeeded()) {
			setTableFilterDataRefreshNeeded(false);
		}

		if (isTableFilterRefreshNeeded()) {
			setTableFilterRefreshNeeded(false);
		}

		// Goes through setNewTab, which raises the table-filter flag again right after it was
		// cleared above. Example: a new-tab cycle is followed by one more state carrying the
		// filter section.
		if (isNewTab()) {
			setNewTab(false);
		}

		if (isActivateTabInternal()) {
			setActivateTabInternal(false);
		}

		if (isDocumentTagModeChanged()) {
			setDocumentTagModeChanged(false);
		}

		// The operation id and counter are reset together with the flag, so a later
		// setRequestAgain with the same id is seen as a change.
		if (isRequestAgainInternal()) {
			setRequestAgainInternal(false);
			setProlongedOperationIdInternal(null);
			setProlongedOperationPollingCounterInternal(0);
		}
		if (getSegmentToScrollInternal() != -1) {
			setSegmentToScrollInternal(-1);
		}

		if (isTableHeaderNamesUpdated()) {
			setTableHeaderNamesUpdated(false);
		}

		return true;
	}
}
