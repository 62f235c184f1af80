/*
 * Decides, after a segment change, whether a revision alternate translation should be added to an
 * XliffSegment, and builds it from the values held in a SegmentState. The public method validates
 * its inputs, asks FirstContentUpdateInSessionDetector whether this is the first target content
 * change in the session, applies the add-or-not rule in shouldRevisionBeAdded, then creates the
 * revision through addRevision and copies the state's attributes onto it. The detector is given
 * the same temp attribute key that the method writes at its end, so the check runs against the
 * segment as it was before this call marks it.
 */
package org.brarimex.editor.xliff.segment.revision;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.xliff.segment.SegmentAttributes;
import org.brarimex.editor.xliff.segment.SegmentContentAttributes;
import org.brarimex.editor.xliff.segment.SegmentState;
import org.brarimex.editor.xliff.segment.SegmentUpdatedState;
import org.brarimex.editor.xliff.segment.revision.FirstContentUpdateInSessionDetector.FirstContentUpdateInSessionAttribute;
import org.brarimex.editor.xliff.utils.SegmentUtils;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;
import org.brarimex.foundation3.xliff.model.XliffAltTransTypeEnum;
import org.brarimex.foundation3.xliff.model.XliffAltTranslation;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.model.XliffTargetReplacement;
import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;

public class TargetRevisionCreator {

    /**
     * Messages for the IllegalArgumentException thrown by checkParams; protected, so subclasses
     * and same-package code can see them.
     */
    protected static final String SEGMENT_MISSING = "segment must be specified";

    protected static final String SEGMENT_STATE_MISSING = "segment state must be specified";

    protected static final String SEGMENT_UPDATED_STATE_MISSING = "segment updated state must be specified";

    /**
     * One detector per creator instance, reached only through
     * getFirstContentUpdateInSessionDetector.
     */
    private final FirstContentUpdateInSessionDetector _firstContentUpdateInSessionDetector = new FirstContentUpdateInSessionDetector();

    public TargetRevisionCreator() {
    }

    /**
     * Returns a result whose revision stays null unless one was added. Throws
     * IllegalArgumentException when segmentState, segmentUpdatedState or segment is null. The
     * given username is written to the segment's live target only when a revision is added;
     * lastSaveFileTimestamp only feeds the detector, and samePhases false lets a target state
     * change on its own trigger a revision.
     */
    public TargetRevisionResult createRevisionIfConditionsFulfilled(SegmentState segmentState,
            SegmentUpdatedState segmentUpdatedState, XliffSegment segment, long lastSaveFileTimestamp, String username,
            boolean samePhases) {
        checkParams(segmentState, segmentUpdatedState, segment);

        TargetRevisionResult result = new TargetRevisionResult();

        // Computed before the session marker is written below, so the marker from this same call
        // cannot affect the answer.
        boolean firstContentUpdateInSession = isFirstContentUpdateInSession(segmentUpdatedState, segment,
                lastSaveFileTimestamp);

        if (shouldRevisionBeAdded(segmentState, segmentUpdatedState, firstContentUpdateInSession, samePhases)) {
            XliffTarget target = segment.getTarget();
            // The live target gets the new user name, and its split/merge type is cleared after
            // the revision is built, while the revision itself receives the state's split/merge
            // type in applySegmentAttributes.
            target.updateUserName(username);
            XliffAltTranslation targetRevision = addRevision(segmentState, segment);
            target.updateSplitMergeType(null);
            result.setTargetRevision(targetRevision);
        }

        // The marker holding the current time in milliseconds is written whenever the target
        // content changed and the detector reported a first update, even if no revision was added.
        if (firstContentUpdateInSession) {
            segment.setTempAttribute(FirstContentUpdateInSessionAttribute.FIRST_TARGET_CONTENT_UPDATE_IN_SESSION.getName(),
                    Long.toString(System.currentTimeMillis()));
        }

        return result;
    }

    /**
     * Builds the revision from the SegmentState's values, not from the segment's current target. A
     * missing date becomes the current time and missing target content becomes
     * SegmentUtils.getTranslatableContent(null).
     */
    private XliffAltTranslation addRevision(SegmentState segmentState, XliffSegment segment) {
        SegmentAttributes segmentAttributes = segmentState.getSegmentAttributes();
        SegmentContentAttributes targetSpecificAttributes = segmentState.getTargetSpecificAttributes();

        String username = targetSpecificAttributes.getUsername();
        Date date = prepareRevisionDate(targetSpecificAttributes.getDate());
        String phaseName = targetSpecificAttributes.getPhaseName();

        TranslatableContent targetContent = prepareRevisionContent(segmentState.getTargetContent());

        XliffAltTranslation targetRevision;

        // A pure state change uses the overload that also takes the target state; any other change
        // uses the overload with a null source content, so the revision carries no source text.
        if (isOnlyStateChanged(segment, segmentState)) {
            targetRevision = segment.addSegmentRevision(username, date, targetContent,
                    phaseName, targetSpecificAttributes.getTargetState());
        } else {
            TranslatableContent sourceContent = null;
            targetRevision = segment.addSegmentRevision(username, date, sourceContent, targetContent,
                    phaseName);
        }

        applySegmentAttributes(targetRevision, segmentAttributes, targetSpecificAttributes);

        return targetRevision;
    }

    /**
     * Copies only values that are set: null objects, false flags and an engine of zero or below
     * are skipped, leaving whatever addSegmentRevision gave the revision for them. The split/merge
     * type is the exception and is applied even when null.
     */
    private void applySegmentAttributes(XliffAltTranslation targetRevision, SegmentAttributes segmentAttributeData,
            SegmentContentAttributes targetSpecificAttributes) {
        XliffSegmentEditStatus editStatus = segmentAttributeData.getEditStatus();
        boolean locked = segmentAttributeData.isLocked();
        Integer score = targetSpecificAttributes.getScore();
        boolean secondaryTmMatch = targetSpecificAttributes.isSecondaryTmMatch();
        XliffTargetStateQualifierEnum stateQualifier = targetSpecificAttributes.getStateQualifier();
        String toolName = targetSpecificAttributes.getToolName();
        String toolVersion = targetSpecificAttributes.getToolVersion();
        boolean unconfirmed = segmentAttributeData.isUnconfirmed();

        int engine = targetSpecificAttributes.getEngine();
        XliffTargetStateEnum targetState = targetSpecificAttributes.getTargetState();
        List<XliffTargetReplacement> replacementTypes = targetSpecificAttributes.getReplacementTypes();

        String actionId = targetSpecificAttributes.getActionId();
        String profileId = targetSpecificAttributes.getProfileId();
        String profileName = targetSpecificAttributes.getProfileName();

        if (editStatus != null) {
            targetRevision.setEditStatus(editStatus);
        }

        if (locked) {
            targetRevision.updateLocked(true);
        }

        if (score != null) {
            targetRevision.setScore(score);
        }

        if (secondaryTmMatch) {
            targetRevision.updateSecondary(true);
        }

        if (stateQualifier != null) {
            targetRevision.updateStateQualifier(stateQualifier);
        }

        if (toolName != null) {
            targetRevision.updateToolName(toolName);
        }

        if (toolVersion != null) {
            targetRevision.updateToolVersion(toolVersion);
        }

        if (unconfirmed) {
            targetRevision.setUnconfirmed(true);
        }

        if (engine > 0) {
            targetRevision.setEngine(engine);
        }

        if (targetState != null) {
            targetRevision.updateState(targetState);
        }

        if (replacementTypes != null) {
            targetRevision.updateReplacement(replacementTypes);
        }

        // The three seg-info keys differ in casing ("actionid", "profileid", "profileName"), so
        // any reader must use exactly these strings.
        if (actionId != null) {
            targetRevision.getSegInfo().addSegInfoAttribute("actionid", actionId);
        }

        if (profileId != null) {
            targetRevision.getSegInfo().addSegInfoAttribute("profileid", profileId);
        }

        if (profileName != null) {
            targetRevision.getSegInfo().addSegInfoAttribute("profileName", profileName);
        }

        targetRevision.updateSplitMergeType(targetSpecificAttributes.getSplitMergeType());
    }

    /**
     * Checks run in this order, so when several arguments are null the segment state message wins.
     */
    private void checkParams(SegmentState segmentState, SegmentUpdatedState segmentUpdatedState, XliffSegment segment) {
        if (segmentState == null) {
            throw new IllegalArgumentException(SEGMENT_STATE_MISSING);
        }

        if (segmentUpdatedState == null) {
            throw new IllegalArgumentException(SEGMENT_UPDATED_STATE_MISSING);
        }

        if (segment == null) {
            throw new IllegalArgumentException(SEGMENT_MISSING);
        }
    }

    private Date getCurrentDate() {
        return new Date(System.currentTimeMillis());
    }

    private FirstContentUpdateInSessionDetector getFirstContentUpdateInSessionDetector() {
        return _firstContentUpdateInSessionDetector;
    }

    private boolean isFirstContentUpdateInSession(SegmentUpdatedState segmentUpdatedState, XliffSegment segment,
            long lastSaveFileTimestamp) {
        boolean targetUpdated = segmentUpdatedState.isTargetContentUpdated();

        return targetUpdated
                && getFirstContentUpdateInSessionDetector().isFirstContentUpdateInSession(segment,
                        lastSaveFileTimestamp,
                        FirstContentUpdateInSessionAttribute.FIRST_TARGET_CONTENT_UPDATE_IN_SESSION);
    }

    /**
     * Calls getContent on the state's target content without a null check; this holds here because
     * shouldRevisionBeAdded refuses a revision when that content is null. True means the newest
     * earlier revision differs from the state only in target state.
     */
    private boolean isOnlyStateChanged(XliffSegment segment, SegmentState segmentState) {
        boolean result = false;

        // Only PREVIOUS_VERSION and PREVIOUS_STATE_VERSION alternates count as earlier target
        // revisions; other alternate translations are ignored.
        List<XliffAltTranslation> targetRevisions = segment.getAllAltTranslations().stream()
                .filter(this::isTargetOrStateRevision)
                .collect(Collectors.toList());

        if (!targetRevisions.isEmpty()) {
            // Sorted oldest first, so the last element is the newest revision.
            sortAltTransByTimestamp(targetRevisions);

            XliffAltTranslation lastTargetRevision = targetRevisions.get(targetRevisions.size() - 1);
            XliffTargetStateEnum altTargetState = lastTargetRevision.getState();
            String altTargetContent = lastTargetRevision.getTarget().getXliffContent();
            // A null score maps to -1 on both sides, so two missing scores compare equal;
            // replacement lists likewise map null to empty.
            int altScore = lastTargetRevision.getScore() == null ? -1 : lastTargetRevision.getScore().getValue();
            boolean altSecondaryTmMatch = lastTargetRevision.isSecondary();
            XliffTargetStateQualifierEnum altStateQualifier = lastTargetRevision.getStateQualifier();
            boolean altLocked = lastTargetRevision.isLocked();
            boolean altUnconfirmed = lastTargetRevision.isUnconfirmed();
            XliffSegmentEditStatus altEditStatus = lastTargetRevision.getEditStatus();
            int altEngine = lastTargetRevision.getEngine();
            List<XliffTargetReplacement> altReplacementTypes = lastTargetRevision.getReplacementTypes() != null
                    ? lastTargetRevision.getReplacementTypes()
                    : Collections.emptyList();

            SegmentContentAttributes targetSpecificAttributes = segmentState.getTargetSpecificAttributes();
            SegmentAttributes segmentAttributes = segmentState.getSegmentAttributes();

            XliffTargetStateEnum currentTargetState = targetSpecificAttributes.getTargetState();
            String currentTargetContent = segmentState.getTargetContent().getContent();
            int currentScore = targetSpecificAttributes.getScore() == null
                    ? -1
                    : targetSpecificAttributes.getScore();
            boolean currentSecondaryTmMatch = targetSpecificAttributes.isSecondaryTmMatch();
            XliffTargetStateQualifierEnum currentStateQualifier = targetSpecificAttributes.getStateQualifier();
            boolean currentLocked = segmentAttributes.isLocked();
            boolean currentUnconfirmed = segmentAttributes.isUnconfirmed();
            XliffSegmentEditStatus currentEditStatus = segmentAttributes.getEditStatus();
            int updatedEngine = targetSpecificAttributes.getEngine();
            List<XliffTargetReplacement> currentReplacementTypes = targetSpecificAttributes.getReplacementTypes() != null
                    ? targetSpecificAttributes.getReplacementTypes()
                    : Collections.emptyList();

            // Example: newest revision has state A, content "abc", score 90; the state has state
            // B, content "abc", score 90 and all other values equal, giving true. Same state A on
            // both sides, or a changed score, gives false.
            result = altTargetState != currentTargetState && StringUtils.equals(altTargetContent, currentTargetContent)
                    && altScore == currentScore && altSecondaryTmMatch == currentSecondaryTmMatch
                    && altStateQualifier == currentStateQualifier && altLocked == currentLocked
                    && altUnconfirmed == currentUnconfirmed && altEditStatus == currentEditStatus
                    && altEngine == updatedEngine && altReplacementTypes.equals(currentReplacementTypes);
        } else {
            // With no earlier revision there is nothing to compare against, so the state alone
            // must look like a bare state change.
            result = isTargetStateUpdatedOnly(segmentState);
        }

        return result;
    }

    /**
     * The constant's string is the receiver of equals, so an alternate with a null type is simply
     * not counted.
     */
    private boolean isTargetOrStateRevision(XliffAltTranslation revision) {
        return XliffAltTransTypeEnum.PREVIOUS_VERSION.getType().equals(revision.getAltTransType())
                || XliffAltTransTypeEnum.PREVIOUS_STATE_VERSION.getType().equals(revision.getAltTransType());
    }

    /**
     * Never returns null, so addSegmentRevision always receives content.
     */
    private TranslatableContent prepareRevisionContent(TranslatableContent suggestedTranslatableContent) {
        return suggestedTranslatableContent == null ? SegmentUtils.getTranslatableContent(null)
                : suggestedTranslatableContent;
    }

    private Date prepareRevisionDate(Date date) {
        return date == null ? getCurrentDate() : date;
    }

    /**
     * Null target content vetoes every other condition. Example: source and edit status updated
     * but target not, with nothing else set, gives false, because the last two alternatives both
     * fail; edit status updated without a source update gives true.
     */
    private boolean shouldRevisionBeAdded(SegmentState segmentState, SegmentUpdatedState segmentUpdatedState,
            boolean firstContentUpdateInSession, boolean samePhases) {
        boolean rejectionCondition = segmentState.getTargetContent() == null;

        boolean revisionTrackedTargetAttributeUpdated = segmentUpdatedState.isScoreUpdated()
                || segmentUpdatedState.isSecondaryTmMatchUpdated()
                || segmentUpdatedState.isStateQualifierUpdated()
                || segmentUpdatedState.isUnconfirmedUpdated()
                || segmentUpdatedState.isLockedSegmentUpdated()
                || segmentUpdatedState.isEngineIdUpdated()
                || segmentUpdatedState.isReplacementUpdated();

        boolean sourceUpdated = segmentUpdatedState.isSourceContentUpdated();
        boolean targetUpdated = segmentUpdatedState.isTargetContentUpdated();
        boolean editStatusUpdated = segmentUpdatedState.isEditStatusUpdated();

        // A target state change alone counts only when the phases differ, for example the first
        // state change after moving to a new phase.
        boolean firstTargetStateUpdateInPhase = !samePhases && segmentUpdatedState.isTargetStateUpdated();

        return !rejectionCondition
                && (firstContentUpdateInSession || revisionTrackedTargetAttributeUpdated
                        || firstTargetStateUpdateInPhase || (!sourceUpdated && editStatusUpdated)
                        || (sourceUpdated && editStatusUpdated && targetUpdated));
    }

    /**
     * Sorts the given list in place, ascending by each alternate's timestamp.
     */
    private void sortAltTransByTimestamp(List<XliffAltTranslation> allAltTranslations) {
        Collections.sort(allAltTranslations, new Comparator<XliffAltTranslation>() {

            @Override
            public int compare(XliffAltTranslation altTrans1, XliffAltTranslation altTrans2) {
                return altTrans1.getTimestamp().compareTo(altTrans2.getTimestamp());
            }
        });
    }

    /**
     * True only when a target state is set and everything else is at its default: empty or null
     * content, no edit status, not locked, not unconfirmed, no score, not secondary, no state
     * qualifier, engine 0 and no replacement types.
     */
    private boolean isTargetStateUpdatedOnly(SegmentState segmentState) {
        SegmentAttributes segmentAttributes = segmentState.getSegmentAttributes();
        SegmentContentAttributes targetSpecificAttributes = segmentState.getTargetSpecificAttributes();
        String targetContent = segmentState.getTargetContent().getContent();

        XliffTargetStateEnum targetState = targetSpecificAttributes.getTargetState();
        XliffSegmentEditStatus editStatus = segmentAttributes.getEditStatus();
        boolean locked = segmentAttributes.isLocked();
        boolean unconfirmed = segmentAttributes.isUnconfirmed();
        Integer score = targetSpecificAttributes.getScore() == null
                ? -1
                : targetSpecificAttributes.getScore();
        boolean secondaryTmMatch = targetSpecificAttributes.isSecondaryTmMatch();
        XliffTargetStateQualifierEnum stateQualifier = targetSpecificAttributes.getStateQualifier();
        int engine = targetSpecificAttributes.getEngine();
        List<XliffTargetReplacement> replacementTypes = targetSpecificAttributes.getReplacementTypes() != null
                ? targetSpecificAttributes.getReplacementTypes()
                : Collections.emptyList();

        return targetState != null && StringUtils.isEmpty(targetContent) && editStatus == null && !locked
                && !unconfirmed && score == -1 && !secondaryTmMatch && stateQualifier == null && engine == 0
                && replacementTypes.isEmpty();
    }
}
