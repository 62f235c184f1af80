/*
 * Applies and reverts the merge of two adjacent XLIFF segments in an open document, as an undoable
 * editor command. Both directions follow the same order. First they capture the segments at the
 * stored position. Then they switch the affected paragraphs to another version and rebuild the
 * holder's segment id map. Finally they look the segments up again and bring the autopropagator,
 * the plain index, the word and segment statistics and the editor views in line with the new
 * layout. The holder, the paragraph versions and the position all come from the constructor, so
 * redo and undo act on the same place each time.
 */
package org.brarimex.editor.xliff.command.impl;

import java.util.List;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.index.services.NotesElementSearchResult;
import org.brarimex.editor.index.services.PlainIndex;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsService;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.wui.elements.NotesTable;
import org.brarimex.editor.wui.elements.SingleNotesTable;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.command.UCommand;
import org.brarimex.editor.xliff.command.UCommandContext;
import org.brarimex.editor.xliff.command.UCommandResult;
import org.brarimex.editor.xliff.command.UCommandType;
import org.brarimex.editor.xliff.commons.operator.AbstractBilingmentElementsProcessor;
import org.brarimex.editor.xliff.commons.operator.BilingmentElementsIterator;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.filter.IndexContentCreator;
import org.brarimex.editor.xliff.filter.NoteElementsFilter;
import org.brarimex.editor.xliff.mvc.DocumentSegmentPosition;
import org.brarimex.editor.xliff.operator.processors.SegmentCountUpdaterProcessor;
import org.brarimex.editor.xliff.operator.processors.SegmentIdProcessor;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.TranslationStatisticsUpdater;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorConfig;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.splitmerge.AlteredParagraphs;
import org.brarimex.tm3.api.configuration.segmenter.WordCountConfiguration;
import org.brarimex.tm3.api.configuration.tokenization.TokenizationConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Redo performs the merge and undo restores the two split segments; each returns a fresh result on
 * success and null when the expected segments cannot be found.
 */
public class UCommandMerge implements UCommand {

	private static final Logger LOG = LoggerFactory.getLogger(UCommandMerge.class);

	/**
	 * The first paragraph is dereferenced without a check, so it must be present; the second
	 * paragraph may be null and is then skipped.
	 */
	private final AlteredParagraphs _alteredParagraphs;
	private final XliffDocumentHolderExtended _documentHolder;
	/**
	 * Built once from the segment holder and never changed; it supplies both the document ordinal
	 * used for segment lookup and the index ordinal used by the plain index.
	 */
	private final DocumentSegmentPosition _documentSegmentPosition;

	public UCommandMerge(XliffDocumentHolderExtended holder, DocumentSegmentHolder segmentHolder,
			AlteredParagraphs alteredParagraphs) {
		_documentHolder = holder;
		_documentSegmentPosition = new DocumentSegmentPosition(segmentHolder);
		_alteredParagraphs = alteredParagraphs;
	}

	@Override
	public UCommandType getCommandType() {
		return UCommandType.MERGE;
	}

	/**
	 * Segment lookups before and after the version switch rely on the document ordinal staying the
	 * same while the document content changes underneath it.
	 */
	public UCommandResult redo(UCommandContext uCommandContext) {

		// calculate segments to merge in current version of document
		XliffSegment segment1ToMerge = findSegment(getDocumentSegmentPosition().getDocumentOrdinal());
		// The segment after the first one is the second merge partner, so the position must not
		// point at the last segment for the merge to have both inputs.
		XliffSegment segment2ToMerge = findSegment(getDocumentSegmentPosition().getDocumentOrdinal() + 1);

		// Paragraphs are moved to their next version only after both source segments have been
		// captured, because afterwards the same ordinals return the merged content.
		restoreTempAttributesUpdate(false);
		restoreMergedParagraphsUpdate(false);

		// Runs after the version switch and before the lookup below, so the id map in the holder
		// matches the merged layout.
		updateSegmentCountAndSegmentIdMapInDocumentHolder();

		// calculate new version that contains merged segment
		XliffSegment restoredSegment = findSegment(getDocumentSegmentPosition().getDocumentOrdinal());

		UCommandResult result = null;
		// If nothing is found at the ordinal, the index, statistics and views are left untouched
		// and the method returns null.
		if (restoredSegment != null) {
			// The old segments and the merged one are all needed here, because the index and the
			// statistics are updated by difference rather than rebuilt.
			updateDocumentIndexResultOnRedo(segment1ToMerge, segment2ToMerge, restoredSegment);
			updateDocumentStatisticsOnRedo(uCommandContext, segment1ToMerge, segment2ToMerge, restoredSegment,
					getDocumentHolder(), getDocumentSegmentPosition().getDocumentOrdinal());
			prepareSegment(uCommandContext, restoredSegment);

			// reset last edited segment indicator
			getDocumentHolder().setLastEditedSegment(-1);

			getDocumentHolder().getDocument().setDocumentModified(true);

			// The filtered count shown by the editor is taken from the index results that the
			// index update has just stored in the holder.
			SingleXliffEditor singleXliffEditor = uCommandContext
					.getWuiElementHolder().getElement(XliffEditor.class).getActiveSubElement();
			singleXliffEditor.setFilteredSegmentCount(getDocumentHolder().getIndexResults().segmentCount);
			singleXliffEditor.requestColdStart(false);
			// Captures state for the holder's editor elements once all of the above changes have
			// been applied.
			uCommandContext.createStates(uCommandContext.getWuiElementHolder()
					.getElements(getDocumentHolder().getWuiElementGroup().getEditorElements()));

			result = new UCommandResult();
		} else {
			LOG.error("No next version of paragraph containing requested segment!");
		}

		return result;
	}

	/**
	 * Mirrors redo with the opposite version direction; here one segment is captured before the
	 * switch and two are looked up after it.
	 */
	public UCommandResult undo(UCommandContext uCommandContext) {
		// calculate segment in current version of document (= the one that will be split in previous version)
		XliffSegment mergedSegment = findSegment(getDocumentSegmentPosition().getDocumentOrdinal());

		// The merged segment has to be read before this call, since afterwards the ordinal
		// resolves to the first half of the split.
		restoreTempAttributesUpdate(true);
		restoreMergedParagraphsUpdate(true);

		updateSegmentCountAndSegmentIdMapInDocumentHolder();

		// calculate versions of segments that are results of the split
		XliffSegment restoredSegment1 = findSegment(getDocumentSegmentPosition().getDocumentOrdinal());
		XliffSegment restoredSegment2 = findSegment(getDocumentSegmentPosition().getDocumentOrdinal() + 1);

		UCommandResult result = null;
		// Both halves must exist; if either is missing, the method logs the error and returns null
		// without touching the index or statistics.
		if (restoredSegment1 != null && restoredSegment2 != null) {
			updateDocumentIndexResultOnUndo(mergedSegment, restoredSegment1, restoredSegment2);
			updateDocumentStatisticsOnUndo(uCommandContext, mergedSegment, restoredSegment1, restoredSegment2,
					getDocumentHolder(), getDocumentSegmentPosition().getDocumentOrdinal());
			prepareSegment(uCommandContext, restoredSegment1);

			// reset last edited segment indicator
			getDocumentHolder().setLastEditedSegment(-1);

			getDocumentHolder().getDocument().setDocumentModified(true);

			SingleXliffEditor singleXliffEditor = uCommandContext
					.getWuiElementHolder().getElement(XliffEditor.class).getActiveSubElement();
			singleXliffEditor.setFilteredSegmentCount(getDocumentHolder().getIndexResults().segmentCount);
			singleXliffEditor.requestColdStart(false);
			// The notes table gets its count from the notes search result that the index update on
			// undo has just stored.
			SingleNotesTable singleNotesTable = uCommandContext.getWuiElementHolder()
					.getElement(NotesTable.class).getActiveSubElement();
			singleNotesTable.setNoteCount(getDocumentHolder().getNotesIndexResult().count);
			singleNotesTable.setRefreshNeeded();
			uCommandContext.createStates(uCommandContext.getWuiElementHolder()
					.getElements(getDocumentHolder().getWuiElementGroup().getEditorElements()));

			result = new UCommandResult();
		} else {
			LOG.error("No previous version of paragraph containing requested segment!");
		}

		return result;
	}

	/**
	 * Looks up by document ordinal in the holder's current document, so the result depends on
	 * which paragraph versions are active at the time of the call.
	 */
	private XliffSegment findSegment(int documentOrdinal) {
		return getDocumentHolder().getDocument().getSegment(documentOrdinal);
	}

	private AlteredParagraphs getAlteredParagraphs() {
		return _alteredParagraphs;
	}

	private XliffDocumentHolderExtended getDocumentHolder() {
		return _documentHolder;
	}

	private DocumentSegmentPosition getDocumentSegmentPosition() {
		return _documentSegmentPosition;
	}

	/**
	 * The segment holder passed to the preparator combines the given segment with both ordinals of
	 * this command's position and the holder's file name.
	 */
	private void prepareSegment(UCommandContext uCommandContext, XliffSegment segment) {
		SegmentPreparatorConfig config = new SegmentPreparatorConfig();

		config.setXliffHolder(getDocumentHolder());
		config.setDocumentSegmentHolder(new DocumentSegmentHolder(segment,
				getDocumentSegmentPosition().getDocumentOrdinal(), getDocumentSegmentPosition().getIndexOrdinal(),
				getDocumentHolder().getFilename()));
		// All three flags are set to true, telling the preparator that the status, source and
		// target of the segment have already changed.
		config.setSegmentStatusAlreadyChanged(true);
		config.setSegmentSourceAlreadyChanged(true);
		config.setSegmentTargetAlreadyChanged(true);

		uCommandContext.getSegmentPreparatorService().prepareSegment(config);
	}

	/**
	 * The first paragraph is always switched, and the second only when it is non-null.
	 */
	private void restoreMergedParagraphsUpdate(boolean previous) {
		restoreParagraph(previous, getAlteredParagraphs().getFirstParagraph());

		if (getAlteredParagraphs().getSecondParagraph() != null) {
			restoreParagraph(previous, getAlteredParagraphs().getSecondParagraph());
		}
	}

	/**
	 * Calls the previous-version or the next-version getter of the paragraph depending on the
	 * flag; the returned value is not kept.
	 */
	private void restoreParagraph(boolean previous, XliffParagraph p) {
		if (previous) {
			p.getPreviousVersion();
		} else {
			p.getNextVersion();
		}
	}

	/**
	 * Walks the paragraphs of the document that owns the first altered paragraph, in iteration
	 * order. Nothing happens until a paragraph's id equals the first paragraph's id. That
	 * paragraph and every one after it are then switched the same way. If no id matches, no
	 * paragraph is switched.
	 */
	private void restoreTempAttributesUpdate(boolean previous) {
		String mergedParagraphId = getAlteredParagraphs().getFirstParagraph().getId();
		boolean startRevertingParagraphs = false;

		XliffDocument document = getAlteredParagraphs().getFirstParagraph().getDocument();
		XliffDocument.XliffParagraphIterator paragraphIterator = document.getParagraphIterator();
		while (paragraphIterator.hasNext()) {
			XliffParagraph p = paragraphIterator.next();
			if (startRevertingParagraphs) {
				restoreParagraph(previous, p);
			} else if (p.getId().equals(mergedParagraphId)) {
				restoreParagraph(previous, p);
				startRevertingParagraphs = true;
			}
		}
	}

	/**
	 * The autopropagator is merged before the index content is created, because the content for
	 * the merged segment is built from the autopropagator's entries.
	 */
	private void updateDocumentIndexResultOnRedo(XliffSegment segment1ToMerge, XliffSegment segment2ToMerge,
			XliffSegment restoredSegment) {

		getDocumentHolder().getAutopropagator()
				.merge(segment1ToMerge.getSource(), segment2ToMerge.getSource(), restoredSegment.getSource(),
						getDocumentSegmentPosition().getDocumentOrdinal());

		SegmentContent mergedSegmentContent = IndexContentCreator.getInstance().createContent(restoredSegment,
				getDocumentHolder().getAutopropagator(), getDocumentHolder().getSegmentHistoryOption());

		PlainIndex plainIndex = getDocumentHolder().getPlainIndex();
		// The plain index is addressed by the index ordinal, while the autopropagator above uses
		// the document ordinal.
		plainIndex.merge(getDocumentSegmentPosition().getIndexOrdinal(), mergedSegmentContent);
		// After the local merge, the whole segment list is read back with no filter arguments and
		// stored as the holder's table view result.
		IndexResult tableViewResult = plainIndex.getSegments(null, null);
		// Notes are searched only within the segments just read, so the notes result always
		// matches the stored index result.
		NotesElementSearchResult notesIndexResult = plainIndex
				.getSegmentElements(new NoteElementsFilter(), tableViewResult);
		getDocumentHolder().setIndexResults(tableViewResult);
		getDocumentHolder().setNotesIndexResult(notesIndexResult);
	}

	private void updateDocumentIndexResultOnUndo(XliffSegment mergedSegment, XliffSegment restoredSegment1,
			XliffSegment restoredSegment2) {
		// The autopropagator is split first, so the index content of both halves is built from its
		// entries for the halves.
		getDocumentHolder().getAutopropagator().split(mergedSegment.getSource(),
				getDocumentSegmentPosition().getDocumentOrdinal(), restoredSegment1.getSource(),
				restoredSegment2.getSource());

		SegmentContent segmentContent1 = IndexContentCreator.getInstance().createContent(restoredSegment1,
				getDocumentHolder().getAutopropagator(), getDocumentHolder().getSegmentHistoryOption());
		SegmentContent segmentContent2 = IndexContentCreator.getInstance().createContent(restoredSegment2,
				getDocumentHolder().getAutopropagator(), getDocumentHolder().getSegmentHistoryOption());

		PlainIndex plainIndex = getDocumentHolder().getPlainIndex();
		plainIndex.split(getDocumentSegmentPosition().getIndexOrdinal(), segmentContent1, segmentContent2);
		IndexResult tableViewResult = plainIndex.getSegments(null, null);
		NotesElementSearchResult notesIndexResult = plainIndex
				.getSegmentElements(new NoteElementsFilter(), tableViewResult);
		getDocumentHolder().setIndexResults(tableViewResult);
		getDocumentHolder().setNotesIndexResult(notesIndexResult);
	}

	/**
	 * Only the second merged segment is counted as removed. For example, with 40 total and 25
	 * translated segments and a translated second segment, the counts become 39 and 24. The
	 * translation state of the first segment does not enter the calculation.
	 */
	private void updateDocumentSegmentCountOnMerge(TranslationStatisticsService translationStatisticsService,
			XliffSegment segment2ToMerge, XliffDocumentHolderExtended holder, int documentOrdinal) {
		TranslationStatisticsUpdater statisticsUpdater = holder.getTranslationStatisticsUpdater();

		Bilingment document = holder.getDocument();

		// When the document has subdocuments, the statistics of the subdocument at the document
		// ordinal are updated instead of those of the whole document.
		if (document.containsSubdocuments()) {
			document = document.getSubdocument(documentOrdinal);
		}

		TranslationStatistics documentStatistics = statisticsUpdater.getDocumentStatistics(document);

		int totalSegments = documentStatistics.getTotalSegmentsCount();
		int translatedSegments = documentStatistics.getTranslatedSegmentsCount();

		totalSegments--;
		if (translationStatisticsService.isSegmentTranslated(segment2ToMerge)) {
			translatedSegments--;
		}

		statisticsUpdater.updateSegmentsCountStatistics(document, totalSegments, translatedSegments);
	}

	/**
	 * Reverses the merge count change: the total always gains one segment, and the translated
	 * count gains one only if the second half is counted as translated.
	 */
	private void updateDocumentSegmentCountOnSplit(TranslationStatisticsService translationStatisticsService,
			XliffSegment splitSegment2, XliffDocumentHolderExtended holder, int documentOrdinal) {
		TranslationStatisticsUpdater statisticsUpdater = holder.getTranslationStatisticsUpdater();

		Bilingment document = holder.getDocument();

		if (document.containsSubdocuments()) {
			document = document.getSubdocument(documentOrdinal);
		}

		TranslationStatistics documentStatistics = statisticsUpdater.getDocumentStatistics(document);

		int totalSegments = documentStatistics.getTotalSegmentsCount();
		int translatedSegments = documentStatistics.getTranslatedSegmentsCount();

		// For example, 39 total and 24 translated with a translated second half become 40 and 25.
		totalSegments++;
		if (translationStatisticsService.isSegmentTranslated(splitSegment2)) {
			translatedSegments++;
		}

		statisticsUpdater.updateSegmentsCountStatistics(document, totalSegments, translatedSegments);
	}

	/**
	 * Update document statistics after merge
	 */
	private void updateDocumentStatisticsOnRedo(UCommandContext uCommandContext, XliffSegment segment1ToMerge,
			XliffSegment segment2ToMerge, XliffSegment segment, XliffDocumentHolderExtended holder,
			int documentOrdinal) {
		// Statistics for all three segments are recalculated with the project's word count,
		// tokenization and countable token settings, so the differences below are computed on the
		// same basis.
		TranslationStatisticsService translationStatisticsService = uCommandContext.getTranslationStatisticsService();

		TmOptionsConfigurationItem tmOptionsConfigurationItem = holder.getBlProject().getMlProject()
				.getProjectConfigurationItem(TmOptionsConfigurationItem.class);
		WordCountConfiguration wordCountConfiguration = tmOptionsConfigurationItem.getWordCountConfiguration();
		TokenizationConfiguration tokenizationConfiguration = tmOptionsConfigurationItem.getLeverageOptions()
				.getTokenizationConfiguration();
		List<String> countableTokens = tmOptionsConfigurationItem.getLeverageOptions().getCountableTokens();

		TranslationStatistics segmentTranslationStatistics = translationStatisticsService
				.recalculateSegmentTranslationStatistics(segment, wordCountConfiguration, tokenizationConfiguration,
						countableTokens);
		TranslationStatistics segment1ToMergeTranslationStatistics = translationStatisticsService
				.recalculateSegmentTranslationStatistics(segment1ToMerge, wordCountConfiguration,
						tokenizationConfiguration, countableTokens);
		TranslationStatistics segment2ToMergeTranslationStatistics = translationStatisticsService
				.recalculateSegmentTranslationStatistics(segment2ToMerge, wordCountConfiguration,
						tokenizationConfiguration, countableTokens);

		// Each change is the merged segment's count minus both inputs. For example, a merged
		// segment of 12 words built from 5 and 7 gives a total change of 0, while a translated
		// change of 0 minus 5 minus 0 gives minus 5.
		int total = segmentTranslationStatistics.getTotalWordsCount()
				- segment1ToMergeTranslationStatistics.getTotalWordsCount()
				- segment2ToMergeTranslationStatistics.getTotalWordsCount();
		int translated = segmentTranslationStatistics.getTranslatedWordsCount()
				- segment1ToMergeTranslationStatistics.getTranslatedWordsCount()
				- segment2ToMergeTranslationStatistics.getTranslatedWordsCount();
		int reviewed = segmentTranslationStatistics.getReviewedWordsCount()
				- segment1ToMergeTranslationStatistics.getReviewedWordsCount()
				- segment2ToMergeTranslationStatistics.getReviewedWordsCount();
		int signedOff = segmentTranslationStatistics.getSignedOffWordsCount()
				- segment1ToMergeTranslationStatistics.getSignedOffWordsCount()
				- segment2ToMergeTranslationStatistics.getSignedOffWordsCount();

		// Only the merged segment's stored word count is refreshed, since the two inputs no longer
		// exist in the current version.
		segment.setWordCount(segmentTranslationStatistics.getTotalWordsCount());

		// Word counts are applied before segment counts; both go through the same subdocument
		// selection by document ordinal.
		updateDocumentWordCountStatistics(holder, documentOrdinal, total, translated, reviewed, signedOff);

		updateDocumentSegmentCountOnMerge(translationStatisticsService, segment2ToMerge, holder, documentOrdinal);
	}

	/**
	 * Update document statistics after split
	 */
	private void updateDocumentStatisticsOnUndo(UCommandContext uCommandContext, XliffSegment splittingSegment,
			XliffSegment splitSegment1, XliffSegment splitSegment2, XliffDocumentHolderExtended holder,
			int documentOrdinal) {
		// Uses the same configuration lookup as the redo statistics, so a split and a merge of the
		// same segment give opposite changes.
		TranslationStatisticsService translationStatisticsService = uCommandContext.getTranslationStatisticsService();

		TmOptionsConfigurationItem tmOptionsConfigurationItem = holder.getBlProject().getMlProject()
				.getProjectConfigurationItem(TmOptionsConfigurationItem.class);
		WordCountConfiguration wordCountConfiguration = tmOptionsConfigurationItem.getWordCountConfiguration();
		TokenizationConfiguration tokenizationConfiguration = tmOptionsConfigurationItem.getLeverageOptions()
				.getTokenizationConfiguration();
		List<String> countableTokens = tmOptionsConfigurationItem.getLeverageOptions().getCountableTokens();

		TranslationStatistics segmentTranslationStatistics = translationStatisticsService
				.recalculateSegmentTranslationStatistics(splittingSegment, wordCountConfiguration,
						tokenizationConfiguration, countableTokens);
		TranslationStatistics splitSegment1TranslationStatistics = translationStatisticsService
				.recalculateSegmentTranslationStatistics(splitSegment1, wordCountConfiguration,
						tokenizationConfiguration, countableTokens);
		TranslationStatistics splitSegment2TranslationStatistics = translationStatisticsService
				.recalculateSegmentTranslationStatistics(splitSegment2, wordCountConfiguration,
						tokenizationConfiguration, countableTokens);

		// Each change is the sum of the halves minus the merged segment. For example, halves of 5
		// and 7 words from a 12-word segment give a total change of 0, and translated halves of 5
		// and 0 from an untranslated merge give plus 5.
		int total = splitSegment1TranslationStatistics.getTotalWordsCount()
				+ splitSegment2TranslationStatistics.getTotalWordsCount()
				- segmentTranslationStatistics.getTotalWordsCount();
		int translated = splitSegment1TranslationStatistics.getTranslatedWordsCount()
				+ splitSegment2TranslationStatistics.getTranslatedWordsCount()
				- segmentTranslationStatistics.getTranslatedWordsCount();
		int reviewed = splitSegment1TranslationStatistics.getReviewedWordsCount()
				+ splitSegment2TranslationStatistics.getReviewedWordsCount()
				- segmentTranslationStatistics.getReviewedWordsCount();
		int signedOff = splitSegment1TranslationStatistics.getSignedOffWordsCount()
				+ splitSegment2TranslationStatistics.getSignedOffWordsCount()
				- segmentTranslationStatistics.getSignedOffWordsCount();

		// Both halves get their recalculated word count stored, because each is again a separate
		// segment in the restored version.
		splitSegment1.setWordCount(splitSegment1TranslationStatistics.getTotalWordsCount());
		splitSegment2.setWordCount(splitSegment2TranslationStatistics.getTotalWordsCount());

		updateDocumentWordCountStatistics(holder, documentOrdinal, total, translated, reviewed, signedOff);

		updateDocumentSegmentCountOnSplit(translationStatisticsService, splitSegment2, holder, documentOrdinal);
	}

	/**
	 * Receives changes rather than absolute values and adds them to the current document or
	 * subdocument statistics before writing them back.
	 */
	private void updateDocumentWordCountStatistics(XliffDocumentHolderExtended holder, int documentOrdinal,
			int totalWords, int translatedWords, int reviewedWords, int signedOffWords) {
		TranslationStatisticsUpdater statisticsUpdater = holder.getTranslationStatisticsUpdater();
		Bilingment document = holder.getDocument();

		if (document.containsSubdocuments()) {
			document = document.getSubdocument(documentOrdinal);
		}

		TranslationStatistics documentStatistics = statisticsUpdater.getDocumentStatistics(document);

		// For example, 1000 total words with a change of minus 2 gives 998, and that new total is
		// passed along with each of the three category counts.
		totalWords += documentStatistics.getTotalWordsCount();
		translatedWords += documentStatistics.getTranslatedWordsCount();
		statisticsUpdater.updateTranslatedWordCount(document, totalWords, translatedWords);

		reviewedWords += documentStatistics.getReviewedWordsCount();
		// The reviewed and signed-off counts are written against the same updated total word count
		// as the translated count.
		statisticsUpdater.updateReviewedWordCount(document, totalWords, reviewedWords);

		signedOffWords += documentStatistics.getSignedOffWordsCount();
		statisticsUpdater.updateSignedOffWordCount(document, totalWords, signedOffWords);
	}

	/**
	 * Recomputes segment-level data for the whole document after the paragraph versions have
	 * changed.
	 */
	private void updateSegmentCountAndSegmentIdMapInDocumentHolder() {
		SegmentCountUpdaterProcessor segmentCountUpdaterProcessor = new SegmentCountUpdaterProcessor();
		SegmentIdProcessor segmentIdProcessor = new SegmentIdProcessor();
		Bilingment bilingment = getDocumentHolder().getDocument();

		// One pass over the document drives both processors, which receive each element in the
		// order given in the array.
		new BilingmentElementsIterator().iterate(bilingment, null,
				new AbstractBilingmentElementsProcessor[] { segmentCountUpdaterProcessor, segmentIdProcessor });

		// The holder's segment id map is replaced by the map collected in this pass.
		getDocumentHolder().setSegmentIdMap(segmentIdProcessor.getSegmentIdMap());
	}
}
