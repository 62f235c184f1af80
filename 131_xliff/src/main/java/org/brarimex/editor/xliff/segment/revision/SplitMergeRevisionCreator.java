/*
 * Records how a segment looked before a split or merge, as revisions on the resulting segment. The
 * pre-operation segment is copied into a fresh SegmentState by the populate methods, and that
 * state feeds the revisions. The first is a source revision typed as previous source version, with
 * an empty target. For merges only, and only when the resulting segment has a target, a second is
 * added: a target revision typed as previous version, with no source. Unlike the other creators it
 * checks no update condition, so each call that passes the null checks adds at least the source
 * revision.
 */
package org.brarimex.editor.xliff.segment.revision;

import java.util.Date;
import java.util.List;

import org.brarimex.editor.xliff.segment.SegmentAttributes;
import org.brarimex.editor.xliff.segment.SegmentContentAttributes;
import org.brarimex.editor.xliff.segment.SegmentState;
import org.brarimex.editor.xliff.utils.SegmentUtils;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContentType;
import org.brarimex.foundation3.xliff.model.XliffAltTransTypeEnum;
import org.brarimex.foundation3.xliff.model.XliffAltTranslation;
import org.brarimex.foundation3.xliff.model.XliffScore;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.foundation3.xliff.model.XliffSource;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.model.XliffTargetReplacement;
import org.brarimex.foundation3.xliff.placeables.XliffTranslatableContentBuilder;

public class SplitMergeRevisionCreator {

    protected static final String BAD_ALT_TRANS_TYPE = "bad altTransType specified";

    protected static final String SEGMENT_MISSING = "segment must be specified";

    protected static final String SEGMENT_STATE_MISSING = "segment state must be specified";

    protected static final String SEGMENT_UPDATED_STATE_MISSING = "segment updated state must be specified";

    /**
     * splitOperation true records only the source revision, and false adds the target revision
     * too. Either segment being null throws IllegalArgumentException; a null
     * segmentBeforeOperation is reported with the SEGMENT_STATE_MISSING message.
     */
    public SplitMergeRevisionResult createRevision(final XliffSegment segmentBeforeOperation,
            final XliffSegment segment, boolean splitOperation) {

        checkParams(segmentBeforeOperation, segment);

        final SplitMergeRevisionResult result = new SplitMergeRevisionResult();

        addRevision(segmentBeforeOperation, segment, splitOperation);

        // Set unconditionally once addRevision returns.
        result.setRevisionCreated(true);

        return result;
    }

    private void addRevision(final XliffSegment segmentBeforeOperation, final XliffSegment segment,
            boolean splitOperation) {

        // A new SegmentState is filled from the pre-operation segment so the revision-building
        // steps can read its old content and metadata. Its fields keep their initial values when
        // that segment's source or target is null.
        final SegmentState segmentState = new SegmentState();
        populateSegmentStateSourceAttributes(segmentState, segmentBeforeOperation);
        populateSegmentStateTargetAttributes(segmentState, segmentBeforeOperation);

        final SegmentAttributes segmentAttributes = segmentState.getSegmentAttributes();

        // One empty content object serves as the target side of the source revision.
        final TranslatableContent emptyContent = createEmptyContent();

        addSourceRevision(segment, segmentState, segmentAttributes, emptyContent);

        if (!splitOperation) {
            addTargetRevision(segment, segmentState, segmentAttributes);
        }
    }

    /**
     * Content falls back to what SegmentUtils builds from null when the pre-operation segment had
     * no source, and the date falls back to the current time.
     */
    private void addSourceRevision(XliffSegment segment, final SegmentState segmentState,
            final SegmentAttributes segmentAttributes, final TranslatableContent emptyContent) {
        final SegmentContentAttributes specificAttributes = segmentState.getSourceSpecificAttributes();
        final String username = specificAttributes.getUsername();
        final TranslatableContent content = prepareRevisionContent(segmentState.getSourceContent());
        final Date date = prepareRevisionDate(specificAttributes.getDate());
        final String phaseName = specificAttributes.getPhaseName();

        final XliffAltTranslation sourceRevision =
                segment.addSegmentRevision(username, date, content, emptyContent, phaseName);

        // Marks this revision as a previous source version, which sets it apart from the
        // previous-version target revision added below.
        sourceRevision.updateAltTransType(XliffAltTransTypeEnum.PREVIOUS_SOURCE_VERSION.getType());

        applySegmentAttributes(sourceRevision, segmentAttributes, specificAttributes);
    }

    private void addTargetRevision(XliffSegment segment, final SegmentState segmentState,
            final SegmentAttributes segmentAttributes) {
        // Checks the resulting segment's target, not the pre-operation one. If only the old
        // segment lacked a target, the content falls back to SegmentUtils' content for null and
        // the target attributes stay as initialised.
        if (segment.getTarget() != null) {
            final SegmentContentAttributes targetSpecficAttributes = segmentState.getTargetSpecificAttributes();
            final String username = targetSpecficAttributes.getUsername();
            final TranslatableContent content = prepareRevisionContent(segmentState.getTargetContent());
            final Date date = prepareRevisionDate(targetSpecficAttributes.getDate());
            final String phaseName = targetSpecficAttributes.getPhaseName();

            // Source content is null here, so this revision carries only the old target.
            final XliffAltTranslation targetRevision =
                    segment.addSegmentRevision(username, date, null, content, phaseName);

            targetRevision.updateAltTransType(XliffAltTransTypeEnum.PREVIOUS_VERSION.getType());

            applySegmentAttributes(targetRevision, segmentAttributes, targetSpecficAttributes);
        }
    }

    /**
     * Shared by the source and target revisions, and each optional value is copied only when
     * non-null. The seg-info keys actionid, profileid and profileName are written under the same
     * names that populateSegmentStateTargetAttributes reads them from.
     */
    private void applySegmentAttributes(final XliffAltTranslation revision,
            final SegmentAttributes segmentAttributeData, final SegmentContentAttributes specificAttributes) {

        final XliffSegmentEditStatus editStatus = segmentAttributeData.getEditStatus();

        final String toolName = specificAttributes.getToolName();
        final String toolVersion = specificAttributes.getToolVersion();
        final List<XliffTargetReplacement> replacementTypes = specificAttributes.getReplacementTypes();
        final String actionId = specificAttributes.getActionId();
        final String profileId = specificAttributes.getProfileId();
        final String profileName = specificAttributes.getProfileName();

        if (editStatus != null) {
            revision.setEditStatus(editStatus);
        }

        if (toolName != null) {
            revision.updateToolName(toolName);
        }

        if (toolVersion != null) {
            revision.updateToolVersion(toolVersion);
        }

        if (replacementTypes != null) {
            revision.updateReplacement(replacementTypes);
        }

        if (actionId != null) {
            revision.getSegInfo().addSegInfoAttribute("actionid", actionId);
        }

        if (profileId != null) {
            revision.getSegInfo().addSegInfoAttribute("profileid", profileId);
        }

        if (profileName != null) {
            revision.getSegInfo().addSegInfoAttribute("profileName", profileName);
        }

        // Written even when null, so it replaces any split/merge type already on the revision.
        revision.updateSplitMergeType(specificAttributes.getSplitMergeType());
    }

    private void checkParams(final XliffSegment segmentBeforeOperation, final XliffSegment segment) {

        if (segmentBeforeOperation == null) {
            throw new IllegalArgumentException(SEGMENT_STATE_MISSING);
        }

        if (segment == null) {
            throw new IllegalArgumentException(SEGMENT_MISSING);
        }
    }

    private TranslatableContent createEmptyContent() {
        return new XliffTranslatableContentBuilder(TranslatableContentType.SEGMENT).getTranslatableContent();
    }

    private Date getCurrentDate() {
        return new Date(System.currentTimeMillis());
    }

    /**
     * Copies user, timestamp, phase, tool and split/merge data from the source. Score, engine,
     * seg-info and the other target fields are filled only by the target method.
     */
    private void populateSegmentStateSourceAttributes(final SegmentState segmentState,
            final XliffSegment segment) {

        final SegmentContentAttributes sourceSpecificAttributes = segmentState.getSourceSpecificAttributes();

        final XliffSource source = segment.getSource();

        if (source != null) {
            segmentState.setSourceContent(SegmentUtils.getTranslatableContent(source));
            sourceSpecificAttributes.setUsername(source.getUserName());
            sourceSpecificAttributes.setDate(source.getTimestamp());
            sourceSpecificAttributes.setPhaseName(source.getPhaseName());
            sourceSpecificAttributes.setToolName(source.getToolName());
            sourceSpecificAttributes.setToolVersion(source.getToolVersion());
            sourceSpecificAttributes.setSplitMergeType(source.getSplitMergeType());
        }
    }

    private void populateSegmentStateTargetAttributes(final SegmentState segmentState,
            final XliffSegment segment) {

        final SegmentContentAttributes targetSpecificAttributes = segmentState.getTargetSpecificAttributes();

        final XliffTarget target = segment.getTarget();

        if (target != null) {

            segmentState.setTargetContent(SegmentUtils.getTranslatableContent(target));
            targetSpecificAttributes.setUsername(target.getUserName());
            targetSpecificAttributes.setDate(target.getTimestamp());
            targetSpecificAttributes.setPhaseName(target.getPhaseName());
            targetSpecificAttributes.setToolName(target.getToolName());
            targetSpecificAttributes.setToolVersion(target.getToolVersion());

            // A missing score stays null instead of being turned into a number.
            final XliffScore xliffScore = target.getScore();
            final Integer score = xliffScore == null ? null : Integer.valueOf(xliffScore.getValue());

            targetSpecificAttributes.setScore(score);
            targetSpecificAttributes.setSecondaryTmMatch(target.isSecondaryTmMatch());
            targetSpecificAttributes.setStateQualifier(target.getStateQualifier());
            targetSpecificAttributes.setEngine(target.getEngine());
            targetSpecificAttributes.setSplitMergeType(target.getSplitMergeType());
            targetSpecificAttributes.setTargetState(target.getState());
            targetSpecificAttributes.setReplacementTypes(target.getReplacementTypes());
            // These seg-info values are written back onto the target revision by
            // applySegmentAttributes.
            targetSpecificAttributes.setActionId(target.getSegInfo().getSegInfoAttribute("actionid"));
            targetSpecificAttributes.setProfileId(target.getSegInfo().getSegInfoAttribute("profileid"));
            targetSpecificAttributes.setProfileName(target.getSegInfo().getSegInfoAttribute("profileName"));
        }
    }

    private TranslatableContent prepareRevisionContent(final TranslatableContent suggestedTranslatableContent) {
        return suggestedTranslatableContent == null ? SegmentUtils.getTranslatableContent(null)
                : suggestedTranslatableContent;
    }

    private Date prepareRevisionDate(final Date date) {
        return date == null ? getCurrentDate() : date;
    }
}
