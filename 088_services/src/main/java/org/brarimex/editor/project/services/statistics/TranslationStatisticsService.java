/*
 * Contract for computing TranslationStatistics over a filtered list of XLIFF segments, an
 * MlProject or a Bilingment. It also has predicates for whether a single segment is translated,
 * reviewed or signed off. Only the Bilingment method declares
 * TranslationStatisticsServiceException.
 */
package org.brarimex.editor.project.services.statistics;

import java.util.List;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.configuration.segmenter.WordCountConfiguration;
import org.brarimex.tm3.api.configuration.tokenization.TokenizationConfiguration;

public interface TranslationStatisticsService {

	TranslationStatistics calculateFilteredTranslationStatistcs(List<XliffSegment> segments);

	TranslationStatistics calculateTranslationStatistcs(MlProject mlProject);

	TranslationStatistics calculateTranslationStatistics(Bilingment bilingment)
			throws TranslationStatisticsServiceException;

	boolean isSegmentReviewed(XliffSegment segment);

	boolean isSegmentSignedOff(XliffSegment segment);

	boolean isSegmentTranslated(XliffSegment segment);

	/**
	 * Takes word-count settings for blank segments, tokenization settings and a list of ids to
	 * leave out, and yields statistics for one segment.
	 */
	TranslationStatistics recalculateSegmentTranslationStatistics(XliffSegment segment,
			WordCountConfiguration blankSegmentWordCountConfiguration,
			TokenizationConfiguration tokenizationConfiguration, List<String> idsToExclude);
}
