/*
 * Saves a segment's previous source content as a revision the first time the source is changed
 * after the last file save. The caller passes the state captured before the edit, flags saying
 * what changed, the save timestamp and the editing user. The held
 * FirstContentUpdateInSessionDetector decides whether this is the first source change by reading a
 * segment temp attribute. After adding a revision, the same temp attribute is stamped with the
 * current time, so later source edits before the next save add no further revisions. The revision
 * holds the old source paired with an empty target.
 */
package org.brarimex.editor.xliff.segment.revision;

import java.util.Date;

import org.brarimex.editor.xliff.segment.SegmentAttributes;
import org.brarimex.editor.xliff.segment.SegmentContentAttributes;
import org.brarimex.editor.xliff.segment.SegmentState;
import org.brarimex.editor.xliff.segment.SegmentUpdatedState;
import org.brarimex.editor.xliff.segment.revision.FirstContentUpdateInSessionDetector.FirstContentUpdateInSessionAttribute;
import org.brarimex.editor.xliff.utils.SegmentUtils;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContentType;
import org.brarimex.foundation3.xliff.model.XliffAltTranslation;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.foundation3.xliff.model.XliffSource;
import org.brarimex.foundation3.xliff.placeables.XliffTranslatableContentBuilder;
import org.brarimex.foundation3.xliff.splitmerge.SegmentSplitMergeType;

public class SourceRevisionCreator {

    protected static final String SEGMENT_MISSING = "segment must be specified";

    protected static final String SEGMENT_STATE_MISSING = "segment state must be specified";

    protected static final String SEGMENT_UPDATED_STATE_MISSING = "segment updated state must be specified";

    /**
     * Created once per instance; isFirstContentUpdateInSession reaches it through the public
     * getter.
     */
    private final FirstContentUpdateInSessionDetector _firstContentUpdateInSessionDetector;

    public SourceRevisionCreator() {
        _firstContentUpdateInSessionDetector = new FirstContentUpdateInSessionDetector();
    }

    /**
     * lastSaveFileTimestamp is in epoch milliseconds, with -1 meaning no save is known. username
     * is written onto the live source when a revision is made. A null state, updated state or
     * segment throws IllegalArgumentException.
     */
    public SourceRevisionResult createRevisionIfConditionsFulfilled(final SegmentState segmentState,
            final SegmentUpdatedState segmentUpdatedState, final XliffSegment segment,
            final long lastSaveFileTimestamp, final String username) {

        checkParams(segmentState, segmentUpdatedState, segment);

        final SourceRevisionResult result = new SourceRevisionResult();

        if (isFirstContentUpdateInSession(segmentUpdatedState, segment, lastSaveFileTimestamp)) {

            final XliffSource source = segment.getSource();

            // The live source gets the editing user, while the revision takes its user from the
            // captured state's source attributes.
            source.updateUserName(username);

            addRevision(segmentState, segment);

            result.setSourceRevisionCreated(true);
            // Clears the live source's split/merge type; the revision's value comes from the
            // captured state's attributes instead.
            source.updateSplitMergeType(null);
            // Stamps the current time so the detector returns false for further source edits until
            // a save later than this stamp is reported. Example: with stamp 5000 and last save
            // 4000 the result is false; after a save at 6000, 5000 < 6000 gives true again.
            segment.setTempAttribute(
                    FirstContentUpdateInSessionAttribute.FIRST_SOURCE_CONTENT_UPDATE_IN_SESSION.getName(),
                    Long.toString(System.currentTimeMillis()));
        }

        return result;
    }

    public FirstContentUpdateInSessionDetector getFirstContentUpdateInSessionDetector() {
        return _firstContentUpdateInSessionDetector;
    }

    /**
     * Builds the revision from the captured state. The date falls back to now, and missing source
     * content falls back to the content SegmentUtils builds from null. The target side is always
     * an empty segment-type content.
     */
    private void addRevision(final SegmentState segmentState, final XliffSegment segment) {

        final SegmentAttributes segmentAttributes = segmentState.getSegmentAttributes();
        final SegmentContentAttributes sourceSpecificAttributes = segmentState.getSourceSpecificAttributes();
        final String username = sourceSpecificAttributes.getUsername();
        final Date date = prepareRevisionDate(sourceSpecificAttributes.getDate());
        final TranslatableContent sourceContent = prepareRevisionContent(segmentState.getSourceContent());
        final TranslatableContent targetContent = createEmptyContent();
        final String phaseName = sourceSpecificAttributes.getPhaseName();
        final XliffAltTranslation sourceRevision =
                segment.addSegmentRevision(username, date, sourceContent, targetContent, phaseName);

        applySegmentAttributes(sourceRevision, segmentAttributes, sourceSpecificAttributes);
    }

    /**
     * Edit status, tool name and tool version are applied only when non-null, so a null leaves the
     * revision's existing value untouched. The split/merge type is always written, even when it is
     * null.
     */
    private void applySegmentAttributes(final XliffAltTranslation sourceRevision,
            final SegmentAttributes segmentAttributeData, final SegmentContentAttributes sourceSpecificAttributes) {

        final XliffSegmentEditStatus editStatus = segmentAttributeData.getEditStatus();
        final String toolName = sourceSpecificAttributes.getToolName();
        final String toolVersion = sourceSpecificAttributes.getToolVersion();
        final SegmentSplitMergeType splitMergeType = sourceSpecificAttributes.getSplitMergeType();

        if (editStatus != null) {
            sourceRevision.setEditStatus(editStatus);
        }

        if (toolName != null) {
            sourceRevision.updateToolName(toolName);
        }

        if (toolVersion != null) {
            sourceRevision.updateToolVersion(toolVersion);
        }

        sourceRevision.updateSplitMergeType(splitMergeType);
    }

    private void checkParams(final SegmentState segmentState, final SegmentUpdatedState segmentUpdatedState,
            final XliffSegment segment) {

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

    private TranslatableContent createEmptyContent() {
        return new XliffTranslatableContentBuilder(TranslatableContentType.SEGMENT).getTranslatableContent();
    }

    private Date getCurrentDate() {
        return new Date(System.currentTimeMillis());
    }

    /**
     * Short-circuits, so the temp attribute is read only when the source content was actually
     * updated.
     */
    private boolean isFirstContentUpdateInSession(final SegmentUpdatedState segmentUpdatedState,
            final XliffSegment segment, final long lastSaveFileTimestamp) {

        return segmentUpdatedState.isSourceContentUpdated()
                && getFirstContentUpdateInSessionDetector().isFirstContentUpdateInSession(segment,
                        lastSaveFileTimestamp,
                        FirstContentUpdateInSessionAttribute.FIRST_SOURCE_CONTENT_UPDATE_IN_SESSION);
    }

    private TranslatableContent prepareRevisionContent(final TranslatableContent suggestedTranslatableContent) {
        return suggestedTranslatableContent == null ? SegmentUtils.getTranslatableContent(null)
                : suggestedTranslatableContent;
    }

    private Date prepareRevisionDate(final Date date) {
        return date == null ? getCurrentDate() : date;
    }
}
