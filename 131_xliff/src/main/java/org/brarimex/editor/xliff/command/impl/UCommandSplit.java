/*
 * Applies and reverts the split of one XLIFF segment into two, as an undoable editor command of
 * type SPLIT. Redo and undo follow the same path: they step the affected paragraphs to their next
 * or previous version and rebuild the segment-id map by walking the whole document. They then
 * carry the change into the autopropagator, the plain index and its notes result, the word and
 * segment statistics, the segment preparator and the active editor views. The split position and
 * the altered paragraphs are fixed at construction and shared by every step. Paragraphs must be
 * stepped before segments are read back at the stored ordinal, because that ordinal then names a
 * different segment.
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
 * All three fields are final and set once, so repeated redo and undo calls work on the same
 * position and the same altered paragraphs.
 */
public class UCommandSplit implements UCommand {

	/**
	 * Used only to report a segment that is missing after paragraphs have been stepped.
	 */
	private static final Logger LOG = LoggerFactory
			.getLogger(UCommandSplit.class);

	/**
	 * The altered paragraphs.
	 */
	private final AlteredParagraphs _alteredParagraphs;

	/**
	 * The document holder.
	 */
	private final XliffDocumentHolderExtended _documentHolder;

	/**
	 * The splitted segment position.
	 */
	private final DocumentSegmentPosition _documentSegmentPosition;

	public UCommandSplit(XliffDocumentHolderExtended documentHolder,
			DocumentSegmentHolder segmentHolder,
			AlteredParagraphs alteredParagraphs) {
		_documentHolder = documentHolder;
		// Wraps the segment holder given at construction; this class only reads its document and
		// index ordinals, so the split position stays fixed for every later redo and undo.
		_documentSegmentPosition = new DocumentSegmentPosition(segmentHolder);
		_alteredParagraphs = alteredParagraphs;
	}

	@Override
	public UCommandType getCommandType() {
		return UCommandType.SPLIT;
	}

	/**
	 * Re-applies the split. The segment at the stored document ordinal is read before any
	 * paragraph is stepped, because afterwards that ordinal and the next one hold the two halves.
	 * All three segments are needed to split the autopropagator and the index and to compute the
	 * statistics deltas. If either half is missing, it returns null and the paragraph versions
	 * stay stepped.
	 */
	public UCommandResult redo(UCommandContext uCommandContext) {
		// Localize and retrieve splitting segment (segment to be split again
		// by re-doing split command)
		XliffSegment splittingSegment = findSegment(getDocumentSegmentPosition()
				.getDocumentOrdinal());

		// Restore versions of the split paragraph and all paragraphs
		// following it
		restoreTempAttributesUpdate(false);

		// Update splitted paragraphs - re-restore to next versions
		restoreSplitParagraphsUpdate(false);

		// Update segment count and segment-id map
		updateSegmentCountAndSegmentIdMapInDocumentHolder();

		// Retrieve re-restored split-segments
		XliffSegment splitSegment1 = findSegment(getDocumentSegmentPosition()
				.getDocumentOrdinal());
		// Ordinal plus one is where the second half sits once the split paragraph versions are
		// active.
		XliffSegment splitSegment2 = findSegment(getDocumentSegmentPosition()
				.getDocumentOrdinal() + 1);

		UCommandResult result = null;

		// Index, statistics, segment preparation and views change only when both halves exist.
		if (splitSegment1 == null || splitSegment2 == null) {
			LOG.error("No next version of paragraph containing requested segment!");
		} else {
			// Update document index result
			updateDocumentIndexResultOnRedo(splittingSegment, splitSegment1,
					splitSegment2);

			// Update document statistics - word and segment counts
			updateDocumentStatisticsOnRedo(uCommandContext,
					splittingSegment,
					splitSegment1,
					splitSegment2,
					getDocumentHolder(),
					getDocumentSegmentPosition().getDocumentOrdinal());

			// Prepare split segment 1
			prepareSegment(uCommandContext, splitSegment1);

			// Reset last edited segment id
			getDocumentHolder().setLastEditedSegment(-1);

			// Mark document modified
			getDocumentHolder().getDocument().setDocumentModified(true);

			// Update segment count in xliff filter and request
			// cold-start for xliff-editor components
			SingleXliffEditor activeSingleXliffEditor = uCommandContext
					.getWuiElementHolder().getElement(XliffEditor.class)
					.getActiveSubElement();
			// The filtered count is read from the index result that
			// updateDocumentIndexResultOnRedo stored above, so this must run after it.
			activeSingleXliffEditor
					.setFilteredSegmentCount(getDocumentHolder()
							.getIndexResults().segmentCount);
			activeSingleXliffEditor.requestColdStart(false);

			// Create states of editor WUI elements
			uCommandContext.createStates(uCommandContext.getWuiElementHolder()
					.getElements(getDocumentHolder().getWuiElementGroup()
							.getEditorElements()));

			// A non-null result tells the caller the command succeeded; this code sets no data on
			// it.
			result = new UCommandResult();
		}

		return result;
	}

	/**
	 * Reverts the split by merging the two halves back into one. The halves at the stored ordinal
	 * and the next one are read before paragraphs are stepped back, because afterwards that
	 * ordinal holds the merged segment. Unlike redo, undo also refreshes the notes table view.
	 */
	public UCommandResult undo(UCommandContext uCommandContext) {
		// Localize and retrieve split segments (segments to be merged by
		// un-doing split command)
		XliffSegment splitSegment1 = getDocumentHolder().getDocument()
				.getSegment(getDocumentSegmentPosition().getDocumentOrdinal());
		// Same lookup that findSegment performs, written out directly.
		XliffSegment splitSegment2 = getDocumentHolder()
				.getDocument()
				.getSegment(getDocumentSegmentPosition().getDocumentOrdinal()
						+ 1);

		// Restore versions of the split paragraph and all paragraphs
		// following it
		restoreTempAttributesUpdate(true);

		// Update splitted paragraphs - re-restore to previous versions
		restoreSplitParagraphsUpdate(true);

		// Update segment count and segment-id map
		updateSegmentCountAndSegmentIdMapInDocumentHolder();

		// Get un-split segment (the splitting segment)
		XliffSegment splittingSegment = getDocumentHolder().getDocument()
				.getSegment(getDocumentSegmentPosition().getDocumentOrdinal());

		UCommandResult result = null;

		// Only the merged segment is checked; index, statistics and views change only when it
		// exists.
		if (splittingSegment == null) {
			LOG.error("No previous version of paragraph containing requested segment!");
		} else {
			// Update document index result
			updateDocumentIndexResultOnUndo(splitSegment1, splitSegment2,
					splittingSegment);

			// Update document statistics - word and segment counts
			updateDocumentStatisticsOnUndo(uCommandContext,
					splitSegment1,
					splitSegment2,
					splittingSegment,
					getDocumentHolder(),
					getDocumentSegmentPosition().getDocumentOrdinal());

			// Prepare splitting segment
			prepareSegment(uCommandContext, splittingSegment);

			// Reset last edited segment id
			getDocumentHolder().setLastEditedSegment(-1);

			// Mark document modified
			getDocumentHolder().getDocument().setDocumentModified(true);

			// Update segment count in xliff filter and request
			// cold-start for xliff-editor components
			SingleXliffEditor activeSingleXliffEditor = uCommandContext
					.getWuiElementHolder().getElement(XliffEditor.class)
					.getActiveSubElement();
			activeSingleXliffEditor
					.setFilteredSegmentCount(getDocumentHolder()
							.getIndexResults().segmentCount);
			activeSingleXliffEditor.requestColdStart(false);

			// Update notes index result and table view ready to be refreshed
			SingleNotesTable activeSingleNotesTable = uCommandContext
					.getWuiElementHolder().getElement(NotesTable.class)
					.getActiveSubElement();
			// The note count comes from the notes result stored by
			// updateDocumentIndexResultOnUndo, so this step must follow it.
			activeSingleNotesTable.setNoteCount(getDocumentHolder()
					.getNotesIndexResult().count);
			activeSingleNotesTable.setRefreshNeeded();

			// Create states of editor WUI elements
			uCommandContext.createStates(uCommandContext.getWuiElementHolder()
					.getElements(getDocumentHolder().getWuiElementGroup()
							.getEditorElements()));

			result = new UCommandResult();
		}

		return result;
	}

	/**
	 * Resolves the ordinal against the paragraph versions active at call time, so the same number
	 * gives the original segment before stepping and the first half after it.
	 */
	private XliffSegment findSegment(int sequenceNumber) {
		return getDocumentHolder().getDocument().getSegment(sequenceNumber);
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
	 * Hands one segment to the context's segment preparator. The segment is described by the
	 * stored document and index ordinals and the holder's filename, so the same position is used
	 * for the first half on redo and for the merged segment on undo.
	 */
	private void prepareSegment(UCommandContext uCommandContext,
			XliffSegment segment) {
		SegmentPreparatorConfig config = new SegmentPreparatorConfig();

		config.setXliffHolder(getDocumentHolder());

		config.setDocumentSegmentHolder(new DocumentSegmentHolder(segment,
				getDocumentSegmentPosition().getDocumentOrdinal(),
				getDocumentSegmentPosition().getIndexOrdinal(),
				getDocumentHolder().getFilename()));

		// These three flags tell the preparator that status, source and target are already
		// changed; the preparator decides what follows from that.
		config.setSegmentStatusAlreadyChanged(true);
		config.setSegmentSourceAlreadyChanged(true);
		config.setSegmentTargetAlreadyChanged(true);

		uCommandContext.getSegmentPreparatorService().prepareSegment(config);
	}

	/**
	 * Steps one paragraph back a version on undo and forward on redo. Only the call's effect on
	 * the paragraph is relied on; its return value is not used.
	 */
	private void restoreParagraph(boolean undo, XliffParagraph currentParagraph) {
		if (undo) {
			currentParagraph.getPreviousVersion();
		} else {
			currentParagraph.getNextVersion();
		}
	}

	/**
	 * Steps the first altered paragraph and also the second when one exists; a null second
	 * paragraph is skipped. restoreTempAttributesUpdate also reaches the first paragraph, so
	 * during each redo or undo both methods step it.
	 */
	private void restoreSplitParagraphsUpdate(boolean undo) {
		// Update the splitted paragraphs
		restoreParagraph(undo, getAlteredParagraphs().getFirstParagraph());
		if (getAlteredParagraphs().getSecondParagraph() != null) {
			restoreParagraph(undo, getAlteredParagraphs().getSecondParagraph());
		}
	}

	/**
	 * Walks the paragraphs of the document that owns the first altered paragraph, in iterator
	 * order. It steps the paragraph whose id matches and every paragraph after it, and leaves
	 * earlier ones alone. For example, with paragraphs A, B, C, D and the split in B, the
	 * paragraphs B, C and D are stepped. If no id matches, nothing is stepped.
	 */
	private void restoreTempAttributesUpdate(boolean undo) {
		String splitedSegParagraphId = getAlteredParagraphs()
				.getFirstParagraph().getId();
		// Becomes true at the first id match and stays true for the rest of the walk.
		boolean startRevertingParagraphs = false;

		XliffDocument document = getAlteredParagraphs().getFirstParagraph()
				.getDocument();
		XliffDocument.XliffParagraphIterator paragraphIterator = document
				.getParagraphIterator();

		while (paragraphIterator.hasNext()) {
			XliffParagraph currentParagraph = paragraphIterator.next();

			// Once set, ids are no longer compared, so every later paragraph is stepped whatever
			// its id.
			if (startRevertingParagraphs) {
				restoreParagraph(undo, currentParagraph);
			} else if (currentParagraph.getId().equals(splitedSegParagraphId)) {
				restoreParagraph(undo, currentParagraph);
				startRevertingParagraphs = true;
			}
		}
	}

	/**
	 * Carries the split into the search structures. It splits the autopropagator first, then
	 * splits the plain index at the stored index ordinal into the contents of the two halves. It
	 * then stores the table-view result and the notes result derived from it in the holder,
	 * replacing the previous ones.
	 */
	private void updateDocumentIndexResultOnRedo(
			XliffSegment splittingSegment, 
			XliffSegment splitSegment1,
			XliffSegment splitSegment2) {
		// Re-split autopropagator, before the contents below are built from it
		getDocumentHolder().getAutopropagator().split(
				splittingSegment.getSource(),
				getDocumentSegmentPosition().getDocumentOrdinal(),
				splitSegment1.getSource(), splitSegment2.getSource());

		// Create splitted segment contents
		SegmentContent splitSegmentContent1 = IndexContentCreator.getInstance()
				.createContent(splitSegment1,
						getDocumentHolder().getAutopropagator(),
						getDocumentHolder().getSegmentHistoryOption());
		// Built like the first half's content, from the split autopropagator and the holder's
		// segment-history option.
		SegmentContent splitSegmentContent2 = IndexContentCreator.getInstance()
				.createContent(splitSegment2,
						getDocumentHolder().getAutopropagator(),
						getDocumentHolder().getSegmentHistoryOption());

		// Re-split index of splitting segment and retrieve index result for
		// table view
		PlainIndex index = getDocumentHolder().getPlainIndex();
		index.split(getDocumentSegmentPosition().getIndexOrdinal(),
				splitSegmentContent1, splitSegmentContent2);
		// Read after the index split, so the stored result and the notes search below both reflect
		// it.
		IndexResult tableViewResult = index.getSegments(null, null);

		// Update notes index result and table view
		NotesElementSearchResult result = index.getSegmentElements(new NoteElementsFilter(),
				tableViewResult);
		
		// Update results
		getDocumentHolder().setIndexResults(tableViewResult);
		// Both results are replaced together, so the table view and the note count come from the
		// same index state.
		getDocumentHolder().setNotesIndexResult(result);
	}

	/**
	 * Mirrors updateDocumentIndexResultOnRedo. The autopropagator first merges the two halves'
	 * sources into the merged segment's source. Then a single content built for the merged segment
	 * is merged into the index at the stored index ordinal.
	 */
	private void updateDocumentIndexResultOnUndo(
			XliffSegment splitSegment1, XliffSegment splitSegment2,
			XliffSegment splittingSegment) {
		// Merge autopropagator
		getDocumentHolder().getAutopropagator().merge(
				splitSegment1.getSource(), splitSegment2.getSource(),
				splittingSegment.getSource(),
				getDocumentSegmentPosition().getDocumentOrdinal());

		// Merge index of splitting segment and retrieve index result for table
		// view
		SegmentContent mergedSegmentContent = IndexContentCreator.getInstance()
				.createContent(splittingSegment,
						getDocumentHolder().getAutopropagator(),
						getDocumentHolder().getSegmentHistoryOption());
		PlainIndex index = getDocumentHolder().getPlainIndex();
		index.merge(getDocumentSegmentPosition().getIndexOrdinal(),
				mergedSegmentContent);
		// Read after the merge, so the stored result and the notes search reflect it.
		IndexResult tableViewResult = index.getSegments(null, null);

		// Update notes index result and table view
		NotesElementSearchResult result = index.getSegmentElements(new NoteElementsFilter(),
				tableViewResult);
		
		// Update results
		getDocumentHolder().setIndexResults(tableViewResult);
		getDocumentHolder().setNotesIndexResult(result);
	}

	/**
	 * Lowers the segment count of the affected document by one, and the translated count by one
	 * when the second half was translated; this is the inverse of
	 * updateDocumentSegmentCountOnSplit. The first half's status is not consulted. For example, 21
	 * segments with 13 translated and a translated second half become 20 and 12.
	 */
	private void updateDocumentSegmentCountOnMerge(
			TranslationStatisticsService translationStatisticsService,
			XliffSegment mergeSegment2,
			XliffDocumentHolderExtended holder,
			int documentOrdinal) {
		// Get statistics updater
		TranslationStatisticsUpdater statisticUpdater = holder
				.getTranslationStatisticsUpdater();


		// Retrieve document or subdocument
		Bilingment document = holder.getDocument();
		// When the document has subdocuments, the one selected by the stored document ordinal gets
		// the change instead of the root.
		if (document.containsSubdocuments()) {
			document = document.getSubdocument(documentOrdinal);
		}

		// Get the document's statistics
		TranslationStatistics documentStatistics = statisticUpdater
				.getDocumentStatistics(document);

		// Adapt segment and translated segment count
		int segmentCount = documentStatistics.getTotalSegmentsCount();
		int translatedSegmentCount = documentStatistics
				.getTranslatedSegmentsCount();
		segmentCount--;
		if (translationStatisticsService.isSegmentTranslated(mergeSegment2)) {
			translatedSegmentCount--;
		}

		// Update statistics
		statisticUpdater.updateSegmentsCountStatistics(document, segmentCount,
				translatedSegmentCount);
	}

	/**
	 * Raises the segment count of the affected document by one, and the translated count by one
	 * when the second half is translated. The first half thus takes the original segment's place
	 * in the counts. For example, 20 segments with 12 translated and a translated second half
	 * become 21 and 13.
	 */
	private void updateDocumentSegmentCountOnSplit(
			TranslationStatisticsService translationStatisticsService,
			XliffSegment splitSegment2,
			XliffDocumentHolderExtended holder,
			int documentOrdinal) {

		// Get statistics updater
		TranslationStatisticsUpdater statisticUpdater = holder
				.getTranslationStatisticsUpdater();

		// Retrieve document or subdocument
		Bilingment document = holder.getDocument();
		// Same subdocument selection as the other statistics methods, so the word and segment
		// updates hit the same target.
		if (document.containsSubdocuments()) {
			document = document.getSubdocument(documentOrdinal);
		}

		// Get the document's statistics
		TranslationStatistics documentStatistics = statisticUpdater
				.getDocumentStatistics(document);

		// Adapt segment and translated segment count
		int segmentCount = documentStatistics.getTotalSegmentsCount();
		int translatedSegmentCount = documentStatistics
				.getTranslatedSegmentsCount();
		segmentCount++;
		if (translationStatisticsService.isSegmentTranslated(splitSegment2)) {
			translatedSegmentCount++;
		}

		// Update statistics
		statisticUpdater.updateSegmentsCountStatistics(document, segmentCount,
				translatedSegmentCount);
	}

	/**
	 * Recalculates statistics for the original segment and both halves with the project's TM
	 * word-count, tokenization and countable-token settings. It then writes each half's total onto
	 * the segment and applies the deltas and the segment-count increase to the document. Each
	 * delta is the two halves minus the original. With 8 words before and halves of 5 and 4 words,
	 * the total correction is 5 + 4 - 8 = +1; it is 0 when the halves count exactly as the whole
	 * did.
	 */
	private void updateDocumentStatisticsOnRedo(
			UCommandContext uCommandContext,
			XliffSegment splittingSegment, 
			XliffSegment splitSegment1,
			XliffSegment splitSegment2,
			XliffDocumentHolderExtended holder, 
			int documentOrdinal) {

		// Get TranslationStatisticsService
		TranslationStatisticsService translationStatisticsService = uCommandContext
				.getTranslationStatisticsService();

		// Retrieve TM options configuration item of the project
		TmOptionsConfigurationItem tmOptionsConfigurationItem = holder
				.getBlProject().getMlProject().getProjectConfigurationItem(
						TmOptionsConfigurationItem.class);

		// Extract word-count, tokenization and countable tokens configurations
		WordCountConfiguration wordCountConfiguration = tmOptionsConfigurationItem
				.getWordCountConfiguration();
		TokenizationConfiguration tokenizationConfiguration = tmOptionsConfigurationItem
				.getLeverageOptions().getTokenizationConfiguration();
		List<String> countableTokens = tmOptionsConfigurationItem
				.getLeverageOptions().getCountableTokens();

		// Get statistics of original segment and splitted segments, with
		// word and translated
		// word-count
		TranslationStatistics splittingSegmentTranslationStatistics = translationStatisticsService
				.recalculateSegmentTranslationStatistics(splittingSegment,
						wordCountConfiguration, tokenizationConfiguration,
						countableTokens);
		// All three segments use the same settings, so their counts can be subtracted
		// meaningfully.
		TranslationStatistics splitSegment1TranslationStatistics = translationStatisticsService
				.recalculateSegmentTranslationStatistics(splitSegment1,
						wordCountConfiguration, tokenizationConfiguration,
						countableTokens);
		TranslationStatistics splitSegment2TranslationStatistics = translationStatisticsService
				.recalculateSegmentTranslationStatistics(splitSegment2,
						wordCountConfiguration, tokenizationConfiguration,
						countableTokens);

		// Correct statistics with splitted segments'
		// statistics - total
		// words, at first

		int correction = splitSegment1TranslationStatistics
				.getTotalWordsCount()
				+ splitSegment2TranslationStatistics.getTotalWordsCount()
				- splittingSegmentTranslationStatistics.getTotalWordsCount();

		// Translated, reviewed and signed-off deltas follow the same rule. For example, an
		// untranslated original with a translated 4-word second half gives a translated delta of 0
		// + 4 - 0 = +4.
		int translatedWordsCorrection = splitSegment1TranslationStatistics
				.getTranslatedWordsCount()
				+ splitSegment2TranslationStatistics.getTranslatedWordsCount()
				- splittingSegmentTranslationStatistics
						.getTranslatedWordsCount();

		int reviewedWordsCorrection = splitSegment1TranslationStatistics
				.getReviewedWordsCount()
				+ splitSegment2TranslationStatistics.getReviewedWordsCount()
				- splittingSegmentTranslationStatistics.getReviewedWordsCount();

		int signedOffWordsCorrection = splitSegment1TranslationStatistics
				.getSignedOffWordsCount()
				+ splitSegment2TranslationStatistics.getSignedOffWordsCount()
				- splittingSegmentTranslationStatistics.getSignedOffWordsCount();

		// Update splitted segments'
		// word-count attributes
		splitSegment1.setWordCount(splitSegment1TranslationStatistics
				.getTotalWordsCount());
		// Only the halves get a new word count here; the original segment's attribute is left as
		// it was.
		splitSegment2.setWordCount(splitSegment2TranslationStatistics
				.getTotalWordsCount());

		// Update document statistics - words
		updateDocumentWordCountStatistics(holder, documentOrdinal, correction,
				translatedWordsCorrection, reviewedWordsCorrection,
				signedOffWordsCorrection);

		// Update document statistics - segments
		updateDocumentSegmentCountOnSplit(translationStatisticsService,
				splitSegment2, holder, documentOrdinal);
	}

	/**
	 * Inverse of updateDocumentStatisticsOnRedo: each delta is the merged segment minus both
	 * halves. Halves of 5 and 4 words merged into 8 give 8 - 5 - 4 = -1, undoing the matching
	 * redo's +1 when recalculation gives the same counts. Only the merged segment's word-count
	 * attribute is written, and the segment count drops through updateDocumentSegmentCountOnMerge.
	 */
	private void updateDocumentStatisticsOnUndo(
			UCommandContext uCommandContext, 
			XliffSegment splitSegment1,
			XliffSegment splitSegment2, 
			XliffSegment splittingSegment,
			XliffDocumentHolderExtended holder, 
			int documentOrdinal) {

		// Get TranslationStatisticsService
		TranslationStatisticsService translationStatisticsService = uCommandContext
				.getTranslationStatisticsService();

		// Retrieve TM options configuration item of the project
		TmOptionsConfigurationItem tmOptionsConfigurationItem = holder
				.getBlProject().getMlProject().getProjectConfigurationItem(
						TmOptionsConfigurationItem.class);

		// Extract word-count, tokenization and countable tokens configurations
		WordCountConfiguration wordCountConfiguration = tmOptionsConfigurationItem
				.getWordCountConfiguration();
		TokenizationConfiguration tokenizationConfiguration = tmOptionsConfigurationItem
				.getLeverageOptions().getTokenizationConfiguration();
		List<String> countableTokens = tmOptionsConfigurationItem
				.getLeverageOptions().getCountableTokens();

		// Get statistics of splitted segments and splitting segment, with
		// word and translated
		// word-count
		TranslationStatistics splittingSegmentTranslationStatistics = translationStatisticsService
				.recalculateSegmentTranslationStatistics(
						splittingSegment,
						wordCountConfiguration,
						tokenizationConfiguration, countableTokens);
		// The halves are recalculated too, instead of taken from their stored word-count
		// attributes.
		TranslationStatistics splitSegment1TranslationStatistics = translationStatisticsService
				.recalculateSegmentTranslationStatistics(
						splitSegment1,
						wordCountConfiguration,
						tokenizationConfiguration, countableTokens);
		TranslationStatistics splitSegment2TranslationStatistics = translationStatisticsService
				.recalculateSegmentTranslationStatistics(
						splitSegment2,
						wordCountConfiguration,
						tokenizationConfiguration, countableTokens);

		// Correct statistics with splitted segments'
		// statistics - total
		// words, at first

		int correction = splittingSegmentTranslationStatistics
				.getTotalWordsCount()
				- splitSegment1TranslationStatistics.getTotalWordsCount()
				- splitSegment2TranslationStatistics.getTotalWordsCount();

		int translatedWordsCorrection = splittingSegmentTranslationStatistics
				.getTranslatedWordsCount()
				- splitSegment1TranslationStatistics.getTranslatedWordsCount()
				- splitSegment2TranslationStatistics.getTranslatedWordsCount();

		int reviewedWordsCorrection = splittingSegmentTranslationStatistics
				.getReviewedWordsCount()
				- splitSegment1TranslationStatistics.getReviewedWordsCount()
				- splitSegment2TranslationStatistics.getReviewedWordsCount();

		int signedOffWordsCorrection = splittingSegmentTranslationStatistics
				.getSignedOffWordsCount()
				- splitSegment1TranslationStatistics.getSignedOffWordsCount()
				- splitSegment2TranslationStatistics.getSignedOffWordsCount();

		// Update old segment's
		// word-count attributes
		splittingSegment.setWordCount(splittingSegmentTranslationStatistics
				.getTotalWordsCount());

		// Update document statistics - words
		updateDocumentWordCountStatistics(holder, documentOrdinal, correction,
				translatedWordsCorrection, reviewedWordsCorrection,
				signedOffWordsCorrection);

		// Update document statistics - segments
		updateDocumentSegmentCountOnMerge(translationStatisticsService,
				splitSegment2, holder, documentOrdinal);
	}

	/**
	 * Turns the four deltas into new totals by adding each one to the document's current value,
	 * all read from one statistics snapshot fetched before any write. It writes them through three
	 * updater calls, each passing the new total word count next to its own category. For example,
	 * totals of 100 and 40 translated with corrections +1 and +4 are written as 101 and 44.
	 */
	private void updateDocumentWordCountStatistics(
			XliffDocumentHolderExtended holder, int documentOrdinal,
			int totalWordsCorrection,
			int translatedWordsCorrection, 
			int reviewedWordsCorrection,
			int signedOffWordsCorrection) {
		// Get statistics updater
		TranslationStatisticsUpdater statisticUpdater = holder
				.getTranslationStatisticsUpdater();

		// Retrieve document or subdocument
		Bilingment document = holder.getDocument();
		if (document.containsSubdocuments()) {
			document = document.getSubdocument(documentOrdinal);
		}

		// Get the document's statistics
		TranslationStatistics documentStatistics = statisticUpdater
				.getDocumentStatistics(document);

		// Correct total word count of document statistics
		totalWordsCorrection += documentStatistics.getTotalWordsCount();
		translatedWordsCorrection += documentStatistics
				.getTranslatedWordsCount();
		// The corrected total computed above is passed unchanged to all three update calls.
		statisticUpdater.updateTranslatedWordCount(document,
				totalWordsCorrection, translatedWordsCorrection);

		reviewedWordsCorrection += documentStatistics.getReviewedWordsCount();
		statisticUpdater.updateReviewedWordCount(document,
				totalWordsCorrection, reviewedWordsCorrection);

		signedOffWordsCorrection += documentStatistics
				.getSignedOffWordsCount();
		statisticUpdater.updateSignedOffWordCount(document,
				totalWordsCorrection, signedOffWordsCorrection);
	}

	/**
	 * Walks the whole document tree once with a segment-count processor and a segment-id
	 * processor, then stores the id map built during the walk in the holder. It must run after
	 * paragraph stepping so that the map matches the now active paragraph versions.
	 */
	private void updateSegmentCountAndSegmentIdMapInDocumentHolder() {
		SegmentCountUpdaterProcessor segmentCountProcessor = new SegmentCountUpdaterProcessor();
		SegmentIdProcessor segmentIdProcessor = new SegmentIdProcessor();

		Bilingment root = getDocumentHolder().getDocument();
		BilingmentElementsIterator iterator = new BilingmentElementsIterator();
		// Both processors are passed in one array, so they see the elements of a single pass.
		iterator.iterate(
				root,
				null,
				new AbstractBilingmentElementsProcessor[] {
						segmentCountProcessor, segmentIdProcessor });

		// Replaces the holder's previous segment-id map with the one from this walk.
		getDocumentHolder().setSegmentIdMap(
				segmentIdProcessor.getSegmentIdMap());
	}
}
