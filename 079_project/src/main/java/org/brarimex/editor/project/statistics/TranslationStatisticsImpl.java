/*
 * Computes translation progress counts: total and translated segments, and total, translated,
 * reviewed and signed-off words. It does this for a list of segments, a whole Bilingment, a
 * BlProject and an MlProject. Segment figures come from the target state, where signed-off implies
 * reviewed and reviewed implies translated, so a segment adds its whole word count to every tier
 * it reaches. Document figures come from a live open document via the XliffRegistryService or from
 * statistics stored on the descriptor, and project figures sum these upward. The registry and
 * word-counter services are bound through add and remove methods and read through synchronized
 * accessors.
 */
package org.brarimex.editor.project.statistics;

import java.util.Collection;
import java.util.List;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.project.services.statistics.TranslationStatistics.TranslationStatisticsBuilder;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsService;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsServiceException;
import org.brarimex.editor.xliff.commons.operator.AbstractBilingmentElementsProcessor;
import org.brarimex.editor.xliff.commons.operator.BilingmentElementsIterator;
import org.brarimex.editor.xliff.commons.operator.processors.CalculateTranslationStatisticsProcessor;
import org.brarimex.editor.xliff.commons.services.XliffRegistryService;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.WordCounterProviderService;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.standalone.XliffFileException;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;
import org.brarimex.tm3.api.configuration.segmenter.WordCountConfiguration;
import org.brarimex.tm3.api.configuration.tokenization.TokenizationConfiguration;
import org.brarimex.tm3.wordcounter.WordCountInfoBean;
import org.brarimex.tm3.wordcounter.WordCounter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TranslationStatisticsImpl implements TranslationStatisticsService {

	private static final Logger LOG = LoggerFactory
			.getLogger(TranslationStatisticsImpl.class);
	/**
	 * Read only by recalculateSegmentStatisticsInternal, so it must be bound before that call.
	 */
	private WordCounterProviderService _wordCounterProvider;
	/**
	 * Used only by provideDocumentTranslationStatistics to tell open documents from closed ones.
	 */
	private XliffRegistryService _xliffRegistryService;

	/**
	 * Calculates statistics for filtered segments
	 * 
	 * @param filteredSegments
	 *            filtered segments
	 * @return translation statistics
	 */
	public TranslationStatistics calculateFilteredTranslationStatistcs(List<XliffSegment> filteredSegments) {
	    // calculateSegmentStatisticsInternal scores each segment alone, using the word count
	    // already stored on the segment, and the figures are summed here.
	    int translatedSegmentsCount = 0, totalWordsCount = 0, translatedWordsCount = 0, reviewedWordsCount = 0, signedOffWordsCount = 0;
		for (XliffSegment segment : filteredSegments) {
			TranslationStatistics segmentStats = calculateSegmentStatisticsInternal(segment);
			translatedSegmentsCount += segmentStats.getTranslatedSegmentsCount();
			totalWordsCount += segmentStats.getTotalWordsCount();
			translatedWordsCount += segmentStats.getTranslatedWordsCount();
			reviewedWordsCount += segmentStats.getReviewedWordsCount();
			signedOffWordsCount += segmentStats.getSignedOffWordsCount();
		}
			
		// Starts from an empty built result and fills it through setters; the total segment count
		// is just the list size, since each segment counts as one. An empty list gives zero for
		// every count.
		TranslationStatistics statistics = new TranslationStatisticsBuilder().build(); 

		statistics.setTotalSegmentsCount(filteredSegments.size());
		statistics.setTranslatedSegmentsCount(translatedSegmentsCount);
		statistics.setTotalWordsCount(totalWordsCount);
		statistics.setTranslatedWordsCount(translatedWordsCount);
		statistics.setReviewedWordsCount(reviewedWordsCount);
		statistics.setSignedOffWordsCount(signedOffWordsCount);
		
		return statistics;
	}

	@Override
	public TranslationStatistics calculateTranslationStatistcs(
			MlProject mlProject) {
		return calculateMlProjectTranslationStatisticsInternal(mlProject);
	}

	@Override
	public TranslationStatistics calculateTranslationStatistics(
			Bilingment bilingment)
			throws TranslationStatisticsServiceException {

		return calculateBilingmentStatisticsInternal(bilingment);
	}

	/**
	 * Public wrappers over the private state checks, so callers get the same tier rules used in
	 * the counts.
	 */
	public boolean isSegmentReviewed(XliffSegment segment) {
		return isSegmentReviewedInternal(segment);
	}

	public boolean isSegmentSignedOff(XliffSegment segment) {
		return isSegmentSignedOffInternal(segment);
	}

	public boolean isSegmentTranslated(XliffSegment segment) {
		return isSegmentTranslatedInternal(segment);
	}

	public TranslationStatistics recalculateSegmentTranslationStatistics(
			XliffSegment segment,
			WordCountConfiguration wordCountConfiguration,
			TokenizationConfiguration tokenizationConfiguration,
			List<String> countableTokens) {
		return recalculateSegmentStatisticsInternal(segment, wordCountConfiguration, tokenizationConfiguration, countableTokens);
	}
	
	private TranslationStatistics calculateBilingmentStatisticsInternal(
			Bilingment bilingment) {

		// The processor is given this service through a supplier lambda; the totals it gathers
		// while the iterator walks the Bilingment are read back with getDocumentStatistics.
		CalculateTranslationStatisticsProcessor processor = new CalculateTranslationStatisticsProcessor(
				() -> this);

		// No progress monitor is supplied for this pass.
		ProcessMonitor monitor = null;
		try {
			new BilingmentElementsIterator().iterate(bilingment, monitor,
					new AbstractBilingmentElementsProcessor[] { processor });
		} catch (XliffFileException e) {
			throw new TranslationStatisticsServiceException(
					e.getLocalizedMessage(), e);
		}
		return processor.getDocumentStatistics();
	}
	
	private TranslationStatistics calculateBlProjectTranslationStatistics(
			BlProject blProject) {
		int totalWordsInBlProject = 0, translatedWordsInBlProject = 0, reviewedWordsInBlProject = 0, signedOffWordsInBlProject = 0;
		int totalSegmentsInBlProject = 0, translatedSegmentsInBlProject = 0;

		XliffFilesProjectConfigurationItem xliffItem = blProject.getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
		// Only descriptors returned by getValidXliffDescs are counted.
		Collection<XliffDocumentDescriptor> descs = xliffItem.getValidXliffDescs();
		boolean isWordCountValid = true;
		for (XliffDocumentDescriptor desc : descs) {
			TranslationStatistics translationStats = provideDocumentTranslationStatistics(desc, blProject);
			// Once any document reports invalid statistics, the four word totals are zeroed and
			// stay at zero for the rest of the loop, while segment counts keep summing. Example:
			// documents with 100 words and 10 segments, invalid with 4 segments, and 50 words and
			// 5 segments give 0 words and 19 segments.
			if (isWordCountValid) {
				if (!translationStats.isValid()) {
					totalWordsInBlProject = translatedWordsInBlProject = reviewedWordsInBlProject = signedOffWordsInBlProject = 0;
					isWordCountValid = false;
				} else {
					totalWordsInBlProject += translationStats.getTotalWordsCount();
					translatedWordsInBlProject += translationStats.getTranslatedWordsCount();
					reviewedWordsInBlProject += translationStats.getReviewedWordsCount();
					signedOffWordsInBlProject += translationStats.getSignedOffWordsCount();
				}
			}
			totalSegmentsInBlProject += translationStats.getTotalSegmentsCount();
			translatedSegmentsInBlProject += translationStats.getTranslatedSegmentsCount();
		}

		// No validity flag is passed to the builder here, yet
		// calculateMlProjectTranslationStatisticsInternal still tests isValid on this result.
		return new TranslationStatisticsBuilder()
				.totalWordsCount(totalWordsInBlProject)
				.translatedWordsCount(translatedWordsInBlProject)
				.reviewedWordsCount(reviewedWordsInBlProject)
				.signedOffWordsCount(signedOffWordsInBlProject)
				.totalSegmentsCount(totalSegmentsInBlProject)
				.translatedSegmentsCount(translatedSegmentsInBlProject)
				.build();
	}
	
	private TranslationStatistics calculateMlProjectTranslationStatisticsInternal(MlProject mlProject) {
		int totalWordsInProjects = 0, translatedWordsInProjects = 0, reviewedWordsInProjects = 0, signedOffWordsInProjects = 0;
		int totalSegmentsInBlProject = 0, translatedSegmentsInBlProject = 0;

		boolean isWordCountValid = true;
		// The same rule one level up: the first BlProject with invalid statistics zeroes the word
		// totals for good, and segment counts from every BlProject are still summed.
		for (BlProject blProject : mlProject.getBlProjects()) {
			TranslationStatistics blProjectStatisticsData = calculateBlProjectTranslationStatistics(blProject);
			if (isWordCountValid) {
				if (!blProjectStatisticsData.isValid()) {
					totalWordsInProjects = translatedWordsInProjects = reviewedWordsInProjects = signedOffWordsInProjects = 0;
					isWordCountValid = false;
				} else {
					totalWordsInProjects += blProjectStatisticsData.getTotalWordsCount();
					translatedWordsInProjects += blProjectStatisticsData.getTranslatedWordsCount();
					reviewedWordsInProjects += blProjectStatisticsData.getReviewedWordsCount();
					signedOffWordsInProjects += blProjectStatisticsData.getSignedOffWordsCount();
				}
			}
			totalSegmentsInBlProject += blProjectStatisticsData.getTotalSegmentsCount();
			translatedSegmentsInBlProject += blProjectStatisticsData.getTranslatedSegmentsCount();
		}

		return new TranslationStatisticsBuilder()
				.totalWordsCount(totalWordsInProjects)
				.translatedWordsCount(translatedWordsInProjects)
				.reviewedWordsCount(reviewedWordsInProjects)
				.signedOffWordsCount(signedOffWordsInProjects)
				.totalSegmentsCount(totalSegmentsInBlProject)
				.translatedSegmentsCount(translatedSegmentsInBlProject)
				.build();
	}

	private TranslationStatistics calculateSegmentStatisticsInternal(
			XliffSegment segment) {

		// The word count stored on the segment; nothing is recounted on this path, unlike
		// recalculateSegmentStatisticsInternal.
		int totalWordsCount = segment.getWordCount();
		int translatedSegmentsCount = 0;
		int translatedWordsCount = 0;
		int reviewedWordsCount = 0;
		int signedOffWordsCount = 0;
        
		// Tiers are checked from highest to lowest. Example: a 12-word segment in state
		// TSRREVIEWED gives total 12, translated 12, reviewed 12, signed-off 0 and one translated
		// segment. With no target it gives only total 12 and one segment.
		boolean segmentSignedOff = isSegmentSignedOffInternal(segment);
		
		if (segmentSignedOff){
			reviewedWordsCount = totalWordsCount;
			signedOffWordsCount = totalWordsCount;
			translatedWordsCount = totalWordsCount;
			translatedSegmentsCount = 1;
		} else {
			boolean segmentReviewed = isSegmentReviewedInternal(segment);
			if (segmentReviewed){
				reviewedWordsCount = totalWordsCount;
				translatedWordsCount = totalWordsCount;
				translatedSegmentsCount = 1;
			} else {
				boolean segmentTranslated = isSegmentTranslatedInternal(segment);
				if (segmentTranslated){
					translatedWordsCount = totalWordsCount;
					translatedSegmentsCount = 1;
				}
			}
		}
		
		return new TranslationStatisticsBuilder()
				.totalWordsCount(totalWordsCount)
				.translatedWordsCount(translatedWordsCount)
				.reviewedWordsCount(reviewedWordsCount)
				.signedOffWordsCount(signedOffWordsCount)
				.totalSegmentsCount(1)
				.translatedSegmentsCount(translatedSegmentsCount)
				.build();
	}
	
	/**
	 * These accessors and the setters below share the instance lock, so the next statistics call
	 * sees a service bound or unbound on another thread.
	 */
	private synchronized WordCounterProviderService getWordCounterProvider() {
		return _wordCounterProvider;
	}
	
	private synchronized XliffRegistryService getXliffRegistryService() {
		return _xliffRegistryService;
	}
	
	/**
	 * A null segment or one without a target is never reviewed, signed off or translated.
	 */
	private boolean isSegmentReviewedInternal(XliffSegment segment){
		
		return isSegmentValid(segment) ? isSegmentStateReviewed(segment
				.getTarget().getState()) : false;
	}
	
	private boolean isSegmentSignedOffInternal(XliffSegment segment){
		
		return isSegmentValid(segment) ? isSegmentStateSignedOff(segment
				.getTarget().getState()) : false;
	}
	
	private boolean isSegmentStateReviewed(XliffTargetStateEnum targetState) {
		// Signed-off counts as reviewed, so the state checks form a chain: signed-off within
		// reviewed within translated.
		return XliffTargetStateEnum.TSRREVIEWED == targetState
				|| isSegmentStateSignedOff(targetState);
	}
	
	private boolean isSegmentStateSignedOff(XliffTargetStateEnum targetState) {
		return XliffTargetStateEnum.SIGNED_OFF == targetState;
	}
	
	private boolean isSegmentStateTranslated(XliffTargetStateEnum targetState) {
		// TRANSLATED and FINAL count as translated, together with every reviewed or signed-off
		// state; any other state is untranslated.
		return XliffTargetStateEnum.TRANSLATED == targetState
				|| XliffTargetStateEnum.FINAL == targetState
				|| isSegmentStateReviewed(targetState);
	}
	
	private boolean isSegmentTranslatedInternal(XliffSegment segment){
		return isSegmentValid(segment) ? isSegmentStateTranslated(segment
				.getTarget().getState()) : false;
	}
	
	private boolean isSegmentValid(XliffSegment segment) {
		return segment != null
				&& segment.getTarget() != null;
	}
	
	private TranslationStatistics provideDocumentTranslationStatistics(
			XliffDocumentDescriptor desc, BlProject blProject) {
		// The descriptor's path, resolved against the project, is the key the registry uses to
		// tell whether the document is open.
		String xliffFilePath = desc.getAbsoluteXliffPath(blProject);
		boolean isOpen = getXliffRegistryService().isRegistered(xliffFilePath);
		TranslationStatistics translationStats;
		// For an open document, statistics come from its holder's updater, computed over the
		// registered Bilingment; a closed document uses what its descriptor stored.
		if (isOpen) {
			String docId = getXliffRegistryService().getDocId(xliffFilePath);
			Bilingment bilingment = getXliffRegistryService().getBilingment(xliffFilePath);
			XliffDocumentHolder documentHolder = getXliffRegistryService()
					.getDocument(docId);
			translationStats = documentHolder
					.getTranslationStatisticsUpdater().getDocumentStatistics(
							bilingment);
		} else {
			translationStats = desc.getTranslationStatistics();
		}
		// Missing statistics are logged and replaced with an empty built result, so the project
		// sums can continue.
		if (translationStats == null) {
			LOG.error("No translation statistics for specified document!");
			translationStats = new TranslationStatisticsBuilder().build();
		}
		return translationStats;
	}
	
	private TranslationStatistics recalculateSegmentStatisticsInternal(
			XliffSegment segment,
			WordCountConfiguration wordCountConfiguration,
			TokenizationConfiguration tokenizationConfiguration, List<String> countableTokens) {
         
		int translatedSegmentsCount = 0;
		int translatedWordsCount = 0;
		int reviewedWordsCount = 0;
		int signedOffWordsCount = 0;
		
		Locale sourceLocale = segment.getSourceLocale();
		
		// A word counter is built for the segment's source locale and the given configurations, so
		// the total follows those settings and not the count stored on the segment.
		WordCounter wordCounter = getWordCounterProvider().provideWordCounter(sourceLocale,
				wordCountConfiguration, tokenizationConfiguration, countableTokens);
		WordCountInfoBean countInfo = wordCounter.count(segment);
		int totalWordsCount = countInfo.getWordCount();
		
		// The state tiers then assign the fresh count just as in
		// calculateSegmentStatisticsInternal.
		boolean segmentSignedOff = isSegmentSignedOffInternal(segment);
		
		if (segmentSignedOff){
			reviewedWordsCount = totalWordsCount;
			signedOffWordsCount = totalWordsCount;
			translatedWordsCount = totalWordsCount;
			translatedSegmentsCount = 1;
		} else {
			boolean segmentReviewed = isSegmentReviewedInternal(segment);
			if (segmentReviewed){
				reviewedWordsCount = totalWordsCount;
				translatedWordsCount = totalWordsCount;
				translatedSegmentsCount = 1;
			} else {
				boolean segmentTranslated = isSegmentTranslatedInternal(segment);
				if (segmentTranslated){
					translatedWordsCount = totalWordsCount;
					translatedSegmentsCount = 1;
				}
			}
		}
		
		return new TranslationStatisticsBuilder()
				.totalWordsCount(totalWordsCount)
				.translatedWordsCount(translatedWordsCount)
				.reviewedWordsCount(reviewedWordsCount)
				.signedOffWordsCount(signedOffWordsCount)
				.totalSegmentsCount(1)
				.translatedSegmentsCount(translatedSegmentsCount)
				.build();
	}
	
	private synchronized void setWordCounterProvider(
			WordCounterProviderService wordCounterProvider) {
		_wordCounterProvider = wordCounterProvider;
	}
	
	private synchronized void setXliffRegistryService(
			XliffRegistryService xliffRegistryService) {
		this._xliffRegistryService = xliffRegistryService;
	}

	protected void addWordCounterProviderService(
			WordCounterProviderService wordCounterProviderService) {
		setWordCounterProvider(wordCounterProviderService);
	}
	
	protected void addXliffRegistryService(XliffRegistryService xliffRegistryService) {
		setXliffRegistryService(xliffRegistryService);
	}
	
	/**
	 * Unbinding clears a field only when the departing service equals the one held, so a
	 * replacement bound earlier stays in place.
	 */
	protected void removeWordCounterProviderService(
			WordCounterProviderService wordCounterProviderService) {
		if (wordCounterProviderService.equals(getWordCounterProvider())) {
			setWordCounterProvider(null);
		}
	}
	
	protected void removeXliffRegistryService(XliffRegistryService xliffRegistryService) {
		if (xliffRegistryService.equals(getXliffRegistryService())) {
			setXliffRegistryService(null);
		}
	}
}
