/*
 * Static helpers that read and write a segment's commit flag, choose a target-state qualifier for
 * a translation-memory match, and turn an editor UI status into a pair of an XLIFF edit status and
 * a state qualifier. The three commit helpers share the temp attribute key
 * "segmentStatusCommited": setCommited stores "true" or "false", isCommited parses it back, and
 * clearCommitedStatus removes it. On a null segment each of them logs an error and returns without
 * throwing; isCommited then returns false.
 */
package org.brarimex.editor.xliff.segment;

import org.brarimex.editor.xliff.services.TargetStateQualifier;
import org.brarimex.editor.xliff.services.segment.UiSegmentEditStatus;
import org.brarimex.foundation3.xliff.model.XliffScore;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.brarimex.tm3.api.XliffTmSegment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SegmentStatusUtils {

    private static final String NULL_SEGMENT = "Null segment";

    /**
     * Throwing here means the class cannot be instantiated even through reflection.
     */
    private SegmentStatusUtils() {
        throw new IllegalStateException("Utility class");
    }

    private static final Logger LOG = LoggerFactory.getLogger(SegmentStatusUtils.class);

    public static void clearCommitedStatus(XliffSegment segment) {
        if (segment != null) {
            segment.removeTempAttribte("segmentStatusCommited");
        } else {
            LOG.error(NULL_SEGMENT);
        }
    }

    /**
     * The checks run in a fixed order. A null segment gives NO_MATCH. The MT flag is tested before
     * the score, so an MT segment scoring 100 is still MT_SUGGESTION. Only a score of exactly 100
     * gives IN_CONTEXT_MATCH or EXACT_MATCH, depending on the context flag, and any other value,
     * such as 99, gives FUZZY_MATCH.
     */
    public static TargetStateQualifier generateAppropriateTargetState(XliffTmSegment tmSegment) {
        TargetStateQualifier targetStateQualifier;

        if (tmSegment == null) {
            targetStateQualifier = TargetStateQualifier.NO_MATCH;
        } else if (tmSegment.isMt()) {
            targetStateQualifier = TargetStateQualifier.MT_SUGGESTION;
        } else {
            XliffScore score = tmSegment.getTarget().getScore();
            if (score.getValue() == 100) {
                boolean contextMatch = tmSegment.isContextMatch();
                targetStateQualifier = contextMatch ? TargetStateQualifier.IN_CONTEXT_MATCH
                                                    : TargetStateQualifier.EXACT_MATCH;
            } else {
                targetStateQualifier = TargetStateQualifier.FUZZY_MATCH;
            }
        }

        return targetStateQualifier;
    }

    public static boolean isCommited(XliffSegment segment) {
        if (segment != null) {
            String value = segment.getTempAttribute("segmentStatusCommited");
            // Anything other than a case-insensitive "true", including null, parses to false, so a
            // segment whose attribute was never set or was removed reads as not committed.
            return Boolean.parseBoolean(value);
        } else {
            LOG.error(NULL_SEGMENT);
            return false;
        }
    }

    public static void setCommited(XliffSegment segment, boolean commited) {
        if (segment != null) {
            segment.setTempAttribute("segmentStatusCommited", String.valueOf(commited));
        } else {
            LOG.error(NULL_SEGMENT);
        }

    }

    /**
     * Every match kind maps to LEVERAGED together with a qualifier, while AUTO_PROPAGATED and
     * MODIFIED leave the qualifier null. The three client-provided levels (0, 75 and 100) all
     * become CLIENT_PROVIDED, so the level is lost. Unlisted values leave both parts null, and a
     * null uiStatus makes the switch throw NullPointerException.
     */
    public static CombinedSegmentStatus uiStatus2XliffStatus(UiSegmentEditStatus uiStatus) {
        XliffSegmentEditStatus editStatus = null;
        XliffTargetStateQualifierEnum stateQualifier = null;
        switch (uiStatus) {

            case AUTO_PROPAGATED:
                editStatus = XliffSegmentEditStatus.AUTO_PROPAGATED;
                break;
            case EXACT_MATCH:
                editStatus = XliffSegmentEditStatus.LEVERAGED;
                stateQualifier = XliffTargetStateQualifierEnum.EXACT_MATCH;
                break;
            case CONTEXT_MATCH:
                editStatus = XliffSegmentEditStatus.LEVERAGED;
                stateQualifier = XliffTargetStateQualifierEnum.IN_CONTEXT_MATCH;
                break;
            case FUZZY_MATCH:
                editStatus = XliffSegmentEditStatus.LEVERAGED;
                stateQualifier = XliffTargetStateQualifierEnum.FUZZY_MATCH;
                break;
            case MODIFIED:
                editStatus = XliffSegmentEditStatus.MODIFIED;
                break;
            case MT:
                editStatus = XliffSegmentEditStatus.LEVERAGED;
                stateQualifier = XliffTargetStateQualifierEnum.MT_SUGGESTION;
                break;
            case NO_MATCH:
                editStatus = XliffSegmentEditStatus.LEVERAGED;
                stateQualifier = XliffTargetStateQualifierEnum.NO_MATCH;
                break;
            case ALIGNED:
                editStatus = XliffSegmentEditStatus.LEVERAGED;
                stateQualifier = XliffTargetStateQualifierEnum.ALIGNED;
                break;
            case CLIENT_PROVIDED_0:
            case CLIENT_PROVIDED_75:
            case CLIENT_PROVIDED_100:
                editStatus = XliffSegmentEditStatus.LEVERAGED;
                stateQualifier = XliffTargetStateQualifierEnum.CLIENT_PROVIDED;
                break;
            default:
                break;
        }
        return new CombinedSegmentStatus(editStatus, stateQualifier);
    }
}
