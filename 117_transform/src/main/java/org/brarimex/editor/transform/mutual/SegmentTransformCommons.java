/*
 * Builds, for one XLIFF segment, a map with the keys source, target and attributes.
 * transformSegment hands straight to provideCollectedSegmentData, which takes the source and
 * target maps from the shared SegmentsElementTransformer. The attributes map is built here from
 * the segment, its target and the segment's string temp attributes. Many temp attributes are
 * written through TransformUtil, so their keys are absent, not null, when the attribute is missing
 * or empty. One transformer instance sits in a static field and is shared by every
 * SegmentTransformCommons object.
 */
package org.brarimex.editor.transform.mutual;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.transform.services.TransformSegmentOptions;
import org.brarimex.foundation3.xliff.model.XliffAltTranslation;
import org.brarimex.foundation3.xliff.model.XliffScore;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;

public class SegmentTransformCommons {

    private static final SegmentsElementTransformer _segmentsElementTransformer = new SegmentsElementTransformer();

    /**
     * The ordinals pass through unchanged into the attributes as indexOrdinal and docOrdinal. The
     * options object must be non-null because its flags are read directly.
     */
    public Map<String, Object> transformSegment(XliffSegment segment, int indexOrdinal, int documentOrdinal,
            TransformSegmentOptions transformSegmentOptions) {
        return provideCollectedSegmentData(segment, indexOrdinal, documentOrdinal, transformSegmentOptions);
    }

    /**
     * True only when notes are not hidden and the segment has at least one note. For example,
     * hideNotes=false with a count of 2 gives true, while hideNotes=true gives false whatever the
     * count.
     */
    private Boolean getNoteIndicator(XliffSegment segment, boolean hideNotes) {
        Boolean noteIndicator = Boolean.FALSE;
        if (!hideNotes && segment.getSegmentNoteCount() > 0) {
            noteIndicator = Boolean.TRUE;
        }
        return noteIndicator;
    }

    private SegmentsElementTransformer getSegmentsElementTransformer() {
        return _segmentsElementTransformer;
    }

    private boolean isCommitted(XliffSegment segment) {
        // Boolean.parseBoolean gives true only for the text "true" in any letter case, so a
        // missing (null) attribute or any other value counts as not committed.
        String tempAttribute = segment.getTempAttribute("segmentStatusCommited");
        return Boolean.parseBoolean(tempAttribute);
    }

    private Boolean isSecondaryTm(XliffSegment segment, boolean committed) {
        XliffTarget target = segment.getTarget();
        // A committed segment, or one with no target, is never reported as a secondary TM match.
        return !committed && target != null && target.isSecondaryTmMatch();
    }

    private Map<String, Object> provideCollectedSegmentData(XliffSegment segment, int indexOrdinal,
            int documentOrdinal, TransformSegmentOptions transformOptions) {

        Map<String, Object> source = getSegmentsElementTransformer().provideSourceData(segment);
        Map<String, Object> target = getSegmentsElementTransformer().provideTargetData(segment, transformOptions);
        // Each option flag is unpacked here because the attribute builder takes them as separate
        // parameters.
        Map<String, Object> segmentAttributes = provideSegmentAtributesInternal(segment, indexOrdinal, documentOrdinal,
                transformOptions.isHideMtScore(), transformOptions.isRemoveMtScore(), transformOptions.isHideNotes(),
                transformOptions.isIncludeXliffSegmentId(), transformOptions.getTooltipFutureState());

        Map<String, Object> segmentMap = new HashMap<>();

        segmentMap.put("source", source);
        segmentMap.put("target", target);
        segmentMap.put("attributes", segmentAttributes);

        return segmentMap;
    }

    /**
     * The result is true when the segment has at least one source revision among its alternative
     * translations, and either a revision other than the last, or the current source, has no
     * split/merge type. With a single revision the loop does not run, so the answer rests only on
     * segment.getSource(). With no revisions it is false and getSource() is not read.
     */
    private Boolean provideEditedSourceAttr(XliffSegment segment) {
        List<XliffAltTranslation> sourceAltTranslations = segment.getAllAltTranslations().stream()
                .filter(XliffAltTranslation::isSourceRevision).toList();
        Boolean editedSource = Boolean.FALSE;
        if (CollectionUtils.isNotEmpty(sourceAltTranslations)) {
            // The loop stops before the last revision, so it runs at most size() - 1 times.
            for (int i = 0; i < sourceAltTranslations.size() - 1; i++) {
                XliffAltTranslation nextXAltTrans = sourceAltTranslations.get(i);
                if (nextXAltTrans.getSplitMergeType() == null) {
                    editedSource = Boolean.TRUE;
                    break;
                }
            }
            if (segment.getSource().getSplitMergeType() == null) {
                editedSource = Boolean.TRUE;
            }
            return editedSource;
        }
        return editedSource;
    }

    private Map<String, Object> provideSegmentAtributesInternal(XliffSegment segment, int indexOrdinal,
            int documentOrdinal, boolean hideMtScore, boolean removeMtScore, boolean hideNotes,
            boolean includeXliffSegmentId, XliffTargetStateEnum tooltipFutureState) {

        Map<String, Object> segmentAttributes = new HashMap<>();

        XliffTarget target = segment.getTarget();

        String editStatus = getSegmentsElementTransformer().provideSegmentEditStatus(segment, hideMtScore);

        String segmentScore = getSegmentsElementTransformer().provideSegmentScore(segment, removeMtScore, hideMtScore);

        // Both values are null when there is no target and are passed on that way.
        XliffTargetStateQualifierEnum stateQualifier = target == null ? null : target.getStateQualifier();
        XliffScore score = target == null ? null : target.getScore();

        String additionalSegmentScore = getSegmentsElementTransformer().provideAdditionalSegmentScore(stateQualifier,
                score);

        // The keys in this block are always present, whatever the segment holds.
        segmentAttributes.put("score", segmentScore);
        segmentAttributes.put("editStatus", editStatus);
        segmentAttributes.put("additionalScoreAttribute", additionalSegmentScore);
        segmentAttributes.put("indexOrdinal", indexOrdinal);
        segmentAttributes.put("docOrdinal", documentOrdinal);
        segmentAttributes.put("lockedSegment", segment.isLocked());
        segmentAttributes.put("repetition", segment.isRepetition());
        segmentAttributes.put("unconfirmed", segment.isUnconfirmed());

        if (includeXliffSegmentId) {
            segmentAttributes.put("xliffSegmentId", segment.getId());
        }
        // Computed once because it feeds both secondaryTm and commited.
        boolean committed = isCommitted(segment);
        segmentAttributes.put("secondaryTm", isSecondaryTm(segment, committed));

        String tempAttribute = segment.getTempAttribute("splitMergeStatus");
        // Unlike the other temp attributes, splitMergeStatus is always written, as an empty string
        // when the attribute is missing.
        segmentAttributes.put("splitMergeStatus", tempAttribute == null ? "" : tempAttribute);

        tempAttribute = segment.getTempAttribute("segmentDisplayOrdinal");
        TransformUtil.addStringToMap(segmentAttributes, "displayOrdinal", tempAttribute);

        Boolean transchekErrorsIndicator = provideTranschekErrorsIndicator(segment);
        segmentAttributes.put("transcheckIndicator", transchekErrorsIndicator);

        segmentAttributes.put("commited", committed);

        tempAttribute = segment.getTempAttribute("paragraphPainting");
        // Integer.valueOf throws NumberFormatException for non-numeric text, so paragraphPainting
        // and paragraphMark must hold whole numbers whenever they are set.
        TransformUtil.addIntegerToMap(segmentAttributes, "paragraphPainting", tempAttribute);

        tempAttribute = segment.getTempAttribute("paragraphMark");
        TransformUtil.addIntegerToMap(segmentAttributes, "paragraphMark", tempAttribute);

        Boolean editedSource = provideEditedSourceAttr(segment);
        segmentAttributes.put("editedSource", editedSource);

        Boolean noteIndicator = getNoteIndicator(segment, hideNotes);
        segmentAttributes.put("noteIndicator", noteIndicator);
        segmentAttributes.put("hideNotes", hideNotes);

        tempAttribute = segment.getTempAttribute("segmentVerifiable");
        TransformUtil.addBooleanToMap(segmentAttributes, "canBeVerified", tempAttribute);

        tempAttribute = segment.getTempAttribute("fileId");
        TransformUtil.addStringToMap(segmentAttributes, "fileId", tempAttribute);

        tempAttribute = segment.getTempAttribute("additionalRedo");
        TransformUtil.addBooleanToMap(segmentAttributes, "additionalRedo", tempAttribute);

        // The current target state is passed as null when there is no target, and
        // provideTargetState decides what that yields.
        segmentAttributes.put("targetState",
                getSegmentsElementTransformer().provideTargetState(target == null ? null : target.getState()));

        // toggleStateTo is added only when the options name a future state for the tooltip.
        if (tooltipFutureState != null) {
            String stateToToggleTo = getSegmentsElementTransformer().provideTargetState(tooltipFutureState);
            segmentAttributes.put("toggleStateTo", stateToToggleTo);
        }

        return segmentAttributes;
    }

    /**
     * Any non-empty transcheckErrors temp attribute sets the indicator. Its content is not
     * inspected.
     */
    private Boolean provideTranschekErrorsIndicator(XliffSegment segment) {
        String tempAttribute = segment.getTempAttribute("transcheckErrors");
        return StringUtils.isNotEmpty(tempAttribute);
    }
}
