/*
 * Reverts or reapplies an edit to one segment by swapping it for the segment with the same id in
 * the previous or next version of its paragraph, then bringing the derived editor state in line.
 * Undo and redo take the same path: look up the current segment by its stored ordinal, resolve the
 * other version, shift document and filtered statistics by the difference between the two
 * versions, refresh the plain index and notes result, update the notes table count, then re-run
 * segment preparation and mark the document modified. Only undo also carries the segment diff
 * marker over to the restored segment. The holder and position set at construction are shared by
 * every step.
 */
package org.brarimex.editor.xliff.command.impl;

import java.util.List;
import java.util.Map;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.index.services.NotesElementSearchResult;
import org.brarimex.editor.index.services.PlainIndex;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsService;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.wui.elements.NotesTable;
import org.brarimex.editor.wui.elements.SingleNotesTable;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.editor.xliff.command.UCommand;
import org.brarimex.editor.xliff.command.UCommandContext;
import org.brarimex.editor.xliff.command.UCommandResult;
import org.brarimex.editor.xliff.command.UCommandType;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.filter.IndexContentCreator;
import org.brarimex.editor.xliff.filter.NoteElementsFilter;
import org.brarimex.editor.xliff.mvc.DocumentSegmentPosition;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.TranslationStatisticsUpdater;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.operator.Autopropagator;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorException;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.configuration.segmenter.WordCountConfiguration;
import org.brarimex.tm3.api.configuration.tokenization.TokenizationConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps only a position, not a segment reference, so each undo or redo acts on whatever segment
 * currently sits at that document ordinal.
 */
public class UCommandSegment implements UCommand {

  private static final Logger LOG = LoggerFactory.getLogger(UCommandSegment.class);

  /**
   * Source of the document, statistics updater, index and UI element group; updateIndex casts it
   * to XliffDocumentHolderExtended, so it must be of that type.
   */
  private XliffDocumentHolder _documentHolder;

  /**
   * Its document ordinal selects the segment, the plain index entry and, for documents with
   * subdocuments, the subdocument whose statistics are updated.
   */
  private DocumentSegmentPosition _documentSegmentPosition;

  public UCommandSegment(XliffDocumentHolder documentHolder, DocumentSegmentHolder documentSegmentHolder) {
    setDocumentHolder(documentHolder);
    setDocumentSegmentPosition(new DocumentSegmentPosition(documentSegmentHolder));
  }

  @Override
  public UCommandType getCommandType() {
    return UCommandType.SEGMENT_UPDATE;
  }

  /**
   * Returns null when the paragraph has no next version, so callers must handle a null result; on
   * success it returns an empty UCommandResult. Unlike undo, it does not carry temp attributes
   * over.
   */
  public UCommandResult redo(UCommandContext uCommandContext) {
    XliffSegment xliffSegment = findSegment();
    XliffSegment nextVersionSegment = restoreSegment(xliffSegment, false);
    UCommandResult uCommandResult = null;
    if (nextVersionSegment != null) {
      // Runs while the current segment is still at hand, because every statistic is shifted by the
      // difference between the current and the next version.
      updateDocumentStatistics(uCommandContext, xliffSegment, nextVersionSegment);
      DocumentSegmentPosition documentSegmentPosition = getDocumentSegmentPosition();
      // Must come before prepareNotesTable, which reads the notes count this call stores on the
      // holder.
      updateIndex(nextVersionSegment, documentSegmentPosition);
      prepareNotesTable(uCommandContext);
      // Runs last so the preparator sees the index and notes state already updated for the
      // restored segment.
      prepareSegment(uCommandContext, nextVersionSegment, documentSegmentPosition);
      getDocumentHolder().getDocument().setDocumentModified(true);
      uCommandResult = new UCommandResult();
    } else {
      LOG.error("No next version of paragraph containing segment {}", xliffSegment.getId());
    }
    return uCommandResult;
  }

  /**
   * Mirrors redo, but resolves the previous paragraph version and restores temp attributes first,
   * so the diff marker is already on the segment when it is indexed and prepared.
   */
  public UCommandResult undo(UCommandContext uCommandContext) {
    XliffSegment xliffSegment = findSegment();
    XliffSegment previousVersionSegment = restoreSegment(xliffSegment, true);
    UCommandResult uCommandResult = null;
    if (previousVersionSegment != null) {
      updateDocumentStatistics(uCommandContext, xliffSegment, previousVersionSegment);
      restoreTempAttributes(xliffSegment, previousVersionSegment);
      DocumentSegmentPosition documentSegmentPosition = getDocumentSegmentPosition();
      updateIndex(previousVersionSegment, documentSegmentPosition);
      prepareNotesTable(uCommandContext);
      prepareSegment(uCommandContext, previousVersionSegment, documentSegmentPosition);
      getDocumentHolder().getDocument().setDocumentModified(true);
      uCommandResult = new UCommandResult();
    } else {
      LOG.error("No previous version of paragraph containing segment {}", xliffSegment.getId());
    }
    return uCommandResult;
  }

  /**
   * Resolves the segment on the top-level document by document ordinal; getDocumentForUpdate uses
   * the same ordinal to pick a subdocument instead.
   */
  private XliffSegment findSegment() {
    int documentOrdinal = getDocumentSegmentPosition().getDocumentOrdinal();
    Bilingment document = getDocumentHolder().getDocument();
    return document.getSegment(documentOrdinal);
  }

  /**
   * Statistics are written against this document: the subdocument at the stored ordinal when
   * subdocuments exist, otherwise the top-level document.
   */
  private Bilingment getDocumentForUpdate() {
    Bilingment document = getDocumentHolder().getDocument();
    if (document.containsSubdocuments()) {
      document = document.getSubdocument(getDocumentSegmentPosition().getDocumentOrdinal());
    }
    return document;
  }

  private XliffDocumentHolder getDocumentHolder() {
    return _documentHolder;
  }

  private DocumentSegmentPosition getDocumentSegmentPosition() {
    return _documentSegmentPosition;
  }

  /**
   * The count comes from the notes result stored by updateIndex; calling this before updateIndex
   * would show the count from before the swap.
   */
  private void prepareNotesTable(UCommandContext uCommandContext) {
    NotesTable notesTableWUIElement = uCommandContext.getWuiElementHolder()
        .getElement(NotesTable.class);
    int notesCount = getDocumentHolder().getNotesIndexResult().count;
    updateNotesTable(notesTableWUIElement, notesCount);
  }

  /**
   * Wraps the restored segment in a new DocumentSegmentHolder with the stored ordinals and the
   * holder's filename. All three "already changed" flags are set, because the whole segment,
   * source, target and status, has been replaced. Afterwards it rebuilds states for the editor
   * elements of the holder's element group.
   */
  private void prepareSegment(UCommandContext uCommandContext, XliffSegment xliffSegment,
      DocumentSegmentPosition documentSegmentPosition)
          throws SegmentPreparatorException, WuiException {
    SegmentPreparatorConfig segmentPreparatorConfig = new SegmentPreparatorConfig();
    segmentPreparatorConfig.setXliffHolder(getDocumentHolder());
    segmentPreparatorConfig
        .setDocumentSegmentHolder(new DocumentSegmentHolder(xliffSegment,
            documentSegmentPosition.getDocumentOrdinal(),
            documentSegmentPosition.getIndexOrdinal(), getDocumentHolder().getFilename()));
    segmentPreparatorConfig.setSegmentStatusAlreadyChanged(true);
    segmentPreparatorConfig.setSegmentSourceAlreadyChanged(true);
    segmentPreparatorConfig.setSegmentTargetAlreadyChanged(true);
    uCommandContext.getSegmentPreparatorService().prepareSegment(segmentPreparatorConfig);
    uCommandContext.createStates(uCommandContext.getWuiElementHolder().getElements(
        getDocumentHolder().getWuiElementGroup().getEditorElements()));
  }

  /**
   * The boolean picks the direction: true for the previous paragraph version, false for the next.
   * Returns null when no version exists in that direction; callers then log the segment id and
   * return a null result.
   */
  private XliffSegment restoreSegment(XliffSegment xliffSegment, boolean previousVersion) {
    String segmentId = xliffSegment.getId();
    XliffParagraph paragraph;
    if (previousVersion) {
      paragraph = xliffSegment.getParagraph().getPreviousVersion();
    } else {
      paragraph = xliffSegment.getParagraph().getNextVersion();
    }
    if (paragraph == null) {
      LOG.error("No previous/next version of paragraph");
      return null;
    }
    return paragraph.getSegmentById(segmentId);
  }

  /**
   * Copies only the segment diff marker. If the current segment has "segmentDiff" and the restored
   * one does not, the restored one gets "{}". If the restored segment already has a value, that
   * value is kept. If the current segment lacks the marker, nothing is added.
   */
  private void restoreTempAttributes(XliffSegment xliffSegment,
      XliffSegment restoredSegment) {
    Map<String, String> attributes = xliffSegment.getTempAttributes();
    Map<String, String> newAttr = restoredSegment.getTempAttributes();

    // keep a segment diff marker on the restored segment if the current one had it
    if (attributes.containsKey("segmentDiff")) {
      newAttr.computeIfAbsent("segmentDiff", k -> "{}");
    }

    // Writes back the same map that was read from the restored segment.
    restoredSegment.setTempAttributes(newAttr);
  }

  private void setDocumentHolder(XliffDocumentHolder documentHolder) {
    _documentHolder = documentHolder;
  }

  private void setDocumentSegmentPosition(DocumentSegmentPosition documentSegmentPosition) {
    _documentSegmentPosition = documentSegmentPosition;
  }

  /**
   * Translated state is checked on both versions. For example, if the segment goes from
   * untranslated to translated, the translated segment count rises by one. If both versions are
   * translated, only word counts shift. Filtered statistics are adjusted the same way, but only
   * when the updater holds a filtered set.
   */
  private void updateDocumentStatistics(UCommandContext uCommandContext,
      XliffSegment xliffSegment, XliffSegment nextVersionSegment) {
    TranslationStatisticsService translationStatisticsService = uCommandContext
        .getTranslationStatisticsService();
    boolean segmentTranslatedValueBefore = translationStatisticsService
        .isSegmentTranslated(xliffSegment);
    boolean segmentTranslatedValueAfter = translationStatisticsService
        .isSegmentTranslated(nextVersionSegment);
    // Word counts are adjusted on every change; the translated segment count changes only when
    // the translated state flips.
    boolean translatedStateChanged = segmentTranslatedValueBefore != segmentTranslatedValueAfter;
    Bilingment document = getDocumentForUpdate();
    TranslationStatisticsUpdater translationStatisticsUpdater = getDocumentHolder()
        .getTranslationStatisticsUpdater();
    TranslationStatistics docStats = translationStatisticsUpdater.getDocumentStatistics(document);
    updateWordCountStatistics(xliffSegment, nextVersionSegment, translationStatisticsService,
        document, translationStatisticsUpdater, docStats);
    if (translatedStateChanged) {
      updateSegmentCountStatistics(segmentTranslatedValueAfter, document,
          translationStatisticsUpdater, docStats);
    }
    TranslationStatistics filteredTranslationStatistics = translationStatisticsUpdater
        .getFilteredTranslationStatistics();
    if (filteredTranslationStatistics != null) {
      updateFilteredWordCountStatistics(xliffSegment, nextVersionSegment,
          translationStatisticsService, translationStatisticsUpdater,
          filteredTranslationStatistics);
      if (translatedStateChanged) {
        updateFilteredSegmentCountStatistics(segmentTranslatedValueAfter,
            translationStatisticsUpdater, filteredTranslationStatistics);
      }
    }
  }

  /**
   * Increments when the segment becomes translated and decrements when it becomes untranslated.
   * For example, 10 translated with the segment turning untranslated gives 9. The total segment
   * count is passed through unchanged, since the swap neither adds nor removes a segment.
   */
  private void updateFilteredSegmentCountStatistics(boolean segmentTranslatedValue,
      TranslationStatisticsUpdater translationStatisticsUpdater,
      TranslationStatistics filteredTranslationStatistics) {
    int totalTranslatedSegmentsCount = filteredTranslationStatistics.getTranslatedSegmentsCount();
    if (segmentTranslatedValue) {
      totalTranslatedSegmentsCount++;
    } else {
      totalTranslatedSegmentsCount--;
    }
    translationStatisticsUpdater.updateFilteredSegmentsCountStatistics(
        filteredTranslationStatistics.getTotalSegmentsCount(), totalTranslatedSegmentsCount);
  }

  /**
   * Works like updateWordCountStatistics but applies the deltas to the filtered statistics. Both
   * segment versions are recounted with the project's TM word count, tokenization and
   * countable-token settings, so the deltas are measured the same way as the stored totals.
   */
  private void updateFilteredWordCountStatistics(XliffSegment xliffSegment,
      XliffSegment nextVersionSegment,
      TranslationStatisticsService translationStatisticsService,
      TranslationStatisticsUpdater translationStatisticsUpdater,
      TranslationStatistics filteredTranslationStatistics) {
    TmOptionsConfigurationItem tmOptionsConfigurationItem = getDocumentHolder().getBlProject()
        .getMlProject()
        .getProjectConfigurationItem(TmOptionsConfigurationItem.class);
    WordCountConfiguration wordCountConfiguration = tmOptionsConfigurationItem
        .getWordCountConfiguration();
    TokenizationConfiguration tokenizationConfiguration = tmOptionsConfigurationItem
        .getLeverageOptions().getTokenizationConfiguration();
    List<String> countableTokens = tmOptionsConfigurationItem.getLeverageOptions()
        .getCountableTokens();
    TranslationStatistics segmentTranslationStatisticsAfter = translationStatisticsService
        .recalculateSegmentTranslationStatistics(nextVersionSegment, wordCountConfiguration,
            tokenizationConfiguration, countableTokens);
    TranslationStatistics segmentTranslationStatisticsBefore = translationStatisticsService
        .recalculateSegmentTranslationStatistics(xliffSegment, wordCountConfiguration,
            tokenizationConfiguration, countableTokens);
    // For example, a 12-word segment going from 0 to 12 translated words gives a total diff of 0
    // and a translated diff of 12. Filtered stats of 100 total and 40 translated become 100 and
    // 52.
    int wordsCountDiff = segmentTranslationStatisticsAfter.getTotalWordsCount()
        - segmentTranslationStatisticsBefore.getTotalWordsCount();
    int translatedWordsCountDiff = segmentTranslationStatisticsAfter.getTranslatedWordsCount()
        - segmentTranslationStatisticsBefore.getTranslatedWordsCount();
    int reviewedWordsCountDiff = segmentTranslationStatisticsAfter.getReviewedWordsCount()
        - segmentTranslationStatisticsBefore.getReviewedWordsCount();
    int signedOffWordsCountDiff = segmentTranslationStatisticsAfter.getSignedOffWordsCount()
        - segmentTranslationStatisticsBefore.getSignedOffWordsCount();
    int totalInPerspective = filteredTranslationStatistics.getTotalWordsCount() + wordsCountDiff;
    int translatedInPerspective = filteredTranslationStatistics.getTranslatedWordsCount()
        + translatedWordsCountDiff;
    int reviewedInPerspective = filteredTranslationStatistics.getReviewedWordsCount()
        + reviewedWordsCountDiff;
    int signedOffInPerspective = filteredTranslationStatistics.getSignedOffWordsCount()
        + signedOffWordsCountDiff;
    // Each of the three updates gets the same adjusted total, paired with its own adjusted count.
    translationStatisticsUpdater.updateFilteredTranslatedWordCount(totalInPerspective,
        translatedInPerspective);
    translationStatisticsUpdater.updateFilteredReviewedWordCount(totalInPerspective,
        reviewedInPerspective);
    translationStatisticsUpdater.updateFilteredSignedOffWordCount(totalInPerspective,
        signedOffInPerspective);
  }

  /**
   * Replaces the index entry at the document ordinal with content built from the restored segment,
   * using the holder's autopropagator and segment history option. It then re-queries note elements
   * over the holder's index results and stores the result for prepareNotesTable.
   */
  private void updateIndex(XliffSegment xliffSegment,
      DocumentSegmentPosition documentSegmentPosition) {
    XliffDocumentHolderExtended xliffDocumentHolder = (XliffDocumentHolderExtended) getDocumentHolder();
    PlainIndex plainIndex = xliffDocumentHolder.getPlainIndex();
    Autopropagator autopropagator = xliffDocumentHolder.getAutopropagator();
    SegmentContent segmentContent = IndexContentCreator.getInstance().createContent(xliffSegment,
        autopropagator, xliffDocumentHolder.getSegmentHistoryOption());
    plainIndex.update(documentSegmentPosition.getDocumentOrdinal(), segmentContent);
    NotesElementSearchResult notesIndexResult = plainIndex
        .getSegmentElements(new NoteElementsFilter(), xliffDocumentHolder.getIndexResults());
    xliffDocumentHolder.setNotesIndexResult(notesIndexResult);
  }

  /**
   * Only the active sub-table gets the new count; it is flagged so the UI redraws it.
   */
  private void updateNotesTable(NotesTable notesTableWUIElement, int noteCount) {
    SingleNotesTable activeSubElement = notesTableWUIElement
        .getActiveSubElement();
    activeSubElement.setNoteCount(noteCount);
    activeSubElement.setRefreshNeeded();
  }

  /**
   * Document-level counterpart of updateFilteredSegmentCountStatistics. It is called only when
   * translated state flips, so the translated count moves by exactly one and the total segment
   * count is kept.
   */
  private void updateSegmentCountStatistics(boolean segmentTranslatedValue, Bilingment document,
      TranslationStatisticsUpdater translationStatisticsUpdater,
      TranslationStatistics docStats) {
    int totalTranslatedSegmentsCount = docStats.getTranslatedSegmentsCount();
    if (segmentTranslatedValue) {
      totalTranslatedSegmentsCount++;
    } else {
      totalTranslatedSegmentsCount--;
    }
    translationStatisticsUpdater.updateSegmentsCountStatistics(document,
        docStats.getTotalSegmentsCount(), totalTranslatedSegmentsCount);
  }

  /**
   * Each of the total, translated, reviewed and signed-off word counts is shifted by the
   * after-minus-before delta of the single segment, so the other segments need not be recounted.
   */
  private void updateWordCountStatistics(XliffSegment xliffSegment,
      XliffSegment nextVersionSegment,
      TranslationStatisticsService translationStatisticsService, Bilingment document,
      TranslationStatisticsUpdater translationStatisticsUpdater,
      TranslationStatistics docStats) {

    TmOptionsConfigurationItem tmOptionsConfigurationItem = getDocumentHolder().getBlProject()
        .getMlProject()
        .getProjectConfigurationItem(TmOptionsConfigurationItem.class);
    WordCountConfiguration wordCountConfiguration = tmOptionsConfigurationItem
        .getWordCountConfiguration();
    TokenizationConfiguration tokenizationConfiguration = tmOptionsConfigurationItem
        .getLeverageOptions().getTokenizationConfiguration();
    List<String> countableTokens = tmOptionsConfigurationItem.getLeverageOptions()
        .getCountableTokens();
    TranslationStatistics segmentTranslationStatisticsAfter = translationStatisticsService
        .recalculateSegmentTranslationStatistics(nextVersionSegment, wordCountConfiguration,
            tokenizationConfiguration, countableTokens);
    TranslationStatistics segmentTranslationStatisticsBefore = translationStatisticsService
        .recalculateSegmentTranslationStatistics(xliffSegment, wordCountConfiguration,
            tokenizationConfiguration, countableTokens);
    int wordsCountDiff = segmentTranslationStatisticsAfter.getTotalWordsCount()
        - segmentTranslationStatisticsBefore.getTotalWordsCount();
    int translatedWordsCountDiff = segmentTranslationStatisticsAfter.getTranslatedWordsCount()
        - segmentTranslationStatisticsBefore.getTranslatedWordsCount();
    int reviewedWordsCountDiff = segmentTranslationStatisticsAfter.getReviewedWordsCount()
        - segmentTranslationStatisticsBefore.getReviewedWordsCount();
    int signedOffWordsCountDiff = segmentTranslationStatisticsAfter.getSignedOffWordsCount()
        - segmentTranslationStatisticsBefore.getSignedOffWordsCount();
    // For example, document stats of 500 total and 200 translated, with a segment going from 8 to
    // 10 total and from 0 to 10 translated words, become 502 and 210.
    int total = docStats.getTotalWordsCount() + wordsCountDiff;
    int translated = docStats.getTranslatedWordsCount() + translatedWordsCountDiff;
    int reviewed = docStats.getReviewedWordsCount() + reviewedWordsCountDiff;
    int signedOff = docStats.getSignedOffWordsCount() + signedOffWordsCountDiff;
    translationStatisticsUpdater.updateTranslatedWordCount(document, total, translated);
    translationStatisticsUpdater.updateReviewedWordCount(document, total, reviewed);
    translationStatisticsUpdater.updateSignedOffWordCount(document, total, signedOff);
  }

}
