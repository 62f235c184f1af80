/*
 * Collects the non-zero penalties of one translation memory match evaluation into a name-to-value
 * map, together with their sum under "totalPenalties". Six penalties are read from detailed
 * penalty objects, which are skipped when null, and ten are read as plain ints. Zero values are
 * left out of the map but still count toward the total. A null evaluation yields only a total of
 * 0.0.
 */
package org.brarimex.editor.transform.commons;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.tm3.api.MatchEvaluation;

public class PenaltiesDataProvider {

	/**
	 * Returns the sum of the six detailed penalties. A null penalty object adds 0 and gets no map
	 * entry.
	 */
	private double addAllDetailedPenalties(MatchEvaluation matchEvaluation, Map<String, Object> penaltiesData) {
		double totalPenalties = 0d;

		totalPenalties += addDetailedPenalty(matchEvaluation.getCasePenalty(), penaltiesData, "casePenalty");
		totalPenalties += addDetailedPenalty(matchEvaluation.getNonLiteralPenalty(), penaltiesData,
				"nonliteralPenalty");
		totalPenalties += addDetailedPenalty(matchEvaluation.getPunctuationPenalty(), penaltiesData,
				"punctuationPenalty");
		totalPenalties += addDetailedPenalty(matchEvaluation.getSpecialCharPenalty(), penaltiesData,
				"specialcharPenalty");
		totalPenalties += addDetailedPenalty(matchEvaluation.getTagPenalty(), penaltiesData, "tagPenalty");
		totalPenalties += addDetailedPenalty(matchEvaluation.getWhiteSpacePenalty(), penaltiesData, "whitespacePenalty");

		return totalPenalties;
	}

	/**
	 * Returns the sum of the ten int penalties. Each int is widened to double, so the map values
	 * and the total are Doubles.
	 */
	private double addAllNumericPenalties(MatchEvaluation matchEvaluation, Map<String, Object> penaltiesData) {
		double totalPenalties = 0d;

		// add the numeric penalties
		totalPenalties += addNumericPenalty(matchEvaluation.getAlignmentPenalty(), penaltiesData, "alignmentPenalty");
		totalPenalties += addNumericPenalty(matchEvaluation.getAttributePenalty(), penaltiesData, "attributePenalty");
		totalPenalties += addNumericPenalty(matchEvaluation.getMachineTranslationPenalty(), penaltiesData,
				"machineTranslationPenalty");
		totalPenalties += addNumericPenalty(matchEvaluation.getMultipleTranslationsPenalty(), penaltiesData,
				"multipleTranslationPenalty");
		totalPenalties += addNumericPenalty(matchEvaluation.getPrivatePenalty(), penaltiesData, "privatePenalty");
		totalPenalties += addNumericPenalty(matchEvaluation.getPublicPenalty(), penaltiesData, "publicPenalty");
		totalPenalties += addNumericPenalty(matchEvaluation.getLocalPenalty(), penaltiesData, "localPenalty");
		totalPenalties += addNumericPenalty(matchEvaluation.getRemotePenalty(), penaltiesData, "remotePenalty");
		totalPenalties += addNumericPenalty(matchEvaluation.getSecondaryTmPenalty(), penaltiesData, "secondaryPenalty");
		totalPenalties += addNumericPenalty(matchEvaluation.getSingleWordPenalty(), penaltiesData, "singleWordPenalty");

		return totalPenalties;
	}

	private double addDetailedPenalty(MatchEvaluation.DetailedPenalty detailedPenalty,
			Map<String, Object> penaltiesData, String penaltyKey) {
		double penaltyValue = 0d;
		if (detailedPenalty != null) {
			penaltyValue = detailedPenalty.getValue();
			addPenalty(penaltiesData, penaltyKey, penaltyValue);
		}
		return penaltyValue;
	}

	private double addNumericPenalty(int penaltyValue, Map<String, Object> penaltiesData, String penaltyKey) {
		addPenalty(penaltiesData, penaltyKey, penaltyValue);
		return penaltyValue;
	}

	/**
	 * The key is written only for a non-zero value, so callers must treat a missing key as 0.
	 */
	private void addPenalty(Map<String, Object> penaltiesData, String penaltyKey, double penaltyValue) {
		if (penaltyValue != 0) {
			penaltiesData.put(penaltyKey, penaltyValue);
		}
	}

	/**
	 * Example: a case penalty of 0.5, a tag penalty of 1 and all others 0 give {casePenalty=0.5,
	 * tagPenalty=1.0, totalPenalties=1.5}.
	 */
	protected Map<String, Object> providePenalties(MatchEvaluation matchEvaluation) {
		Map<String, Object> penaltiesData = new HashMap<String, Object>();

		double totalPenalties = 0d;
		// match evaluation could be null
		if (matchEvaluation != null) {
			totalPenalties += addAllDetailedPenalties(matchEvaluation, penaltiesData);
			totalPenalties += addAllNumericPenalties(matchEvaluation, penaltiesData);
		}

		// Always present, even for a null evaluation, where it is 0.0.
		penaltiesData.put("totalPenalties", totalPenalties);

		return penaltiesData;
	}
}
