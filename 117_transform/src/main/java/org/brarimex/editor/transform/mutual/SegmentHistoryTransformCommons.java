/*
 * Turns the revision history of one XLIFF segment into a list of maps for the UI.
 * transformSegmentHistory asks the shared SegmentHistoryCreator for one RevisionDataHolder per
 * revision. getSingleDifferenceData then fills a fresh map for each revision with the modification
 * user, date and phase, the revision type and location, the highlighted content difference, the
 * edit status and scores, and the target state. The creator and the SegmentsElementTransformer are
 * static, built once in the static block and shared by every instance.
 */
package org.brarimex.editor.transform.mutual;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.transform.commons.SegmentHistoryCreator;
import org.brarimex.editor.transform.constants.SegmentHistoryLocationEnum;
import org.brarimex.editor.transform.services.DifferenceHighlightTransformType;
import org.brarimex.editor.xliff.standalone.SegmentHistoryOption;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.model.XliffAltTransTypeEnum;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SegmentHistoryTransformCommons {
    private static final SegmentHistoryCreator _segmentHistoryCreator;

    private static final SegmentsElementTransformer _segmentsElementTransformer;

    static {
        _segmentHistoryCreator = new SegmentHistoryCreator();

        _segmentsElementTransformer = new SegmentsElementTransformer();
    }

    private static final Logger LOG = LoggerFactory.getLogger(SegmentHistoryTransformCommons.class);

    public void addModificationData(Map<String, Object> differenceData, RevisionDataHolder revisionPair) {
        // A null username was already replaced by a default message in RevisionDataHolder. The
        // date and phase go through the TransformUtil helpers instead.
        differenceData.put("modificationUser", revisionPair.getUsername());
        TransformUtil.addDateToMap(differenceData, "modificationDate", revisionPair.getTimestamp());
        TransformUtil.addStringToMap(differenceData, HistoryTransformUIConstants.PHASE, revisionPair.getPhasename());
    }

    public void addRevisionContentDifferences(Map<String, Object> differenceData, RevisionDataHolder revisionPair,
            DifferenceHighlightTransformType differenceHighlightOption) {
        // Hands the new and old content, in that order, to the shared SegmentsElementTransformer,
        // which writes the highlighted difference into differenceData.
        AbstractXliffContent newXliffContent = revisionPair.getNewContent();

        AbstractXliffContent previousXliffContent = revisionPair.getOldContent();

        getSegmentsElementTransformer().combineAndHighlightContent(differenceData, newXliffContent, previousXliffContent,
                differenceHighlightOption);
    }

    public void addSegmentHistoryLocation(Map<String, Object> differenceData, RevisionDataHolder revisionPair) {
        // The revision type must not be null, because both this line and the switch dereference
        // it.
        differenceData.put("revisionType", revisionPair.getRevisionType().getValue());

        switch (revisionPair.getRevisionType()) {
        case EDITED_SOURCE:
            differenceData.put("revisionLocation", SegmentHistoryLocationEnum.SOURCE.getValue());
            break;
        case REVIEW:
            differenceData.put("revisionLocation", SegmentHistoryLocationEnum.REVIEW.getValue());
            break;
        case STATE:
            differenceData.put("revisionLocation", SegmentHistoryLocationEnum.STATE.getValue());
            break;
        case EDITED_TARGET:
            differenceData.put("revisionLocation", SegmentHistoryLocationEnum.TARGET.getValue());
            break;
        // Split and merge revisions take their location from the alt-trans type rather than the
        // revision type; for example, MERGE with PREVIOUS_SOURCE_VERSION gives SOURCE.
        case MERGE:
        case MERGE_PARAGRAPH:
        case SPLIT:
            SegmentHistoryLocationEnum segmentHistoryLocation = getSegmentHistoryLocationByAltTransType(
                    revisionPair.getAltTransType());
            // Like the other branches, this stores the getValue()
            // string.
            differenceData.put("revisionLocation", segmentHistoryLocation.getValue());
            break;
        // Every current constant has a case above. A constant added later would land here and
        // leave revisionLocation unset.
        default:
            break;
        }
    }

    public List<Object> transformSegmentHistory(XliffSegment segment, SegmentHistoryOption segmentHistoryOption,
            DifferenceHighlightTransformType differenceHighlightOption) {
        List<Object> allDifferences = new ArrayList<Object>();

        // The output list keeps the creator's order, with one map per revision.
        List<RevisionDataHolder> revisionPairs = getHistoryCreator().createAllRevisionData(segment,
                segmentHistoryOption, getSegmentsElementTransformer());
        for (RevisionDataHolder revisionPair : revisionPairs) {
            Map<String, Object> differenceData = getSingleDifferenceData(revisionPair, differenceHighlightOption);
            allDifferences.add(differenceData);
        }

        return allDifferences;
    }

    private void addHistoryRevisionDifferences(Map<String, Object> differenceData, RevisionDataHolder revisionPair,
            DifferenceHighlightTransformType differenceHighlightOption) {
        AbstractXliffContent newXliffContent = revisionPair.getNewContent();

        AbstractXliffContent previousXliffContent = revisionPair.getOldContent();

        getSegmentsElementTransformer().combineAndHighlightContent(differenceData, newXliffContent, previousXliffContent,
                differenceHighlightOption);
    }

    private void addRevisionEditStatusAdditionalScoreAndScore(RevisionDataHolder revisionPair,
            Map<String, Object> differenceData) {
        TransformUtil.addStringToMap(differenceData, HistoryTransformUIConstants.REVISION_EDIT_STATUS,
                revisionPair.getEditStatus());
        TransformUtil.addStringToMap(differenceData, HistoryTransformUIConstants.REVISION_ADDITIONAL_SCORE,
                revisionPair.getAdditionalScoreAttribute());
        TransformUtil.addStringToMap(differenceData, HistoryTransformUIConstants.REVISION_SCORE,
                revisionPair.getScore());
    }

    private void addTargetState(RevisionDataHolder revisionPair, Map<String, Object> differenceData) {
        differenceData.put(HistoryTransformUIConstants.TARGET_STATE,
                getSegmentsElementTransformer().provideTargetState(revisionPair.getTargetState()));
    }

    private SegmentHistoryCreator getHistoryCreator() {
        return _segmentHistoryCreator;
    }

    private SegmentHistoryLocationEnum getSegmentHistoryLocationByAltTransType(XliffAltTransTypeEnum altTransType) {
        SegmentHistoryLocationEnum segmentHistoryLocation;
        switch (altTransType) {
        case PREVIOUS_VERSION:
            segmentHistoryLocation = SegmentHistoryLocationEnum.TARGET;
            break;
        case PREVIOUS_SOURCE_VERSION:
            segmentHistoryLocation = SegmentHistoryLocationEnum.SOURCE;
            break;
        // Any other alt-trans type is logged and treated as TARGET, so the caller always gets a
        // location.
        default:
            LOG.warn(
                    "{} is not appropriate altTransType for split/merge revision type. Setting revisionType to TARGET as default.",
                    altTransType.getType());
            segmentHistoryLocation = SegmentHistoryLocationEnum.TARGET;
            break;
        }
        return segmentHistoryLocation;
    }

    private SegmentsElementTransformer getSegmentsElementTransformer() {
        return _segmentsElementTransformer;
    }

    private Map<String, Object> getSingleDifferenceData(RevisionDataHolder revisionPair,
            DifferenceHighlightTransformType differenceHighlightOption) {
        Map<String, Object> differenceData = new HashMap<String, Object>();

        addModificationData(differenceData, revisionPair);
        addSegmentHistoryLocation(differenceData, revisionPair);

        // For PREVIOUS_REVIEW_VERSION the content highlight step is skipped, but the map still
        // gets the edit status, scores and target state.
        if (revisionPair.getAltTransType() != XliffAltTransTypeEnum.PREVIOUS_REVIEW_VERSION) {
            addHistoryRevisionDifferences(differenceData, revisionPair, differenceHighlightOption);
        }

        addRevisionEditStatusAdditionalScoreAndScore(revisionPair, differenceData);

        // The target state is always put, whatever provideTargetState returns.
        addTargetState(revisionPair, differenceData);

        return differenceData;
    }

}
