/*
 * Keeps a document's word and segment statistics in step with a split or merge without recounting
 * the whole document. Both operations recalculate statistics for the segments before and after the
 * change, using the project's word-count, tokenization and countable-token settings. They take the
 * difference for each category (total, translated, reviewed, signed off), store the new segments'
 * word counts, and add the differences to the stored document statistics through the holder's
 * updater. The segment count then changes by one: down on merge, up on split. When the document
 * has subdocuments, the one at documentOrdinal receives the changes.
 */
package org.brarimex.editor.xliff.segment.splitmerge;

import java.util.List;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsService;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsServiceProvider;
import org.brarimex.editor.tm.services.LeverageOptions;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.TranslationStatisticsUpdater;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.configuration.segmenter.WordCountConfiguration;
import org.brarimex.tm3.api.configuration.tokenization.TokenizationConfiguration;

public class SplitMergeDocumentStatistics {

	private final TranslationStatisticsServiceProvider _translationStatisticsServiceProvider;

	public SplitMergeDocumentStatistics(TranslationStatisticsServiceProvider translationStatisticsServiceProvider) {
		_translationStatisticsServiceProvider = translationStatisticsServiceProvider;
	}

	/**
	 * oldSegmentContent1 and oldSegmentContent2 give the counts to subtract and segment gives the
	 * counts to add. Only oldSegmentContent2 decides whether the translated-segment count drops.
	 */
	public void merge(XliffSegment oldSegmentContent1, XliffSegment oldSegmentContent2, XliffSegment segment,
			XliffDocumentHolderExtended holder, int documentOrdinal) {

		TmOptionsConfigurationItem tmOptionsConfigurationItem = holder.getBlProject()
				.getMlProject().getProjectConfigurationItem(TmOptionsConfigurationItem.class);
		WordCountConfiguration wordCountConfiguration = tmOptionsConfigurationItem.getWordCountConfiguration();
		TokenizationConfiguration tokenConfig = tmOptionsConfigurationItem.getLeverageOptions()
				.getTokenizationConfiguration();
		List<String> countableTokens = tmOptionsConfigurationItem.getLeverageOptions().getCountableTokens();

		TranslationStatistics segmentTranslationStatistics = getTranslationStatisticsService()
				.recalculateSegmentTranslationStatistics(segment, wordCountConfiguration, tokenConfig, countableTokens);
		TranslationStatistics oldSegmentContent1TranslationStatistics = getTranslationStatisticsService()
				.recalculateSegmentTranslationStatistics(oldSegmentContent1, wordCountConfiguration, tokenConfig,
						countableTokens);
		TranslationStatistics oldSegmentContent2TranslationStatistics = getTranslationStatisticsService()
				.recalculateSegmentTranslationStatistics(oldSegmentContent2, wordCountConfiguration, tokenConfig,
						countableTokens);

		// Each delta is the merged segment's count minus both old counts. For example, old
		// segments of 3 and 4 words merging into 7 give 0; if the joined text counts as 6 words,
		// the document total drops by 1.
		int total = segmentTranslationStatistics.getTotalWordsCount()
				- oldSegmentContent1TranslationStatistics.getTotalWordsCount()
				- oldSegmentContent2TranslationStatistics.getTotalWordsCount();
		int translated = segmentTranslationStatistics.getTranslatedWordsCount()
				- oldSegmentContent1TranslationStatistics.getTranslatedWordsCount()
				- oldSegmentContent2TranslationStatistics.getTranslatedWordsCount();
		int reviewed = segmentTranslationStatistics.getReviewedWordsCount()
				- oldSegmentContent1TranslationStatistics.getReviewedWordsCount()
				- oldSegmentContent2TranslationStatistics.getReviewedWordsCount();
		int signedOff = segmentTranslationStatistics.getSignedOffWordsCount()
				- oldSegmentContent1TranslationStatistics.getSignedOffWordsCount()
				- oldSegmentContent2TranslationStatistics.getSignedOffWordsCount();

		// Only the merged segment gets its total word count stored; the old contents serve only
		// for the deltas.
		segment.setWordCount(segmentTranslationStatistics.getTotalWordsCount());

		updateDocumentWordCountStatistics(holder, documentOrdinal, total, translated, reviewed, signedOff);
		// Word counts are applied before the segment count.
		updateDocumentSegmentCountOnMerge(oldSegmentContent2, holder, documentOrdinal);
	}

	/**
	 * splittingSegment gives the counts to subtract and splitSegment1 and splitSegment2 give the
	 * counts to add.
	 */
	public void split(XliffSegment splittingSegment, XliffSegment splitSegment1, XliffSegment splitSegment2,
			XliffDocumentHolderExtended holder, int documentOrdinal) {

		TmOptionsConfigurationItem tmOptionsConfiguration = holder.getBlProject()
				.getMlProject().getProjectConfigurationItem(TmOptionsConfigurationItem.class);

		WordCountConfiguration wordCountConfiguration = tmOptionsConfiguration.getWordCountConfiguration();
		LeverageOptions leverageOptions = tmOptionsConfiguration.getLeverageOptions();
		TranslationStatistics segmentTranslationStatistics = getTranslationStatisticsService()
				.recalculateSegmentTranslationStatistics(splittingSegment, wordCountConfiguration,
						leverageOptions.getTokenizationConfiguration(), leverageOptions.getCountableTokens());
		TranslationStatistics splitSegment1TranslationStatistics = getTranslationStatisticsService()
				.recalculateSegmentTranslationStatistics(splitSegment1, wordCountConfiguration,
						leverageOptions.getTokenizationConfiguration(), leverageOptions.getCountableTokens());
		TranslationStatistics splitSegment2TranslationStatistics = getTranslationStatisticsService()
				.recalculateSegmentTranslationStatistics(splitSegment2, wordCountConfiguration,
						leverageOptions.getTokenizationConfiguration(), leverageOptions.getCountableTokens());

		// Each delta is the sum of both parts minus the original. For example, a 10-word segment
		// split into 4 and 6 words gives 0, while a split into 4 and 5 gives -1.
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

		// Each part stores its own total word count.
		splitSegment1.setWordCount(splitSegment1TranslationStatistics.getTotalWordsCount());
		splitSegment2.setWordCount(splitSegment2TranslationStatistics.getTotalWordsCount());
		updateDocumentWordCountStatistics(holder, documentOrdinal, total, translated, reviewed, signedOff);
		updateDocumentSegmentCountOnSplit(holder, documentOrdinal);
	}

	/**
	 * Fetched from the provider on every call rather than cached.
	 */
	private TranslationStatisticsService getTranslationStatisticsService() {
		return _translationStatisticsServiceProvider.getTranslationStatisticsService();
	}

	/**
	 * Lowers the total segment count by one. It lowers the translated count by one only when the
	 * second old segment counts as translated. For example, 20 total and 12 translated with a
	 * translated second segment become 19 and 11.
	 */
	private void updateDocumentSegmentCountOnMerge(XliffSegment oldSegmentContent2, XliffDocumentHolderExtended holder,
			int documentOrdinal) {

		TranslationStatisticsUpdater statisticsUpdater = holder.getTranslationStatisticsUpdater();
		Bilingment document = holder.getDocument();
		if (document.containsSubdocuments()) {
			document = document.getSubdocument(documentOrdinal);
		}

		TranslationStatistics documentStatistics = statisticsUpdater.getDocumentStatistics(document);

		int totalSegments = documentStatistics.getTotalSegmentsCount() - 1;
		int translatedSegments = documentStatistics.getTranslatedSegmentsCount();
		if (getTranslationStatisticsService().isSegmentTranslated(oldSegmentContent2)) {
			translatedSegments--;
		}

		statisticsUpdater.updateSegmentsCountStatistics(document, totalSegments, translatedSegments);
	}

	/**
	 * Raises the total segment count by one and writes the translated count back as stored.
	 */
	private void updateDocumentSegmentCountOnSplit(XliffDocumentHolderExtended holder, int documentOrdinal) {

		TranslationStatisticsUpdater statisticsUpdater = holder.getTranslationStatisticsUpdater();
		Bilingment document = holder.getDocument();
		if (document.containsSubdocuments()) {
			document = document.getSubdocument(documentOrdinal);
		}

		TranslationStatistics documentStatistics = statisticsUpdater.getDocumentStatistics(document);

		int totalSegments = documentStatistics.getTotalSegmentsCount() + 1;
		int translatedSegments = documentStatistics.getTranslatedSegmentsCount();

		statisticsUpdater.updateSegmentsCountStatistics(document, totalSegments, translatedSegments);
	}

	/**
	 * Adds the deltas to the stored document counts. The new total is computed first and passed
	 * with each of the translated, reviewed and signed-off updates, so all three use the same
	 * post-change total.
	 */
	private void updateDocumentWordCountStatistics(XliffDocumentHolderExtended holder, int documentOrdinal, int totalWords,
			int translatedWords, int reviewedWords, int signedOffWords) {

		TranslationStatisticsUpdater statisticsUpdater = holder.getTranslationStatisticsUpdater();
		Bilingment document = holder.getDocument();
		if (document.containsSubdocuments()) {
			document = document.getSubdocument(documentOrdinal);
		}

		TranslationStatistics documentStatistics = statisticsUpdater.getDocumentStatistics(document);

		totalWords = totalWords + documentStatistics.getTotalWordsCount();
		translatedWords = translatedWords + documentStatistics.getTranslatedWordsCount();
		statisticsUpdater.updateTranslatedWordCount(document, totalWords, translatedWords);

		reviewedWords = reviewedWords + documentStatistics.getReviewedWordsCount();
		statisticsUpdater.updateReviewedWordCount(document, totalWords, reviewedWords);

		signedOffWords = signedOffWords + documentStatistics.getSignedOffWordsCount();
		statisticsUpdater.updateSignedOffWordCount(document, totalWords, signedOffWords);
	}

}
