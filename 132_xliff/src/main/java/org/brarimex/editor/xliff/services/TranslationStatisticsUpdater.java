/*
 * Contract for keeping word and segment counts current in two parallel sets, one per bilingment
 * and one for a filtered view. Each update method takes the previous and the new value rather than
 * a single delta. The filtered statistics have their own initialize, get and remove methods, and a
 * merged total can be requested separately.
 */
package org.brarimex.editor.xliff.services;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;

public interface TranslationStatisticsUpdater {
	TranslationStatistics calculateMergedTranslationStatistics();
	
	TranslationStatistics getDocumentStatistics(Bilingment bilingment);
	
	TranslationStatistics getFilteredTranslationStatistics();
	
	void initializeFilteredTranslationStatistics(TranslationStatistics statistics);
	
	void initializeTranslationStatistics(Bilingment bilingment);
	
	/**
	 * Clears all statistics data collected for the filtered document.
	 */
	void removeFilteredTranslationStatistics();
	
	void updateFilteredReviewedWordCount(int oldCount, int newCount);
	
	void updateFilteredSegmentsCountStatistics(int oldSegments, int newSegments);
	
	void updateFilteredSignedOffWordCount(int oldCount, int newCount);
	
	void updateFilteredTranslatedWordCount(int oldCount, int newCount);
	
	void updateReviewedWordCount(Bilingment bilingment, int oldCount, int newCount);
	
	void updateSegmentsCountStatistics(Bilingment bilingment, int oldSegments, int newSegments);
	
	void updateSignedOffWordCount(Bilingment bilingment, int oldCount, int newCount);
	
	void updateTranslatedWordCount(Bilingment bilingment, int oldCount, int newCount);
}
