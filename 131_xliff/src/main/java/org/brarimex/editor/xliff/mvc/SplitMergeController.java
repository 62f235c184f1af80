/*
 * Handles an editor request that either splits one XLIFF segment into two at a cursor position or
 * merges a segment with the one after it. checkParam validates the request type, scope and index
 * ordinal. extendedHandle turns the index ordinal into a document ordinal, checks that the
 * operation is allowed, and performs it through SegmentSplitMerger. It then refreshes modification
 * attributes, statistics, the autopropagator, the plain index and temporary attributes, and hands
 * an undo command to the command manager. Finally it refreshes the editor, toolbar, file status
 * and notes table, and prepares the resulting segment. Services are attached and detached at
 * runtime through add/remove pairs that use synchronized accessors.
 */
package org.brarimex.editor.xliff.mvc;

import java.util.Date;
import java.util.HashMap;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.index.services.NotesElementSearchResult;
import org.brarimex.editor.index.services.PlainIndex;
import org.brarimex.editor.index.services.PlainIndexException;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.brarimex.editor.preferences.services.items.EditorLayoutConfigurationItem;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsService;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsServiceProvider;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.ActionButtonEditorEnum;
import org.brarimex.editor.wui.elements.ActionButtonStates;
import org.brarimex.editor.wui.elements.EditorToolbar;
import org.brarimex.editor.wui.elements.NotesTable;
import org.brarimex.editor.wui.elements.SingleEditorToolbar;
import org.brarimex.editor.wui.elements.SingleNotesTable;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.command.CommandManagerContext;
import org.brarimex.editor.xliff.command.CommandManagerExecutor;
import org.brarimex.editor.xliff.command.impl.UCommandMerge;
import org.brarimex.editor.xliff.command.impl.UCommandSplit;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.filter.IndexContentCreator;
import org.brarimex.editor.xliff.filter.NoteElementsFilter;
import org.brarimex.editor.xliff.segment.splitmerge.SegmentSplitMerger;
import org.brarimex.editor.xliff.segment.splitmerge.SegmentSplitMergerException;
import org.brarimex.editor.xliff.segment.splitmerge.SplitMergeDocumentStatistics;
import org.brarimex.editor.xliff.segment.splitmerge.TempAttributesSplitMerger;
import org.brarimex.editor.xliff.segment.splitmerge.TempAttributesSplitMergerFactory;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;
import org.brarimex.editor.xliff.standalone.XliffFileException;
import org.brarimex.editor.xliff.taghandler.TagHandlerConfig;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.foundation3.xliff.model.XliffSource;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.placeables.XliffTranslatableContentException;
import org.brarimex.foundation3.xliff.splitmerge.AlteredParagraphs;
import org.brarimex.tm3.api.XliffTmSegment;

/**
 * Implements TranslationStatisticsServiceProvider so that the statistics helper built in the
 * constructor can be handed this controller and reach the currently attached translation
 * statistics service.
 */
public class SplitMergeController extends AbstractXliffController implements
    TranslationStatisticsServiceProvider {

  /**
   * User-facing messages are loaded from the message bundle by key. BAD_TYPE_VIEWABLE is used as a
   * String.format pattern, with the rejected type as its argument.
   */
  protected static final String BAD_TYPE_VIEWABLE =
      Messages.getString("SplitMergeController.2"); //$NON-NLS-1$
  protected static final String CANT_SPLIT_FIRST_LAST_POSITION_VIEWABLE =
      Messages.getString("SplitMergeController.10"); //$NON-NLS-1$
  protected static final String CURSOR_IN_TARGET_FOR_SPLIT_VIEWABLE =
      Messages.getString("SplitMergeController.9"); //$NON-NLS-1$
  protected static final String EMPTY_TYPE_VIEWABLE =
      Messages.getString("SplitMergeController.1"); //$NON-NLS-1$
  protected static final String LAST_SEGMENT_MERGE_VIEWABLE =
      Messages.getString("SplitMergeController.5"); //$NON-NLS-1$
  protected static final String LOCKED_MERGE_VIEWABLE =
      Messages.getString("SplitMergeController.4"); //$NON-NLS-1$
  protected static final String LOCKED_SPLIT_VIEWABLE =
      Messages.getString("SplitMergeController.3"); //$NON-NLS-1$
  protected static final String MERGE_ACROSS_PARAGRAPH_VIEWABLE =
      Messages.getString("SplitMergeController.6"); //$NON-NLS-1$
  /**
   * Unlike the other messages, this one is a literal rather than a bundle lookup, and it is thrown
   * without the boolean flag the others pass.
   */
  protected static final String NULL_INDEX =
      "Null index ordinal";
  protected static final String UNABLE_TO_SPLIT_VIEWABLE =
      Messages.getString("SplitMergeController.0"); //$NON-NLS-1$
  /**
   * Injected services may be null until their add method runs or after their remove method clears
   * them. Every read and write goes through a synchronized accessor.
   */
  private BrandingService _brandingService;
  private CommandManagerExecutor _commandManagerExecutor;
  private MasterSettingsService _masterSettingsService;
  private SegmentPreparatorService _segmentPreparatorService;
  /**
   * These are fixed at construction and are never null once the constructor has finished, unlike
   * the injected services.
   */
  private final SegmentSplitMerger _segmentSplitMerger;
  private final SplitMergeDocumentStatistics _splitMergeDocumentStatistics;
  private final TempAttributesSplitMergerFactory
      _tempAttributesSplitMergerFactory;
  private TranslationStatisticsService _translationStatisticsService;

  /**
   * Uses a default SegmentSplitMerger and a default TempAttributesSplitMergerFactory.
   */
  public SplitMergeController() {
    this(null, null);
  }

  /**
   * Either collaborator may be null, in which case a new default instance is created. The
   * statistics helper is always built here and receives this controller, which implements
   * TranslationStatisticsServiceProvider.
   */
  public SplitMergeController(SegmentSplitMerger segmentSplitMerger,
      TempAttributesSplitMergerFactory tempAttributesSplitMergerFactory) {
    _segmentSplitMerger =
        segmentSplitMerger == null ? new SegmentSplitMerger()
            : segmentSplitMerger;
    _tempAttributesSplitMergerFactory =
        tempAttributesSplitMergerFactory == null
            ? new TempAttributesSplitMergerFactory()
            : tempAttributesSplitMergerFactory;
    _splitMergeDocumentStatistics = new SplitMergeDocumentStatistics(this);
  }

  @Override
  public Class<?> getParameterClass() {
    return SplitMergeControllerParameters.class;
  }

  /**
   * Synchronized like its setter, so a service set or removed on another thread is visible here.
   * Returns null while no service is attached.
   */
  @Override
  public synchronized TranslationStatisticsService
      getTranslationStatisticsService() {
    return _translationStatisticsService;
  }

  /**
   * Sums the text length that follows the last tag in the source. currentTag only reaches
   * tagsInSource after the final tag has been passed, so earlier text is ignored. For example,
   * with text ab, tag, cd, tag, efg, the result is 3. With no tags, currentTag equals tagsInSource
   * (0) from the start, so the whole text length is counted.
   */
  private int calculateCharsAfterLastTag(XliffSource source) {
    int currentTag = 0;
    int characterCounter = 0;
    int tagsInSource = source.getTypedPlaceablesList().size();
    for (TextHolder textOrTag : source.getTextHolderIterator()) {
      if (textOrTag instanceof TypedPlaceable) {
        currentTag++;
      } else {
        if (currentTag == tagsInSource) {
          characterCounter += textOrTag.getText().length();
        }
      }
    }
    return characterCounter;
  }

  /**
   * Throws ControllerServiceException for the first rule the pair (documentOrdinal,
   * documentOrdinal + 1) breaks. The checks run in order: last segment, subdocument boundary, lock
   * on either segment, and a paragraph boundary the editor options do not allow.
   */
  private void checkIsMergingAllowed(XliffDocumentHolderExtended holder,
      int documentOrdinal) {
    XliffSegment segment1 = findSegment(holder, documentOrdinal);
    Bilingment document = holder.getDocument();
    int totalSegmentCount = document.getTotalSegmentCount();

    // The last segment has no successor to merge with.
    if (documentOrdinal == totalSegmentCount - 1) {
      throw new ControllerServiceException(LAST_SEGMENT_MERGE_VIEWABLE, true);
    }
    // When the document has subdocuments, both segments must belong to the same one. A boundary
    // between subdocuments is reported with the same message as the last-segment case.
    if (document.containsSubdocuments()
        && !document.getSubdocument(documentOrdinal)
            .equals(document.getSubdocument(documentOrdinal + 1))) {
      throw new ControllerServiceException(LAST_SEGMENT_MERGE_VIEWABLE, true);
    }

    XliffSegment segment2 = document.getSegment(documentOrdinal + 1);

    // isLocked may throw XliffFileException, which is rewrapped here. The lock-refusal exception
    // thrown inside the try is not caught by this handler and passes through unchanged.
    try {
      boolean mergingSegmentsLocked =
          segment1.isLocked() || segment2.isLocked();
      if (mergingSegmentsLocked) {
        throw new ControllerServiceException(LOCKED_MERGE_VIEWABLE, true);
      }
    } catch (XliffFileException e) {
      throw new ControllerServiceException(e.getLocalizedMessage(), e, true);
    }

    // Segments from different paragraphs merge only when the editor options for the first ordinal
    // allow it. Segments in the same paragraph skip this check.
    if (!segment1.getParagraph().getId()
        .equals(segment2.getParagraph().getId())) {
      boolean canMergeAcrossParagraph =
          document.getEditorOptions(documentOrdinal)
              .isAllowedMergingAcrossParagraph();
      if (!canMergeAcrossParagraph) {
        throw new ControllerServiceException(
            MERGE_ACROSS_PARAGRAPH_VIEWABLE, true);
      }
    }

  }

  /**
   * The split position arrives as a count of tags passed plus a character count. A position at the
   * very start or the very end of the source is rejected, as is any position in a locked segment.
   */
  private void checkIsSplitAllowed(XliffDocumentHolder xliffHolder,
      int docOrdinal, SplitMergeControllerParameters param) {

    XliffSegment seg = findSegment(xliffHolder, docOrdinal);

    if (seg.isLocked()) {
      throw new ControllerServiceException(LOCKED_SPLIT_VIEWABLE, true);
    }
    // Zero tags and zero characters is the start of the segment, so splitting there would leave an
    // empty first part.
    if (param.getNumberOfCharacters() == 0 && param.getNumberOfTags() == 0) {
      throw new ControllerServiceException(
          CANT_SPLIT_FIRST_LAST_POSITION_VIEWABLE, true);
    }

    XliffSource source = seg.getSource();
    // All tags passed, plus exactly the text after the last tag, is the end of the source. For the
    // source ab, tag, cd, the pair (1, 2) is rejected, while (1, 1) passes.
    if (source.getTypedPlaceablesList().size() == param.getNumberOfTags()) {
      if (param.getNumberOfCharacters() == calculateCharsAfterLastTag(source)) {
        throw new ControllerServiceException(
            CANT_SPLIT_FIRST_LAST_POSITION_VIEWABLE, true);
      }
    }
  }

  private synchronized BrandingService getBrandingService() {
    return _brandingService;
  }

  private synchronized CommandManagerExecutor getCommandManagerExecutor() {
    return _commandManagerExecutor;
  }

  private synchronized MasterSettingsService getMasterSettingsService() {
    return _masterSettingsService;
  }

  /**
   * A new Date is created on each call, so each attribute update records the moment it runs, and a
   * source and target updated in sequence can differ slightly.
   */
  private Date getCurrentDate() {
    return new Date(System.currentTimeMillis());
  }

  /**
   * Takes the name of the document's current phase at index 0. The same name is written to both
   * source and target attributes.
   */
  private String getPhaseName(XliffDocumentHolderExtended holder) {
    return holder.getDocument().getCurrentPhase(0).getName();
  }

  private synchronized SegmentPreparatorService getSegmentPreparatorService() {
    return _segmentPreparatorService;
  }

  private SegmentSplitMerger getSegmentSplitMerger() {
    return _segmentSplitMerger;
  }

  /**
   * A detached copy of the source, so the content stays as it was when a split or merge later
   * changes the segment.
   */
  private XliffSource getSourceContent(XliffSegment segment) {
    return new XliffTmSegment(segment).getSource();
  }

  private SplitMergeDocumentStatistics getSplitMergeDocumentStatistics() {
    return _splitMergeDocumentStatistics;
  }

  private TempAttributesSplitMergerFactory
      getTempAttributesSplitMergerFactory() {
    return _tempAttributesSplitMergerFactory;
  }

  private String getUsername() {
    return ContextHolder.getContext().getUsername();
  }

  /**
   * Merges the segment at documentOrdinal with the next one and returns the merged segment. The
   * follow-up steps run in a fixed order: attributes, statistics, autopropagator, index, temp
   * attributes, paragraph update, and finally the undo command.
   */
  private XliffSegment merge(XliffDocumentHolderExtended holder,
      int documentOrdinal, SplitMergeControllerParameters param) {
    XliffSegment segment1 = findSegment(holder, documentOrdinal);
    XliffSegment segment2 = findSegment(holder, documentOrdinal + 1);

    // The source content of both segments is captured before the merge changes the document. The
    // autopropagator needs the old sources to map them to the merged one.
    XliffSource oldSegmentContent1 = getSourceContent(segment1);
    XliffSource oldSegmentContent2 = getSourceContent(segment2);

    // prepareBeforeOperation sees segment1 before the merge changes it, and this same helper
    // instance later receives the merged result. The two calls must therefore use one instance.
    TempAttributesSplitMerger tempAttributesSplitMerger =
        getTempAttributesSplitMergerFactory().getTempAttributesSplitMerger();
    tempAttributesSplitMerger.prepareBeforeOperation(segment1);

    AlteredParagraphs alteredParagraphs;
    try {
      alteredParagraphs = getSegmentSplitMerger().merge(holder, documentOrdinal);
    } catch (SegmentSplitMergerException e) {
      // Splitter failures reach the client with the splitter's own message.
      throw new ControllerServiceException(e.getMessage(), e, true);
    }

    // Ordinals shift after a merge, so the subdocument mapping is rebuilt before the lookup by
    // ordinal just below.
    Bilingment document = holder.getDocument();
    if (document.containsSubdocuments()) {
      document.updateSegmentMapping();
    }

    holder.getDocument().setDocumentModified(true);

    // After the merge, the combined segment sits at the first segment's ordinal.
    XliffSegment mergedSegment = findSegment(holder, documentOrdinal);
    XliffParagraph mergedParagraph = mergedSegment.getParagraph();

    String phaseName = getPhaseName(holder);
    updateSegmentSourceModificationAttributes(mergedSegment, phaseName);
    updateSegmentTargetModificationAttributes(mergedSegment, phaseName);

    // The statistics receive the original segment objects, captured before the merge, together
    // with the merged result.
    getSplitMergeDocumentStatistics().merge(segment1, segment2, mergedSegment,
        holder, documentOrdinal);

    // The autopropagator is updated before the index, because updateIndexMerge builds the index
    // content from the autopropagator.
    holder.getAutopropagator().merge(oldSegmentContent1, oldSegmentContent2,
        getSourceContent(mergedSegment), documentOrdinal);

    updateIndexMerge(holder, mergedSegment, param);

    try {
      tempAttributesSplitMerger.merge(mergedSegment,
          mergedParagraph, holder, documentOrdinal);
    } catch (XliffFileException e) {
      throw new ControllerServiceException(e.getLocalizedMessage(), e, true);
    }

    // Runs after the temp attributes have been applied to the merged segment within this
    // paragraph.
    mergedParagraph.update();

    // The command is handed to the executor after the document has already changed. It carries the
    // paragraphs the splitter reported as altered, and the merged segment with its document and
    // index ordinals.
    DocumentSegmentHolder segmentHolder =
        new DocumentSegmentHolder(mergedSegment, documentOrdinal,
            param.getIndexOrdinal(), holder.getFilename());
    CommandManagerContext context = holder.getCommandManagerContext();

    getCommandManagerExecutor().executedCommand(
        new UCommandMerge(holder, segmentHolder, alteredParagraphs), context);

    return mergedSegment;
  }

  /**
   * Sets up and runs segment preparation, such as leverage, for the segment that resulted from the
   * operation. Pending prolonged operations for this document id are invalidated first.
   */
  private void prepareSegment(XliffDocumentHolderExtended holder,
      SplitMergeControllerParameters param, int docOrdinal,
      XliffSegment processedSegment) {
    getSegmentPreparatorService()
        .invalidateProlongedOperations(param.getDocId());
    SegmentPreparatorConfig segmentPreparatorConfig =
        new SegmentPreparatorConfig();

    segmentPreparatorConfig.setXliffHolder(holder);

    XliffSegmentEditStatus editStatus = processedSegment.getEditStatus();
    // Segments that are auto-propagated or modified get leverage intrusiveness NONE, and all other
    // edit statuses get HIGHER_SCORE. For example, a MODIFIED first part after a split is prepared
    // with NONE.
    boolean leverageIntrusivenessAllowed =
        editStatus != XliffSegmentEditStatus.AUTO_PROPAGATED
            && editStatus != XliffSegmentEditStatus.MODIFIED;

    SegmentPreparatorConfig.LeverageIntrusivenessLevel intrusivenessLevel =
        leverageIntrusivenessAllowed
            ? SegmentPreparatorConfig.LeverageIntrusivenessLevel.HIGHER_SCORE
            : SegmentPreparatorConfig.LeverageIntrusivenessLevel.NONE;

    segmentPreparatorConfig.setIntrusivenessOfLeverage(intrusivenessLevel);

    MlProject mlProject = holder.getBlProject().getMlProject();
    EditorLayoutConfigurationItem layoutItem =
        mlProject
            .getProjectConfigurationItem(EditorLayoutConfigurationItem.class);
    // Whether leverage runs at all comes from the project's editor layout configuration. Results
    // are always set to be shown.
    segmentPreparatorConfig.setLeverage(layoutItem
        .isAutomaticallyLeverageNextSegment());
    segmentPreparatorConfig.setShowLeverageResults(true);

    String filename = holder.getFilename();
    DocumentSegmentHolder documentSegmentHolder =
        new DocumentSegmentHolder(processedSegment, docOrdinal,
            param.getIndexOrdinal(), filename);
    segmentPreparatorConfig.setDocumentSegmentHolder(documentSegmentHolder);

    getSegmentPreparatorService().prepareSegment(segmentPreparatorConfig);
  }

  /**
   * Any type other than "split" is handled as a merge; checkParam rejects every other value. The
   * allow check runs before the operation, so a refused request throws before this controller
   * changes the document.
   */
  private XliffSegment processSegmentOperation(
      XliffDocumentHolderExtended holder,
      SplitMergeControllerParameters param, int docOrdinal) {
    XliffSegment processedSegment;
    if (param.getType().equals("split")) {
      checkIsSplitAllowed(holder, docOrdinal, param);
      processedSegment = split(holder, docOrdinal, param);
    } else {
      checkIsMergingAllowed(holder, docOrdinal);
      processedSegment = merge(holder, docOrdinal, param);
    }
    return processedSegment;
  }

  private synchronized void setBrandingService(
      BrandingService brandingService) {
    _brandingService = brandingService;
  }

  private synchronized void setCommandManagerExecutor(
      CommandManagerExecutor commandManagerExecutor) {
    _commandManagerExecutor = commandManagerExecutor;
  }

  private synchronized void setMasterSettingsService(
      MasterSettingsService masterSettingsService) {
    _masterSettingsService = masterSettingsService;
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
   * Splits the segment at documentOrdinal and returns the first of the two resulting segments. Its
   * follow-up steps mirror merge, except that statistics are updated after the index here.
   */
  private XliffSegment split(XliffDocumentHolderExtended holder,
      int documentOrdinal, SplitMergeControllerParameters param) {
    XliffSegment splittingSegment = findSegment(holder, documentOrdinal);
    XliffSource splittingSegmentContent = getSourceContent(splittingSegment);

    // As in merge, the helper is prepared on the segment before it changes, and the same instance
    // then receives both parts.
    TempAttributesSplitMerger tempAttributesSplitMerger =
        getTempAttributesSplitMergerFactory().getTempAttributesSplitMerger();
    tempAttributesSplitMerger.prepareBeforeOperation(splittingSegment);

    try {
      // Passes the tag and character counts validated by checkIsSplitAllowed, together with the
      // master setting for duplicate placeholder tags.
      AlteredParagraphs alteredParagraphs =
          getSegmentSplitMerger().split(holder, documentOrdinal,
              param.getNumberOfTags(), param.getNumberOfCharacters(),
              getMasterSettingsService().getConfiguration(
                  TagHandlerConfig.ALLOW_DUPLICATE_PH_TAGS_PROPERTY));

      // Rebuilt before the ordinal lookups below, because the split adds one segment after
      // documentOrdinal.
      Bilingment document = holder.getDocument();
      if (document.containsSubdocuments()) {
        document.updateSegmentMapping();
      }

      holder.getDocument().setDocumentModified(true);

      // The first part keeps the original ordinal, and the second part follows it.
      XliffSegment splitSegment1 = findSegment(holder, documentOrdinal);
      XliffSegment splitSegment2 = findSegment(holder, documentOrdinal + 1);

      String phaseName = getPhaseName(holder);
      updateSegmentsModificationAttributes(splitSegment1, splitSegment2,
          phaseName);

      // The autopropagator is updated before the index content is built from it.
      updateAutopropagatorSplit(holder, documentOrdinal,
          splittingSegmentContent, splitSegment1, splitSegment2);

      updateIndexSplit(holder, splitSegment1, splitSegment2,
          param.getIndexOrdinal());

      try {
        // Receives the segment object from before the split together with both parts. A failure
        // here is reported with its localized message.
        getSplitMergeDocumentStatistics().split(splittingSegment,
            splitSegment1, splitSegment2, holder, documentOrdinal);
      } catch (XliffFileException e) {
        throw new ControllerServiceException(e.getLocalizedMessage(), e, true);
      }

      tempAttributesSplitMerger.split(splitSegment1, splitSegment2, holder,
          documentOrdinal);

      // The command references the first part and is handed over only after the split has been
      // applied to the document.
      DocumentSegmentHolder segmentHolder =
          new DocumentSegmentHolder(splitSegment1, documentOrdinal,
              param.getIndexOrdinal(), holder.getFilename());
      CommandManagerContext context = holder.getCommandManagerContext();

      getCommandManagerExecutor().executedCommand(
          new UCommandSplit(holder, segmentHolder, alteredParagraphs), context);

      return splitSegment1;
    } catch (SegmentSplitMergerException e) {
      throw new ControllerServiceException(e.getMessage(), e, true);
    } catch (XliffTranslatableContentException e) {
      throw new ControllerServiceException(UNABLE_TO_SPLIT_VIEWABLE, e, true);
    }
  }

  /**
   * Gives the autopropagator the source captured before the split and fresh detached copies of
   * both new sources, in that order around the ordinal.
   */
  private void updateAutopropagatorSplit(XliffDocumentHolderExtended holder,
      int documentOrdinal, XliffSource oldSegmentContent, XliffSegment segment1,
      XliffSegment segment2) {
    holder.getAutopropagator().split(oldSegmentContent, documentOrdinal,
        getSourceContent(segment1), getSourceContent(segment2));
  }

  /**
   * The index is addressed by the request's index ordinal, not the document ordinal that
   * getDocOrdinal derived from it.
   */
  private void updateIndexMerge(XliffDocumentHolderExtended holder,
      XliffSegment segment, SplitMergeControllerParameters param)
      throws PlainIndexException {
    int indexOrdinal = param.getIndexOrdinal();
    PlainIndex plainIndex = holder.getPlainIndex();

    // The merged entry's content is built from the segment after the autopropagator has already
    // been updated.
    SegmentContent mergedSegmentContent =
        IndexContentCreator.getInstance().createContent(segment,
            holder.getAutopropagator(), holder.getSegmentHistoryOption());

    plainIndex.merge(indexOrdinal, mergedSegmentContent);
    // Refresh the table view and notes results from the updated index
    IndexResult tableViewResult = plainIndex.getSegments(null, null);
    NotesElementSearchResult notesIndexResult =
        plainIndex.getSegmentElements(
            new NoteElementsFilter(), tableViewResult);
    // These results are read right afterwards by updateSingleXliffEditor for the filtered segment
    // count and by updateNotesTable for the note count.
    holder.setIndexResults(tableViewResult);
    holder.setNotesIndexResult(notesIndexResult);
  }

  /**
   * Replaces the index entry at indexOrdinal with two entries, one for each part, built in the
   * same way as for a merge.
   */
  private void updateIndexSplit(XliffDocumentHolderExtended holder,
      XliffSegment segment1, XliffSegment segment2, int indexOrdinal)
      throws PlainIndexException {

    SegmentContent segmentContent1 =
        IndexContentCreator.getInstance().createContent(segment1,
            holder.getAutopropagator(), holder.getSegmentHistoryOption());
    SegmentContent segmentContent2 =
        IndexContentCreator.getInstance().createContent(segment2,
            holder.getAutopropagator(), holder.getSegmentHistoryOption());

    PlainIndex plainIndex = holder.getPlainIndex();
    plainIndex.split(indexOrdinal, segmentContent1, segmentContent2);

    // Refresh the table view and notes results from the updated index
    IndexResult tableViewResult = plainIndex.getSegments(null, null);
    NotesElementSearchResult notesIndexResult =
        plainIndex.getSegmentElements(
            new NoteElementsFilter(), tableViewResult);
    holder.setIndexResults(tableViewResult);
    holder.setNotesIndexResult(notesIndexResult);
  }

  /**
   * Sets the note count from the notes result that the index update just stored on the holder,
   * then marks the active notes table for refresh.
   */
  private void updateNotesTable(XliffDocumentHolder documentHolder) {
    SingleNotesTable singleNotesTable =
        getWuiElementHolder().getElement(
            NotesTable.class).getActiveSubElement();
    singleNotesTable.setNoteCount(documentHolder.getNotesIndexResult().count);
    singleNotesTable.setRefreshNeeded();
  }

  /**
   * The sources of both parts get new modification attributes. The targets of both parts are
   * updated here too.
   */
  private void updateSegmentsModificationAttributes(
      XliffSegment splitSegment1, XliffSegment splitSegment2, String phaseName) {
    updateSegmentSourceModificationAttributes(splitSegment1, phaseName);
    updateSegmentSourceModificationAttributes(splitSegment2, phaseName);

    updateSegmentTargetModificationAttributes(splitSegment1, phaseName);
    updateSegmentTargetModificationAttributes(splitSegment2, phaseName);
  }

  /**
   * Stamps the current user, time, branding tool name and version, and phase name on the source.
   * The branding service is read on every call.
   */
  private void updateSegmentSourceModificationAttributes(
      XliffSegment segment, String phaseName) {
    XliffSource source = segment.getSource();

    source.updateUserName(getUsername());
    source.updateTimestamp(getCurrentDate());
    source.updateToolName(getBrandingService().getSignatureToolName());
    source.updateToolVersion(getBrandingService().getProductVersion());
    source.updatePhaseName(phaseName);
  }

  /**
   * Same stamping as for the source. Segments without a target, for example untranslated ones, are
   * skipped.
   */
  private void updateSegmentTargetModificationAttributes(
      XliffSegment segment,
      String phaseName) {
    XliffTarget target = segment.getTarget();

    if (target != null) {
      target.updateUserName(getUsername());
      target.updateTimestamp(getCurrentDate());
      target.updateToolName(getBrandingService().getSignatureToolName());
      target.updateToolVersion(getBrandingService().getProductVersion());
      target.updatePhaseName(phaseName);
    }
  }

  /**
   * Enables undo or redo only when the executor reports at least one level for this context. This
   * runs after the command has been handed over, so undo reflects the new operation.
   */
  private void updateSingleEditorToolbar(CommandManagerContext context) {
    EditorToolbar toolbar =
        getWuiElementHolder().getElement(EditorToolbar.class);
    SingleEditorToolbar singleEditorToolbar =
        toolbar.getActiveSubElement();

    int undoLevels = getCommandManagerExecutor().getUndoLevels(context);
    int redoLevels = getCommandManagerExecutor().getRedoLevels(context);

    ActionButtonStates.Enabled enableUndoButton =
        (undoLevels != 0) ? ActionButtonStates.ENABLED_TRUE
            : ActionButtonStates.ENABLED_FALSE;
    ActionButtonStates.Enabled enableRedoButton =
        (redoLevels != 0) ? ActionButtonStates.ENABLED_TRUE
            : ActionButtonStates.ENABLED_FALSE;

    singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.UNDO,
        enableUndoButton);
    singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.REDO,
        enableRedoButton);
  }

  /**
   * Shows the filtered segment count from the refreshed index results, requests a cold start of
   * the editor, and resets the active segment info, since ordinals have shifted.
   */
  private void
      updateSingleXliffEditor(XliffDocumentHolderExtended holder) {
    SingleXliffEditor singleXliffEditor =
        getWuiElementHolder().getElement(
            XliffEditor.class).getActiveSubElement();
    singleXliffEditor
        .setFilteredSegmentCount(holder.getIndexResults().segmentCount);
    singleXliffEditor.requestColdStart(true);
    holder.getActiveSegmentInfo().reset();
  }

  /**
   * Each add method replaces the currently held service with the given one.
   */
  protected void addBrandingService(BrandingService service) {
    setBrandingService(service);
  }

  protected void addCommandManagerExecutor(CommandManagerExecutor service) {
    setCommandManagerExecutor(service);
  }

  protected void addMasterSettingsService(MasterSettingsService service) {
    setMasterSettingsService(service);
  }

  protected void addSegmentPreparatorService(SegmentPreparatorService service) {
    setSegmentPreparatorService(service);
  }

  protected void addTranslationStatisticsService(
      TranslationStatisticsService service) {
    setTranslationStatisticsService(service);
  }

  /**
   * Validates the request before handling. Each failure throws ControllerServiceException, so
   * nothing runs for an invalid request.
   */
  @Override
  protected void checkParam(AbstractXliffControllerParameters parameter,
      Bilingment document) throws ControllerServiceException {
    SplitMergeControllerParameters param =
        (SplitMergeControllerParameters) parameter;

    if (StringUtils.isEmpty(param.getType())) {
      throw new ControllerServiceException(EMPTY_TYPE_VIEWABLE, true);
    }

    // Only "merge" and "split" are accepted, and the comparison is case-sensitive. A split with
    // scope "target" is refused, while other scope values pass.
    if ("merge".equals(param.getType()) || "split".equals(param.getType())) {
      if ("split".equals(param.getType())) {
        if ("target".equals(param.getScope())) {
          throw new ControllerServiceException(
              CURSOR_IN_TARGET_FOR_SPLIT_VIEWABLE, true);
        }
      }
    } else {
      throw new ControllerServiceException(String.format(BAD_TYPE_VIEWABLE,
          param.getType()), true);
    }
    // The index ordinal is later turned into the document ordinal, so a missing value is refused
    // here.
    if(param.getIndexOrdinal() == null){
      throw new ControllerServiceException(NULL_INDEX);
    }
  }

  /**
   * Runs the operation, then refreshes the editor state. holder.setCurrentSegmentDataToDefault is
   * called before the UI updates, and segment preparation runs after them.
   */
  @Override
  protected ModelAndView extendedHandle(
      AbstractXliffControllerParameters parameter,
      XliffDocumentHolderExtended holder) throws ControllerServiceException {
    SplitMergeControllerParameters param =
        (SplitMergeControllerParameters) parameter;
    // The request addresses the segment by index ordinal, which is converted here to its position
    // in the document.
    int docOrdinal = getDocOrdinal(holder, param.getIndexOrdinal());
    XliffSegment processedSegment =
        processSegmentOperation(holder, param, docOrdinal);

    holder.setCurrentSegmentDataToDefault();

    CommandManagerContext context = holder.getCommandManagerContext();
    updateSingleXliffEditor(holder);
    updateSingleEditorToolbar(context);
    updateWuiFileStatus(holder);
    updateNotesTable(holder);
    // Runs after the UI refresh, on the segment returned by the operation: the merged segment, or
    // the first part of a split.
    prepareSegment(holder, param, docOrdinal, processedSegment);

    createStates(getWuiElementHolder().getElements(
        holder.getWuiElementGroup().getEditorElements()));

    // The model is empty; the client receives its state through the WUI elements set up by
    // createStates.
    return new ModelAndView(new HashMap<String, Object>(),
        "simpleWuiView");
  }

  /**
   * Each remove method clears the service only when the given instance equals the current one.
   * Detaching an older instance after a newer one was added therefore leaves the newer one in
   * place.
   */
  protected void removeBrandingService(BrandingService service) {
    if (service.equals(getBrandingService())) {
      setBrandingService(null);
    }
  }

  protected void removeCommandManagerExecutor(CommandManagerExecutor service) {
    if (service.equals(getCommandManagerExecutor())) {
      setCommandManagerExecutor(null);
    }
  }

  protected void removeMasterSettingsService(MasterSettingsService service) {
    if (service.equals(getMasterSettingsService())) {
      setMasterSettingsService(null);
    }
  }

  protected void removeSegmentPreparatorService(
      SegmentPreparatorService service) {
    if (service.equals(getSegmentPreparatorService())) {
      setSegmentPreparatorService(null);
    }
  }

  protected void removeTranslationStatisticsService(
      TranslationStatisticsService service) {
    if (service.equals(getTranslationStatisticsService())) {
      setTranslationStatisticsService(null);
    }
  }
}
