/*
 * Applies a filter, search and sort request to the segment table of one open XLIFF document, then
 * refreshes the toolbar, editor table, status bar and notes to match. checkParameter validates the
 * request. longProcess then records a filter command, remembers the active segment by its document
 * ordinal, rebuilds the index result on the document holder, recomputes or drops the filtered
 * statistics, clears the active segment and hands off to wuiProcessing. The document holder is the
 * shared state: later steps read the index result, notes result and statistics that earlier steps
 * stored on it, so that order must be kept. A reset request runs the index with no filters, no
 * sorter and no previous result, and switches the filtered display state off.
 */
package org.brarimex.editor.xliff.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.index.services.IndexFilter;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.index.services.IndexSorter;
import org.brarimex.editor.index.services.NotesElementSearchResult;
import org.brarimex.editor.index.services.PlainIndex;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ActionButtonEditorEnum;
import org.brarimex.editor.wui.elements.ActionButtonStates;
import org.brarimex.editor.wui.elements.CustomAttributeTable;
import org.brarimex.editor.wui.elements.CustomAttributeType;
import org.brarimex.editor.wui.elements.EditorToolbar;
import org.brarimex.editor.wui.elements.FindReplaceElement;
import org.brarimex.editor.wui.elements.NotesTable;
import org.brarimex.editor.wui.elements.SingleCustomAttributeTable;
import org.brarimex.editor.wui.elements.SingleEditorToolbar;
import org.brarimex.editor.wui.elements.SingleNotesTable;
import org.brarimex.editor.wui.elements.SingleStatusBar;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.StatusBar;
import org.brarimex.editor.wui.elements.TableFilterData;
import org.brarimex.editor.wui.elements.TmLookupTable;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.wui.elements.XliffFileHeader;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.xliff.actions.TableFilterInitializator;
import org.brarimex.editor.xliff.command.CommandManagerExecutor;
import org.brarimex.editor.xliff.commons.actions.AbstractXliffAction;
import org.brarimex.editor.xliff.commons.filter.IndexFilterHolder;
import org.brarimex.editor.xliff.commons.filter.IndexSearchScopeHolder;
import org.brarimex.editor.xliff.commons.filter.IndexSorterHolder;
import org.brarimex.editor.xliff.commons.filter.TableFilterConfiguration;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.notes.NotesStrategy;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorException;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action run with an ApplyTableFilterActionParameter. Its three services arrive through the add
 * methods and are read through synchronized getters, so each read sees the latest binding.
 */
public class ApplyTableFilterAction extends AbstractXliffAction {

  private static final Logger LOG = LoggerFactory
      .getLogger(ApplyTableFilterAction.class);

  /**
   * Used both when docId is null and when it is empty, because the check goes through
   * StringUtils.isEmpty.
   */
  protected static final String DOC_ID_PARAMETER_IS_NULL = "docId parameter is null";

  protected static final String FILTER_IDENTIFIERS_PARAMETER_IS_NULL = "filterIdentifiers parameter is null";

  /**
   * Localized text placed first in the message of the invalid-regex exception, which is the only
   * exception here built with true as its second argument.
   */
  protected static final String INVALID_REGULAR_EXPRESSION_VIEWABLE = Messages
      .getString("ApplyTableFilterAction.0");

  /**
   * Holds the command context's undo and redo levels and records the filter command; set to null
   * only by removeCommandManagerExecutor.
   */
  private CommandManagerExecutor _commandManagerExecutor;

  private SegmentPreparatorService _segmentPreparatorService;

  private TranslationStatisticsService _translationStatisticsService;

  @Override
  public Class<?> getParameterClass() {
    return ApplyTableFilterActionParameter.class;
  }

  /**
   * Builds statistics over only the segments left in the holder's current index result, so it must
   * run after updateIndexResults has stored the new result.
   */
  private TranslationStatistics calculateFilteredSegmentsTranslationStatistics(
      XliffDocumentHolderExtended documentHolder) {
    List<XliffSegment> filteredSegments = provideFilteredSegments(
        documentHolder.getDocument(), documentHolder.getIndexResults());
    return getTranslationStatisticsService()
        .calculateFilteredTranslationStatistcs(filteredSegments);
  }

  private synchronized CommandManagerExecutor getCommandManagerExecutor() {
    return _commandManagerExecutor;
  }

  private SegmentFiltersProjectConfigurationItem getSegmentFiltersItem(
      MlProject mlProject) {
    return mlProject
        .getProjectConfigurationItem(SegmentFiltersProjectConfigurationItem.class);
  }

  private synchronized SegmentPreparatorService getSegmentPreparatorService() {
    return _segmentPreparatorService;
  }

  /**
   * Collects the segments in table order. The code treats segments as mapping a row (index
   * ordinal) to a document ordinal, and inverted as mapping back. Example: segments=[4,7] with
   * inverted[4]=0 and inverted[7]=1; for i=1, tableOrdinals[1]=7, inverted[7]=1, segments[1]=7, so
   * document segment 7 is added. The loop stops at segmentCount rather than at the array length.
   */
  private List<XliffSegment> provideFilteredSegments(Bilingment bilingment,
      IndexResult indexResult) {
    List<XliffSegment> segments = new ArrayList<XliffSegment>();
    int[] tableOrdinals = indexResult.segments;
    for (int i = 0; i < indexResult.segmentCount; i++) {
      int indexOrdinal = indexResult.inverted[(tableOrdinals[i])];
      int docOrdinal = indexResult.segments[indexOrdinal];
      XliffSegment segment = bilingment.getSegment(docOrdinal);

      segments.add(segment);
    }
    return segments;
  }

  private synchronized TranslationStatisticsService getTranslationStatisticsService() {
    return _translationStatisticsService;
  }

  /**
   * Returns a fresh config that only carries the project's hide-MT-score flag from the shared data
   * item, rebuilt on every call.
   */
  private SegmentFiltersProjectConfig prepareFilterConfiguration(
      MlProject mlProject) {
    MlSharedDataConfigurationItem mlSharedItem = mlProject
        .getProjectConfigurationItem(MlSharedDataConfigurationItem.class);

    SegmentFiltersProjectConfig config = new SegmentFiltersProjectConfig();
    config.setHideMtScore(mlSharedItem.isHideMtScore());

    return config;
  }

  /**
   * Two button properties are set here: the Enabled flag and the enable-when-active-segment flag.
   * Only a non-reset request forces Enabled to false. The second flag is true on reset or when no
   * filter identifiers were sent.
   */
  private void prepareSplitMergeButtons(
      ApplyTableFilterActionParameter parameter,
      SingleEditorToolbar singleEditorToolbar) {
    if (!parameter.isReset()) {
      ActionButtonStates.Enabled enableSplitMergeButton = ActionButtonStates.ENABLED_FALSE;
      singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.SPLIT,
          enableSplitMergeButton);
      singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.MERGE,
          enableSplitMergeButton);
    }
    // Only the identifier array counts here, so a request that has just a search string and no
    // identifiers still yields the TRUE state.
    boolean noFilterApplied = parameter.getFilterIdentifiers().length == 0;
    ActionButtonStates.EnableWhenActiveSegment enableSplitMergeButtonWhenActiveSegment = (parameter
        .isReset() || noFilterApplied) ? ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_TRUE
            : ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE;
    singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.SPLIT,
        enableSplitMergeButtonWhenActiveSegment);
    singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.MERGE,
        enableSplitMergeButtonWhenActiveSegment);
  }

  /**
   * A reset restores the default filter options in the editor. Any other request passes null to
   * setTableFilterData.
   */
  private TableFilterData prepareTableFilterData(
      ApplyTableFilterActionParameter parameter) {
    TableFilterData filterData;
    if (parameter.isReset()) {
      filterData = TableFilterInitializator.getDefaultOptions();
    } else {
      filterData = null;
    }
    return filterData;
  }

  /**
   * Each button is enabled only when its level count is non-zero. Example: undo 3 and redo 0 give
   * UNDO enabled and REDO disabled. longProcess records the filter command before this runs, so
   * the counts are read after that step.
   */
  private void prepareUndoRedoButtons(
      XliffDocumentHolderExtended documentHolder,
      SingleEditorToolbar singleEditorToolbar) {
    int undoLevels = getCommandManagerExecutor()
        .getUndoLevels(documentHolder.getCommandManagerContext());
    int redoLevels = getCommandManagerExecutor()
        .getRedoLevels(documentHolder.getCommandManagerContext());
    ActionButtonStates.Enabled enableUndoButton = (undoLevels != 0) ? ActionButtonStates.ENABLED_TRUE
        : ActionButtonStates.ENABLED_FALSE;
    ActionButtonStates.Enabled enableRedoButton = (redoLevels != 0) ? ActionButtonStates.ENABLED_TRUE
        : ActionButtonStates.ENABLED_FALSE;

    singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.UNDO,
        enableUndoButton);
    singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.REDO,
        enableRedoButton);
  }

  /**
   * Builds the filter list passed to the index. Identifiers that are unknown, and a search whose
   * scope is unknown, are logged and skipped rather than failing the action. The list may
   * therefore be empty.
   */
  private List<IndexFilter> provideFilters(
      ApplyTableFilterActionParameter parameter,
      XliffDocumentHolderExtended documentHolder) {
    TableFilterConfiguration tableFilterConfiguration = documentHolder
        .getTableFilterConfiguration();

    // The extra slot leaves room for the optional search filter, which is appended after all
    // identifier filters.
    List<IndexFilter> filters = new ArrayList<IndexFilter>(
        parameter.getFilterIdentifiers().length + 1);

    IndexFilter searchFilter = null;
    // The scope is looked up only when a search string is present. With an empty search string,
    // the scope identifier is ignored.
    if (StringUtils.isNotEmpty(parameter.getSearchString())) {
      IndexSearchScopeHolder scopeHolder = tableFilterConfiguration
          .getScopeHolders().get(parameter.getScopeIdentifier());
      if (scopeHolder == null) {
        LOG.error("Bad scope identifier {}", parameter.getScopeIdentifier());
      } else {
        searchFilter = providerSearchFilter(parameter, scopeHolder);
      }

    }

    Map<String, IndexFilterHolder> filterHolders = tableFilterConfiguration
        .getFilterHolders();
    for (String identifier : parameter.getFilterIdentifiers()) {
      IndexFilterHolder filterHolder = filterHolders.get(identifier);
      if (filterHolder != null) {
        filters.add(filterHolder.getFilter());
      } else {
        LOG.error("Unknow filter identifier: {}", identifier);
      }
    }

    if (searchFilter != null) {
      filters.add(searchFilter);
    }

    return filters;
  }

  /**
   * In cumulative mode the current result is handed to the index as the previous result. Otherwise
   * null is passed.
   */
  private IndexResult providePreviousResults(
      ApplyTableFilterActionParameter parameter,
      XliffDocumentHolderExtended documentHolder) {
    return (parameter.isCumulative()) ? documentHolder.getIndexResults() : null;
  }

  /**
   * Wraps the scope and the request's regex, case and text settings in a new SearchFilter.
   */
  private IndexFilter providerSearchFilter(
      ApplyTableFilterActionParameter parameter,
      IndexSearchScopeHolder scopeHolder) {
    return new SearchFilter(scopeHolder.getScope(), parameter.isRegex(),
        parameter.isCaseSensitive(), parameter.getSearchString());
  }

  /**
   * Returns null when the sort identifier is unknown, and that null reaches getSegments as the
   * sorter.
   */
  private IndexSorter provideSorter(ApplyTableFilterActionParameter parameter,
      XliffDocumentHolderExtended documentHolder) {
    TableFilterConfiguration tableFilterConfiguration = documentHolder
        .getTableFilterConfiguration();
    String sortIdentifier = parameter.getSortTypeIdentifier();
    IndexSorterHolder sorterHolder = tableFilterConfiguration
        .getSorterHolders().get(sortIdentifier);
    IndexSorter sorter = null;
    if (sorterHolder == null) {
      LOG.error("Unknow sorter identifier {}", sortIdentifier);
    } else {
      sorter = sorterHolder.getSorter();
    }
    return sorter;
  }

  private synchronized void setCommandManagerExecutor(
      CommandManagerExecutor commandManagerExecutor) {
    _commandManagerExecutor = commandManagerExecutor;
  }

  private synchronized void setSegmentPreparatorService(
      SegmentPreparatorService segmentPreparatorService) {
    _segmentPreparatorService = segmentPreparatorService;
  }

  private synchronized void setTranslationStatisticsService(
      TranslationStatisticsService translationStatisticsService) {
    _translationStatisticsService = translationStatisticsService;
  }

  /**
   * On reset, previous, filters and sorter all stay null. The index is still rebuilt with the
   * project filter item and config, so the table returns to its unfiltered state.
   */
  private void updateIndexResults(XliffDocumentHolderExtended documentHolder,
      ApplyTableFilterActionParameter parameter) {
    IndexResult previous = null;
    List<IndexFilter> filters = null;
    IndexSorter sorter = null;

    if (!parameter.isReset()) {
      previous = providePreviousResults(parameter, documentHolder);
      filters = provideFilters(parameter, documentHolder);
      sorter = provideSorter(parameter, documentHolder);
    }

    PlainIndex plainIndex = documentHolder.getPlainIndex();
    MlProject mlProject = documentHolder.getBlProject().getMlProject();
    SegmentFiltersProjectConfigurationItem segmentFiltersItem = getSegmentFiltersItem(
        mlProject);
    SegmentFiltersProjectConfig filterConfig = prepareFilterConfiguration(
        mlProject);

    IndexResult tableViewResult = plainIndex.getSegments(filters, sorter,
        previous, segmentFiltersItem, filterConfig);

    // The notes search is scoped to the new table result, so it must run after getSegments.
    NotesElementSearchResult notesIndexResult = plainIndex
        .getSegmentElements(new NoteElementsFilter(), tableViewResult);

    // Both results are stored on the holder, where the statistics step, wuiProcessing and
    // updateNotesTable read them.
    documentHolder.setIndexResults(tableViewResult);
    documentHolder.setNotesIndexResult(notesIndexResult);

  }

  /**
   * Does nothing when no notes result was stored. Otherwise it re-initializes the notes strategy
   * with the active notes table and toolbar sub-elements.
   */
  private void updateNotesTable(XliffDocumentHolderExtended documentHolder) {
    if (documentHolder.getNotesIndexResult() != null) {
      SingleNotesTable singleNotesTable = getWuiElementHolder()
          .getElement(NotesTable.class).getActiveSubElement();
      SingleEditorToolbar singleEditorToolbar = getWuiElementHolder()
          .getElement(EditorToolbar.class).getActiveSubElement();
      NotesStrategy notesStrategy = documentHolder
          .getFeatureStrategy(NotesStrategy.class);
      notesStrategy.initialize(singleNotesTable, singleEditorToolbar,
          documentHolder);
    }
  }

  /**
   * Sets the undo/redo and split/merge buttons first, then calls createState once for the whole
   * toolbar so the state includes all four buttons.
   */
  private void updateSingleEditorToolbar(
      XliffDocumentHolderExtended documentHolder,
      ApplyTableFilterActionParameter parameter) {
    EditorToolbar toolbar = getWuiElementHolder()
        .getElement(EditorToolbar.class);
    SingleEditorToolbar singleEditorToolbar = toolbar
        .getActiveSubElement();

    prepareUndoRedoButtons(documentHolder, singleEditorToolbar);
    prepareSplitMergeButtons(parameter, singleEditorToolbar);

    createState(toolbar);
  }

  /**
   * Re-opens the segment that was active before filtering if it is still in the new result. If it
   * was filtered out, the editor and header are cleared instead. With -1 as the previous ordinal,
   * nothing is changed.
   */
  private void wuiActivateSegment(XliffDocumentHolderExtended documentHolder,
      IndexResult indexResult, int previouslyActiveDocumentOrdinal)
          throws SegmentPreparatorException {
    CustomAttributeTable customAttributesTable = getWuiElementHolder()
        .getElement(CustomAttributeTable.class);
    SingleCustomAttributeTable singleCustomAttributes = customAttributesTable
        .getActiveSubElement();
    Bilingment document = documentHolder.getDocument();

    if (previouslyActiveDocumentOrdinal != -1) {
      // This is the previously active segment's row in the new result. Example: old
      // segments=[2,5,9] with the active row 1 gives document ordinal 5. If the new inverted[5] is
      // 0, row 0 is prepared; if it is -1, the segment is closed.
      int activeIndexOrdinal = indexResult.inverted[previouslyActiveDocumentOrdinal];

      if (activeIndexOrdinal != -1) {
        SegmentPreparatorConfig config = new SegmentPreparatorConfig();
        config.setXliffHolder(documentHolder);

        XliffSegment segment = document
            .getSegment(previouslyActiveDocumentOrdinal);
        // Pairs the document ordinal with the new row ordinal, since the old row number no longer
        // holds after filtering.
        DocumentSegmentHolder documentSegmentHolder = new DocumentSegmentHolder(
            segment, previouslyActiveDocumentOrdinal, activeIndexOrdinal,
            documentHolder.getFilename());
        config.setDocumentSegmentHolder(documentSegmentHolder);

        getSegmentPreparatorService().prepareSegment(config);
      } else {
        // The segment no longer appears in the table, so the editor is given no active segment and
        // the toolbar is notified that the segment closed.
        SingleXliffEditor singleXliffEditor = getWuiElementHolder()
            .getElement(XliffEditor.class).getActiveSubElement();
        SingleEditorToolbar singleEditorToolbar = getWuiElementHolder()
            .getElement(EditorToolbar.class).getActiveSubElement();
        singleXliffEditor.setActiveSegment(-1, null);
        singleEditorToolbar.segmentClosedNotification();
        // For documents with subdocuments, the header title and tooltip go back to the holder's
        // document id and filename.
        if (document.containsSubdocuments()) {
          XliffFileHeader xliffFileHeader = getWuiElementHolder()
              .getElement(XliffFileHeader.class);
          xliffFileHeader.setHeaderTitle(documentHolder.getDocId(),
              documentHolder.getFilename());
          xliffFileHeader.setHeaderTooltip(documentHolder.getDocId(),
              documentHolder.getFilename());
        }
        singleCustomAttributes.setCustomAttributes(
            CustomAttributeType.PARAGRAPH, Collections.<String, String> emptyMap());
      }
    }
  }

  /**
   * Pushes the new index result and statistics to the UI. It expects longProcess to have already
   * stored the result, initialized or removed the statistics, and reset the active segment.
   */
  private void wuiProcessing(ApplyTableFilterActionParameter parameter,
      int previouslyActiveDocumentOrdinal,
      XliffDocumentHolderExtended documentHolder) {
    IndexResult tableViewResult = documentHolder.getIndexResults();

    updateSingleEditorToolbar(documentHolder, parameter);

    SingleXliffEditor singleXliffEditor = getWuiElementHolder()
        .getElement(XliffEditor.class).getActiveSubElement();
    TableFilterData filterData = prepareTableFilterData(parameter);
    singleXliffEditor.setTableFilterData(filterData);
    singleXliffEditor.setFilteredSegmentCount(tableViewResult.segmentCount);
    singleXliffEditor.requestColdStart(true);
    singleXliffEditor.setTableFiltered(!parameter.isReset());
    // Merged-files decoration is shown only on reset and only when the document contains
    // subdocuments. Any filtered view turns it off.
    singleXliffEditor.setMergedFilesDecoration(
        (parameter.isReset() && documentHolder.getDocument()
            .containsSubdocuments()));

    // Invalidates the document's prolonged operations before the segment is re-prepared below.
    getSegmentPreparatorService().invalidateProlongedOperations(
        parameter.getDocId());

    wuiActivateSegment(documentHolder, tableViewResult,
        previouslyActiveDocumentOrdinal);

    TranslationStatistics filteredTranslationStatistics = documentHolder
        .getTranslationStatisticsUpdater()
        .getFilteredTranslationStatistics();

    SingleStatusBar singleStatusBar = getWuiElementHolder()
        .getElement(StatusBar.class).getActiveSubElement();
    // Filtered counts are shown only for a non-reset request whose statistics were initialized. A
    // reset, or missing statistics, just marks the status bar unfiltered.
    if (!parameter.isReset() && filteredTranslationStatistics != null) {
      singleStatusBar.setTableFiltered(true);
      singleStatusBar.setFilteredWordsCount(
          filteredTranslationStatistics.getTotalWordsCount());
      singleStatusBar.setFilteredSegmentsCount(
          filteredTranslationStatistics.getTotalSegmentsCount());
      singleStatusBar.setFilteredTranslatedWords(
          filteredTranslationStatistics.getTranslatedWordsCount());
      singleStatusBar.setFilteredReviewedWords(
          filteredTranslationStatistics.getReviewedWordsCount());
      singleStatusBar.setFilteredSignedOffWords(
          filteredTranslationStatistics.getSignedOffWordsCount());
    } else {
      singleStatusBar.setTableFiltered(false);
    }
    // The list returned by getElements is the one edited below and then passed to createStates.
    List<WuiElement> editorElements = getWuiElementHolder()
        .getElements(documentHolder.getWuiElementGroup().getEditorElements());
    if (previouslyActiveDocumentOrdinal == -1) {
      // without a previously active segment the TM lookup table gets no state
      for (int i = 0; i < editorElements.size(); i++) {
        if (editorElements.get(i) instanceof TmLookupTable) {
          // Only the first TmLookupTable found is removed; the loop stops there.
          editorElements.remove(i);
          break;
        }
      }
    }
    updateNotesTable(documentHolder);
    createStates(editorElements);
    createState(singleStatusBar);
  }

  /**
   * Binding hooks: each add method stores the given service through its synchronized setter and
   * replaces any earlier one.
   */
  protected void addCommandManagerExecutor(CommandManagerExecutor service) {
    setCommandManagerExecutor(service);
  }

  protected void addSegmentPreparatorService(SegmentPreparatorService service) {
    setSegmentPreparatorService(service);
  }

  protected void addTranslationStatisticsService(
      TranslationStatisticsService translationStatisticsService) {
    setTranslationStatisticsService(translationStatisticsService);
  }

  /**
   * Rejects a missing docId or a null identifier array, and an unparsable regex. The sort-only
   * conflict and the regex-with-case-sensitivity combination are only logged and do not stop the
   * action.
   */
  @Override
  protected void checkParameter(Object parameter) throws ActionServiceException {
    ApplyTableFilterActionParameter param = (ApplyTableFilterActionParameter) parameter;
    if (StringUtils.isEmpty(param.getDocId())) {
      throw new ActionServiceException(DOC_ID_PARAMETER_IS_NULL, false);
    }
    if (param.getFilterIdentifiers() == null) {
      throw new ActionServiceException(FILTER_IDENTIFIERS_PARAMETER_IS_NULL, false);
    }
    int filterIdentifierLength = param.getFilterIdentifiers().length;
    if ((param.isSortOnly()) && (StringUtils.isNotEmpty(param.getSearchString())
        || filterIdentifierLength > 0
        || StringUtils.isNotEmpty(param.getScopeIdentifier()))) {
      LOG.warn("Sorting only, ignoring search parameters");
    }
    boolean regex = param.isRegex();
    if ((regex) && (param.isCaseSensitive())) {
      LOG.warn("Both regex and case sensitivity paramter set, choosing regex");
    }
    // The regex is compiled only for a non-reset request with regex set and a non-empty search
    // string, so the pattern error surfaces here rather than during filtering.
    if ((!param.isReset()) && (regex)
        && (StringUtils.isNotEmpty(param.getSearchString()))) {
      try {
        Pattern.compile(param.getSearchString());
      } catch (PatternSyntaxException e) {
        // The message is the localized text, a <br/> separator and the pattern's own error
        // description.
        throw new ActionServiceException(String.format("%s%s%s", INVALID_REGULAR_EXPRESSION_VIEWABLE,
            "<br/>", e.getDescription()), true);
      }
    }
  }

  /**
   * The order matters. The active row must be turned into a document ordinal before
   * updateIndexResults replaces the result it indexes into. Statistics depend on the new result.
   * The active segment is reset before wuiProcessing so that it can re-open the segment.
   */
  @Override
  protected void longProcess(ProgressActionData progressActionData)
      throws ActionServiceException {
    ApplyTableFilterActionParameter parameter = (ApplyTableFilterActionParameter) progressActionData
        .getActionParam();
    XliffDocumentHolderExtended documentHolder = getXliffRegistry()
        .getDocument(parameter.getDocId());
    // An unknown docId ends the action before any command is recorded or state is changed.
    if (documentHolder == null) {
      throw new ActionServiceException("Bad docId");
    }

    getCommandManagerExecutor().executedCommand(new UCommandFilter(),
        documentHolder.getCommandManagerContext());

    // This is a row ordinal in the current, pre-filter index result, with -1 when no segment is
    // active.
    int activeSegmentOrdinal = documentHolder.getActiveSegmentInfo()
        .getActiveIndexOrdinal();
    int previouslyActiveDocumentOrdinal;

    if (activeSegmentOrdinal != -1) {
      IndexResult tableIndexResult = documentHolder.getIndexResults();
      // It is read from the old result on purpose, because that row number is meaningless once the
      // new result is stored.
      previouslyActiveDocumentOrdinal = tableIndexResult.segments[activeSegmentOrdinal];
    } else {
      previouslyActiveDocumentOrdinal = -1;
    }

    FindReplaceElement findReplaceElement = getWuiElementHolder()
        .getElement(FindReplaceElement.class);
    // The find/replace data gets the old row ordinal, and only while that dialog is open.
    if (findReplaceElement.isDialogOpened()) {
      documentHolder.setFindReplaceData(activeSegmentOrdinal);
    }

    updateIndexResults(documentHolder, parameter);

    // A filtered request computes statistics over the new result. A reset removes them, which
    // makes wuiProcessing show the status bar as unfiltered.
    if (!parameter.isReset()) {
      TranslationStatistics filteredTranslationStatistics = calculateFilteredSegmentsTranslationStatistics(
          documentHolder);
      documentHolder.getTranslationStatisticsUpdater()
          .initializeFilteredTranslationStatistics(
              filteredTranslationStatistics);
    } else {
      documentHolder.getTranslationStatisticsUpdater()
          .removeFilteredTranslationStatistics();
    }

    documentHolder.setCurrentSegmentDataToDefault();

    // the active segment is cleared after filtering
    documentHolder.getActiveSegmentInfo().reset();

    // It receives the document ordinal rather than the row, because the row has just been
    // invalidated by the new result and the reset.
    wuiProcessing(parameter, previouslyActiveDocumentOrdinal, documentHolder);
  }

  /**
   * Unbinding hooks: each remove method clears its field only when the given service equals the
   * one currently held, so unbinding a service that was already replaced leaves the newer one in
   * place.
   */
  protected void removeCommandManagerExecutor(CommandManagerExecutor service) {
    if (service.equals(getCommandManagerExecutor())) {
      setCommandManagerExecutor(null);
    }
  }

  protected void removeSegmentPreparatorService(
      SegmentPreparatorService service) {
    if (service.equals(getSegmentPreparatorService())) {
      setSegmentPreparatorService(null);
    }
  }

  protected void removeTranslationStatisticsService(
      TranslationStatisticsService translationStatisticsService) {
    if (translationStatisticsService.equals(getTranslationStatisticsService())) {
      setTranslationStatisticsService(null);
    }
  }

}
