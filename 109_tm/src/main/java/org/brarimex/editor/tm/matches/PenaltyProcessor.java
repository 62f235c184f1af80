/*
 * Turns the penalty values of one MatchEvaluation into a map from penalty key to its number as a
 * string. The map is built on the first getPenalties call and cached for the life of the
 * processor. Six detailed penalties are read as doubles and used only when present. Ten integer
 * penalties are always read. Each non-zero value gets its own entry under a key from
 * TmTableViewServiceConstants, and every value read, zero or not, is added to the TOTAL_PENALTIES
 * entry.
 */
package org.brarimex.editor.tm.matches;

import static org.brarimex.editor.tm.matches.TmTableViewServiceConstants.*;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.tm3.api.MatchEvaluation;
import org.brarimex.tm3.api.MatchEvaluation.DetailedPenalty;

public class PenaltyProcessor {
    private final MatchEvaluation _matchEvaluation;
    /**
     * Null until the first getPenalties call; the map itself is handed out, so changes a caller
     * makes to it show in every later call.
     */
    private Map<String, String> _penalties;

    public PenaltyProcessor(MatchEvaluation matchEvaluation) {
        _matchEvaluation = matchEvaluation;
    }

    /**
     * Returns the computed penalties for that item, computing them on first access.
     * 
     * @return a map from the penalty type (e.g. tags, casing) to its value
     */
    public Map<String, String> getPenalties() {
        // Built once per processor, so later changes to the MatchEvaluation are not reflected in
        // the map.
        if (_penalties == null) {
            initializePenalties();
        }
        return _penalties;
    }

    /*
     * Don't add penalty to the resulting collection if it is equals to 0 or -0
     */
    private void addAdditionalPenaltyIfAvailable(String penaltyType, double penalty) {
        // -0.0 == 0 is true in Java, so a negative zero is skipped just like 0.0.
        if (penalty != 0) {
            // Going through getPenalties does not recurse, because initializePenalties sets the
            // map before its first add.
            getPenalties().put(penaltyType, Double.toString(penalty));
        }
    }

    private MatchEvaluation getMatchEvaluation() {
        return _matchEvaluation;
    }

    /*
     * Adds the non-zero penalties with their raw values, without any conversion, and their total.
     * Undefined (null) detailed penalties are skipped.
     */
    private void initializePenalties() {
        // Initialize
        setPenalties(new HashMap<String, String>());
        // Kept as a double so the fractional detailed penalties and the widened integer penalties
        // sum without rounding.
        double totalPenalties = 0;

        DetailedPenalty casePenalty = getMatchEvaluation().getCasePenalty();
        if (casePenalty != null) {
            // Example: case 0.5, tag 1.0 and alignment 2 with all others zero give casePenalty
            // "0.5", tag "1.0", alignmentPenalty "2.0" and totalPenalties "3.5".
            double penalty = casePenalty.getValue();
            totalPenalties += penalty;
            addAdditionalPenaltyIfAvailable(CASE_PENALTY, penalty);
        }

        DetailedPenalty nonLiteralPenalty = getMatchEvaluation().getNonLiteralPenalty();
        if (nonLiteralPenalty != null) {
            double penalty = nonLiteralPenalty.getValue();
            totalPenalties += penalty;
            addAdditionalPenaltyIfAvailable(NON_LITERAL_PENALTY, penalty);
        }

        DetailedPenalty punctuationPenalty = getMatchEvaluation().getPunctuationPenalty();
        if (punctuationPenalty != null) {
            double penalty = punctuationPenalty.getValue();
            totalPenalties += penalty;
            addAdditionalPenaltyIfAvailable(PUNCTUATION_PENALTY, penalty);
        }

        DetailedPenalty specialCharPenalty = getMatchEvaluation().getSpecialCharPenalty();
        if (specialCharPenalty != null) {
            double penalty = specialCharPenalty.getValue();
            totalPenalties += penalty;
            addAdditionalPenaltyIfAvailable(SPECIAL_CHAR_PENALTY, penalty);
        }

        DetailedPenalty tagPenalty = getMatchEvaluation().getTagPenalty();
        if (tagPenalty != null) {
            double penalty = tagPenalty.getValue();
            totalPenalties += penalty;
            addAdditionalPenaltyIfAvailable(TAG_PENALTY, penalty);
        }

        DetailedPenalty whiteSpacePenalty = getMatchEvaluation().getWhiteSpacePenalty();
        if (whiteSpacePenalty != null) {
            double penalty = whiteSpacePenalty.getValue();
            totalPenalties += penalty;
            addAdditionalPenaltyIfAvailable(WHITESPACE_PENALTY, penalty);
        }

        /*
         * Add alignment penalty and include it in the total.
         */
        int value = getMatchEvaluation().getAlignmentPenalty();
        // The int is widened to double for this call, so an alignment penalty of 2 is stored as
        // "2.0", not "2".
        addAdditionalPenaltyIfAvailable(ALIGNMENT_PENALTY, value);
        totalPenalties += value;

        /*
         * Include remaining penalties into the total; zero values are not listed.
         */
        value = getMatchEvaluation().getAttributePenalty();
        addAdditionalPenaltyIfAvailable(ATTRIBUTE_PENALTY, value);
        totalPenalties += value;

        value = getMatchEvaluation().getMachineTranslationPenalty();
        addAdditionalPenaltyIfAvailable(MACHINE_TRANSLATION_PENALTY, value);
        totalPenalties += value;

        value = getMatchEvaluation().getMultipleTranslationsPenalty();
        addAdditionalPenaltyIfAvailable(MULTIPLE_TRANSLATION_PENALTY, value);
        totalPenalties += value;

        value = getMatchEvaluation().getPrivatePenalty();
        addAdditionalPenaltyIfAvailable(PRIVATE_PENALTY, value);
        totalPenalties += value;

        value = getMatchEvaluation().getPublicPenalty();
        addAdditionalPenaltyIfAvailable(PUBLIC_PENALTY, value);
        totalPenalties += value;

        value = getMatchEvaluation().getLocalPenalty();
        addAdditionalPenaltyIfAvailable(LOCAL_PENALTY, value);
        totalPenalties += value;

        value = getMatchEvaluation().getRemotePenalty();
        addAdditionalPenaltyIfAvailable(REMOTE_PENALTY, value);
        totalPenalties += value;

        value = getMatchEvaluation().getSecondaryTmPenalty();
        addAdditionalPenaltyIfAvailable(SECONDARY_PENALTY, value);
        totalPenalties += value;

        value = getMatchEvaluation().getSingleWordPenalty();
        addAdditionalPenaltyIfAvailable(SINGLE_WORD_PENALTY, value);
        totalPenalties += value;

        // Written even when the sum is zero, so after initialization the map always holds at least
        // this one entry.
        getPenalties().put(TOTAL_PENALTIES, Double.toString(totalPenalties));
    }

    private void setPenalties(Map<String, String> penalties) {
        _penalties = penalties;
    }
}
