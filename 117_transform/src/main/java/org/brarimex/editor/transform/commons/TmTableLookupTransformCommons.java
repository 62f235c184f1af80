package org.brarimex.editor.transform.commons;

import static org.brarimex.editor.transform.constants.MutualTransformUIConstants.EDIT_STATUS;
import static org.brarimex.editor.transform.constants.MutualTransformUIConstants.SCORE;
import static org.brarimex.editor.transform.constants.MutualTransformUIConstants.TARGET;
import static org.brarimex.editor.transform.constants.SegmentScoreValues.NO_SCORE;
import static org.brarimex.editor.transform.constants.SegmentScoreValues.SCORE_INDICATOR;
import static org.brarimex.editor.transform.constants.SegmentScoreValues.SCORE_IN_CONTEXT_MATCH;
import static org.brarimex.editor.transform.constants.SegmentScoreValues.SCORE_MT;
import static org.brarimex.editor.transform.constants.TmSegmentsTransformUIConstants.PENALTIES;
import static org.brarimex.editor.transform.constants.TmSegmentsTransformUIConstants.PRIMARY_DATA;
import static org.brarimex.editor.transform.constants.TmSegmentsTransformUIConstants.SECONDARY_TM;
import static org.brarimex.editor.transform.constants.TmSegmentsTransformUIConstants.SHOW_SCORE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.transform.services.DifferenceHighlightTransformType;
import org.brarimex.editor.transform.services.TmTableTransformConfiguration;
import org.brarimex.editor.xliff.services.segment.UiSegmentEditStatus;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.model.XliffScore;
import org.brarimex.foundation3.xliff.model.XliffSource;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.tm3.api.XliffTmSegment;

/**
 * Builds the per-match rows of the TM lookup table as maps keyed by UI constants. It reuses the
 * shared primary data, attribute and content helpers from TmTableTransformMutualData.
 */
public class TmTableLookupTransformCommons extends TmTableTransformMutualData {

    /**
     * A single static instance is shared by every transformer, so the provider must not keep state
     * between calls.
     */
    private static final PenaltiesDataProvider _penaltiesDataProvider = new PenaltiesDataProvider();

    /**
     * Transforms TM Lookup data
     *
     * @param tmSegments
     *            Found TM Segments
     * @param configuration
     *            Configuration data
     * @param differenceHighlightOption
     *            Difference highlight option
     * @return Transformed TM Lookup data
     */
    public List<Object> transformTmLookupData(List<XliffTmSegment> tmSegments, TmTableTransformConfiguration configuration,
            DifferenceHighlightTransformType differenceHighlightOption) {
        // Output order matches the order of tmSegments. An empty list gives an empty result.
        List<Object> segmentsData = new ArrayList<>();

        // Indices are 1-based. For three matches the segmentIndex values are 1, 2 and 3.
        int segmentIndex = 1;
        for (XliffTmSegment tmSegment : tmSegments) {
            segmentsData.add(getTmLookupSegmentData(tmSegment, segmentIndex, configuration, differenceHighlightOption));
            segmentIndex++;
        }

        return segmentsData;
    }

    /**
     * Retrieves Penalties Data Provider
     *
     * @return Penalties Data Provider
     */
    private PenaltiesDataProvider getPenaltiesDataProvider() {
        return _penaltiesDataProvider;
    }

    /**
     * Retrieves score from XliffTarget
     *
     * @param target
     *            XliffTarget
     * @return Found score
     */
    private int getScore(XliffTarget target) {
        // -1 is the "no score" sentinel for a null target or a null XliffScore. Callers test for
        // exactly -1, so it must not be changed to 0, which has its own meaning.
        int score = -1;

        if (target != null) {
            XliffScore xliffScore = target.getScore();

            if (xliffScore != null) {
                score = xliffScore.getValue();
            }
        }

        return score;
    }

    /**
     * Retrieves string value based on found score value
     *
     * @param scoreValue
     *            Score value
     * @return Found string value
     */
    private String getStringBasedOnScoreValue(int scoreValue) {
        String score;

        // Zero shows SCORE_INDICATOR, while any negative value shows NO_SCORE. For example, 0
        // gives "-", -5 gives an empty string, and 87 gives "87%".
        if (scoreValue == 0) {
            score = SCORE_INDICATOR;
        } else if (scoreValue < 0) {
            score = NO_SCORE;
        } else {
            // Convert score number value to string and adding percentage symbol
            score = String.valueOf(scoreValue) + "%";
        }
        return score;
    }

    /**
     * Retrieves TM Lookup primary data
     *
     * @param tmSegment
     *            TmSegment
     * @param segmentIndex
     *            Segment index
     * @param configuration
     *            Configuration data
     * @return Found primary data
     */
    private Map<String, Object> getTmLookupPrimaryData(XliffTmSegment tmSegment, int segmentIndex,
            TmTableTransformConfiguration configuration) {
        // The additional data is merged into this map afterwards with putAll. If a key appears in
        // both maps, the additional value replaces the primary one.
        Map<String, Object> primaryTmData = providePrimaryTmData(tmSegment, configuration, segmentIndex);

        // Provide additional TM data
        Map<String, Object> additionalTmData = provideAdditionalTmData(tmSegment, configuration);
        primaryTmData.putAll(additionalTmData);

        // The result is nested, so every row puts its primary fields under PRIMARY_DATA. The other
        // row fields are added beside that key by the caller.
        Map<String, Object> tmData = new HashMap<>();
        tmData.put(PRIMARY_DATA, primaryTmData);

        return tmData;
    }

    /**
     * Retrieves TM segment data
     *
     * @param tmSegment
     *            TmSegment
     * @param segmentIndex
     *            Segment index
     * @param configuration
     *            Configuration
     * @param differenceHighlightOption
     *            Difference highlight option
     * @return Found TM segment data
     */
    private Map<String, Object> getTmLookupSegmentData(XliffTmSegment tmSegment, int segmentIndex,
            TmTableTransformConfiguration configuration, DifferenceHighlightTransformType differenceHighlightOption) {

        // Attributes, target, penalties and difference data are stored at the top level of the
        // row. They do not go inside the PRIMARY_DATA map.
        Map<String, Object> colletedTmSegmentData = getTmLookupPrimaryData(tmSegment, segmentIndex, configuration);

        // Provide Tm Attributes data
        Map<String, Object> tmAttributesData = provideTmAttributesData(tmSegment, configuration);
        colletedTmSegmentData.put("attributes", tmAttributesData);

        XliffSource tmSegmentSource = tmSegment.getSource();
        XliffTarget tmSegmentTarget = tmSegment.getTarget();

        // Provide target data
        List<Object> targetContent = getSegmentsElementTransformer().provideContent(tmSegmentTarget, tmSegmentSource);
        colletedTmSegmentData.put(TARGET, targetContent);

        // Provide penalities
        Map<String, Object> penalities = getPenaltiesDataProvider().providePenalties(tmSegment.getEvaluation());
        colletedTmSegmentData.put(PENALTIES, penalities);

        // Provide difference data
        AbstractXliffContent activeSegmentSourceContent = configuration.getActiveXliffSegment().getSource();
        AbstractXliffContent tmSegmentSourceContent = tmSegment.getSource();
        // This call writes its output straight into colletedTmSegmentData and returns nothing.
        getSegmentsElementTransformer().combineAndHighlightContent(colletedTmSegmentData, activeSegmentSourceContent, tmSegmentSourceContent, differenceHighlightOption);

        return colletedTmSegmentData;
    }

    /**
     * Provides additinal TM data
     *
     * @param tmSegment
     *            TmSegment
     * @param configuration
     *            Configuration
     * @return Provided additional TM data
     */
    private Map<String, Object> provideAdditionalTmData(XliffTmSegment tmSegment, TmTableTransformConfiguration configuration) {
        Map<String, Object> data = new HashMap<>();

        // The same context-match flag is read once and passed to both the score column and the
        // edit status, so they stay consistent.
        boolean inContextMatch = tmSegment.isContextMatch();

        data.put(SHOW_SCORE, configuration.isAllowScore());

        // Provide score
        data.put(SCORE, provideTmScoreColumnValue(tmSegment, inContextMatch));

        // Provide Edit status
        String editStatus = provideTmBasedEditStatus(tmSegment, inContextMatch);
        data.put(EDIT_STATUS, editStatus);

        boolean isSecondaryTm = isSecondaryTm(tmSegment);
        data.put(SECONDARY_TM, isSecondaryTm);
        return data;
    }

    /**
     * Retrieves segment score
     *
     * @param scoreValue
     *            Score value
     * @param inContextMatch
     *            Is in context match flag
     * @return Found score
     */
    private String provideSegmentScore(int scoreValue, boolean inContextMatch) {
        String score;

        // Only an exact 100 combined with a context match shows SCORE_IN_CONTEXT_MATCH. A context
        // match with a score of 99 still shows "99%".
        if (scoreValue == 100 && inContextMatch) {
            score = SCORE_IN_CONTEXT_MATCH;
        } else {
            score = getStringBasedOnScoreValue(scoreValue);
        }

        return score;
    }

    /**
     * Provides TM Based Edit Status
     *
     * @param tmSegment
     *            TmSegment
     * @param inContextMatch
     *            IsInContextMatch flag
     * @return Provided TM Based Edit Status
     */
    private String provideTmBasedEditStatus(XliffTmSegment tmSegment, boolean inContextMatch) {
        // NO_MATCH is the fallback. It applies when the segment is not MT, not a context match,
        // and has a score of 0 or less or no score at all.
        String editStatus = UiSegmentEditStatus.NO_MATCH.getUiValue();

        // The checks run in priority order: MT wins over a context match, and a context match wins
        // over any numeric score.
        if (tmSegment.isMt()) {
            editStatus = UiSegmentEditStatus.MT.getUiValue();
        } else if (inContextMatch) {
            editStatus = UiSegmentEditStatus.CONTEXT_MATCH.getUiValue();
        } else {
            int score = getScore(tmSegment.getTarget());

            // Only 100 counts as an exact match. Any value from 1 to 99 is fuzzy, and a value
            // above 100 is also reported as fuzzy.
            if (score == 100) {
                editStatus = UiSegmentEditStatus.EXACT_MATCH.getUiValue();
            } else if (score > 0) {
                editStatus = UiSegmentEditStatus.FUZZY_MATCH.getUiValue();
            }
        }

        return editStatus;
    }

    /**
     * Provides TM Score Column value
     *
     * @param segment
     *            TmSegment
     * @param inContextMatch
     *            Is IN context match flag
     * @return Provided score value
     */
    private String provideTmScoreColumnValue(XliffTmSegment segment, boolean inContextMatch) {
        XliffTarget target = segment.getTarget();
        boolean mt = segment.isMt();

        String scoreValue;

        // For MT segments the stored score is ignored and the column shows SCORE_MT.
        if (mt) {
            scoreValue = SCORE_MT;
        } else {
            int score = getScore(target);

            // The missing-score sentinel is handled here, so provideSegmentScore only receives
            // real values or other negatives.
            if (score == -1) {
                scoreValue = NO_SCORE;
            } else {
                scoreValue = provideSegmentScore(score, inContextMatch);
            }
        }

        return scoreValue;
    }
}
