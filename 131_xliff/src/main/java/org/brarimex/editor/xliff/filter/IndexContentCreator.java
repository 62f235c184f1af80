/*
 * Turns one XliffSegment into a SegmentContent record for the index, and maps the XLIFF
 * edit-status, target-state and state-qualifier enums to small integer codes. createContent is the
 * single entry point. It reads the source, target, revisions and paragraph user attributes once,
 * then hands them to one private setter per group of fields. The optional Autopropagator feeds
 * only the duplicate flags, and the optional SegmentHistoryOption feeds only the current-process
 * flags. The class is an eagerly built singleton that keeps no per-call state. The filter classes
 * call its public conversion methods from static initializers, so their comparison codes come from
 * the same mapping used when the index is filled.
 */
package org.brarimex.editor.xliff.filter;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.xliff.segment.SegmentStatusUtils;
import org.brarimex.editor.xliff.services.operator.Autopropagator;
import org.brarimex.editor.xliff.standalone.SegmentHistoryOption;
import org.brarimex.editor.xliff.standalone.SplitMergeSegmentStatus;
import org.brarimex.editor.xliff.standalone.XliffSegmentWrapper;
import org.brarimex.editor.xliff.transcheck.TranscheckSegmentUtils;
import org.brarimex.foundation3.xliff.model.XliffAltTranslation;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.foundation3.xliff.model.XliffSource;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;

public class IndexContentCreator
{
    /**
     * Built when the class is initialized; the private constructor keeps this the only instance
     * handed out by getInstance.
     */
    private static IndexContentCreator instance = new IndexContentCreator();

    /**
     * Upper bound for the stored note count, so a segment with 20 notes is indexed as 15.
     */
    protected static final int MAX_NOTE_COUNT_NUMBER = 15;

    /**
     * Upper bound applied by setSource to the number of typed source placeables, so 300 placeables
     * are stored as 255.
     */
    protected static final int MAX_NUMBER_OD_SOURCE_TAGS = 255;

    /**
     * Same cap for target placeables, applied by setTarget only when a target exists.
     */
    protected static final int MAX_NUMBER_OD_TARGET_TAGS = 255;

    /**
     * Paragraph extype value that marks a segment as a sheet name; setExtypeSheetname matches it
     * exactly and case-sensitively.
     */
    private static final String SHEETNAME = "sheetname";

    public static IndexContentCreator getInstance()
    {
        return instance;
    }

    private IndexContentCreator()
    {
    }

    /**
     * Returns null for a null segment, otherwise a fresh SegmentContent filled by the setters
     * below. The segment's source and paragraph must be non-null, because the paragraph's user
     * attributes are read before any setter runs and setSource reads the source text directly. A
     * null autopropagator leaves both duplicate flags false. A null segmentHistoryOption makes
     * revisionInCurrentProcess false and skips targetModifiedInCurrentProcess.
     */
    public SegmentContent createContent(XliffSegment segment, Autopropagator autopropagator,
            SegmentHistoryOption segmentHistoryOption)
    {
        SegmentContent content = new SegmentContent();

        if (segment == null)
        {
            content = null;
        }
        else
        {
            // These are read once and shared: the target feeds several setters, and the target
            // revisions feed both setRevisions and setReplacement.
            XliffSource xliffSource = segment.getSource();
            XliffTarget xliffTarget = segment.getTarget();
            List<XliffAltTranslation> sourceRevisions = segment.getSourceRevisions();
            List<XliffAltTranslation> targetRevisions = segment.getTargetRevisions();
            Map<String, String> userAttributes = segment.getParagraph().getUserAttributes();

            setSource(content, xliffSource);
            setTarget(content, xliffTarget);
            setNoteCount(content, segment);
            setUnconfirmed(content, segment);
            setTranscheckErrors(content, segment);
            setRevisions(content, sourceRevisions, targetRevisions, segmentHistoryOption);
            setEditStatus(content, segment);
            setTargetStateQualifier(content, xliffTarget);
            setRepetition(segment, content);
            setLocked(segment, content);
            setCommited(content, segment);
            setMandatoryCommentsAndRatings(content, segment);
            setReviewCommentsAndGradingData(content, segment);
            setDuplicate(content, segment, autopropagator);
            setExtypeSheetname(content, segment);
            setFirstDuplicate(content, segment, autopropagator);
            setTargetModifiedInCurrentProcess(content, xliffTarget, segmentHistoryOption);
            setUserAttributes(content, userAttributes);
            setSplitMergeDedicatedFlags(content, segment);
            setFindReplaceHighlightAll(content, segment);
            setTargetState(content, xliffTarget);
            setReplacement(content, xliffTarget, targetRevisions);
        }

        return content;
    }

    /**
     * Maps an edit status to its index code: null gives 0, AUTO_PROPAGATED 1, LEVERAGED 2 and
     * MODIFIED 3. Any other constant throws IllegalArgumentException, so indexing a segment with
     * an enum value that has no case here fails, and so does the static initializer of any filter
     * that passes such a value.
     */
    public int xliffSegmentEditStatus2Int(XliffSegmentEditStatus editStatus)
    {
        int value = 0;

        if (editStatus != null)
        {
            switch (editStatus)
            {
                case AUTO_PROPAGATED:
                    value = 1;
                    break;
                case LEVERAGED:
                    value = 2;
                    break;
                case MODIFIED:
                    value = 3;
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported value: " + editStatus);
            }
        }

        return value;
    }

    /**
     * Null and any unlisted state map to 0; the four listed states map to 1 through 4. Unlike the
     * edit-status mapping, unknown values never throw.
     */
    public int xliffTargetState2Int(XliffTargetStateEnum targetState)
    {
        int value = 0;

        if (targetState != null)
        {
            switch (targetState)
            {
                case NEEDS_TRANSLATION:
                    value = 1;
                    break;
                case TRANSLATED:
                    value = 2;
                    break;
                case TSRREVIEWED:
                    value = 3;
                    break;
                case SIGNED_OFF:
                    value = 4;
                    break;
                default:
                    break;
            }
        }

        return value;
    }

    /**
     * Qualifier codes run from 1 (EXACT_MATCH) to 8 (CLIENT_PROVIDED); null or an unlisted
     * qualifier gives 0. Match100Filter, NoMatchFilter and ModifiedSegmentsFilter take their
     * comparison codes from this method, so changing a number here changes both what is stored and
     * what those filters compare against.
     */
    public int xliffTargetStateQualifier2Int(XliffTargetStateQualifierEnum stateQualifier)
    {
        int value = 0;
        if (stateQualifier != null)
        {
            switch (stateQualifier)
            {
                case EXACT_MATCH:
                    value = 1;
                    break;
                case FUZZY_MATCH:
                    value = 2;
                    break;
                case MT_SUGGESTION:
                    value = 3;
                    break;
                case NO_MATCH:
                    value = 4;
                    break;
                case GOLDEN_MATCH:
                    value = 5;
                    break;
                case IN_CONTEXT_MATCH:
                    value = 6;
                    break;
                case ALIGNED:
                    value = 7;
                    break;
                case CLIENT_PROVIDED:
                    value = 8;
                    break;
                default:
                    break;
            }
        }
        return value;
    }

    /**
     * Returns the first revision in list order whose phase name passes isPhasenameMatches, or null
     * if none does. A null phase set matches everything, so in that case the first revision is
     * returned. The list must be non-null; setRevisions calls this only after isCollectionEmpty
     * reports elements.
     */
    private XliffAltTranslation findPhaseMatchingRevision(List<XliffAltTranslation> revisions, Set<String> phaseNames)
    {
        XliffAltTranslation foundRevision = null;

        for (XliffAltTranslation revision : revisions)
        {
            if (isPhasenameMatches(revision.getPhaseName(), phaseNames))
            {
                foundRevision = revision;
                break;
            }
        }

        return foundRevision;
    }

    /**
     * Treats null like an empty collection, so absent and empty revision lists count the same.
     */
    private <E> boolean isCollectionEmpty(Collection<E> collection)
    {
        return collection == null || collection.isEmpty();
    }

    /**
     * Reads the temporary attribute ratingMissing. Boolean.parseBoolean gives true only for "true"
     * in any letter case, so a missing attribute or any other text yields false.
     */
    private boolean isMandatoryGradesAndRatings(XliffSegment xliffSegment)
    {
        boolean mandatory = false;

        if (xliffSegment != null)
        {
            mandatory = Boolean.parseBoolean(xliffSegment.getTempAttribute("ratingMissing"));
        }

        return mandatory;
    }

    /**
     * A null phase set means there is no phase restriction, so any phase matches; otherwise
     * membership in the set decides.
     */
    private boolean isPhasenameMatches(String phase, Set<String> phaseNames)
    {
        return phaseNames == null || phaseNames.contains(phase);
    }

    private void setCommited(SegmentContent content, XliffSegment segment)
    {
        content.setCommited(SegmentStatusUtils.isCommited(segment));
    }

    /**
     * Duplicate detection is keyed on the segment's source; without an autopropagator the flag is
     * false.
     */
    private void setDuplicate(SegmentContent content, XliffSegment segment, Autopropagator autopropagator)
    {
        boolean isDuplicate = autopropagator != null ?
                autopropagator.isDuplicate(segment.getSource()) : false;
        content.setDuplicate(isDuplicate);
    }

    private void setEditStatus(SegmentContent content, XliffSegment segment)
    {
        XliffSegmentEditStatus editStatus = segment.getEditStatus();
        content.setEditStatus(xliffSegmentEditStatus2Int(editStatus));
    }

    private void setExtypeSheetname(SegmentContent content, XliffSegment segment)
    {
        boolean sheetname = false;
        String extype = segment.getParagraph().getExtype();

        // The comparison is case-sensitive, so "Sheetname" does not set the flag, and a null
        // extype leaves it false.
        if (extype != null && extype.equals(SHEETNAME))
        {
            sheetname = true;
        }

        content.setExtypeSheetname(sheetname);
    }

    /**
     * The setter is called only when findReplaceRange is present and non-empty, and then only with
     * true; otherwise the flag is not touched.
     */
    private void setFindReplaceHighlightAll(SegmentContent content, XliffSegment segment)
    {
        String tempAttribute = segment.getTempAttribute("findReplaceRange");

        if (tempAttribute != null && !tempAttribute.isEmpty())
        {
            content.setFindReplaceHighlighted(true);
        }
    }

    private void setFirstDuplicate(SegmentContent content, XliffSegment segment, Autopropagator autopropagator)
    {
        boolean isFirstDuplicate = autopropagator != null ?
                autopropagator.isFirstDuplicate(segment.getSource()) : false;
        content.setFirstDuplicate(isFirstDuplicate);
    }

    private void setLocked(XliffSegment segment, SegmentContent content)
    {
        boolean locked = segment.isLocked();
        content.setLocked(locked);
    }

    private void setMandatoryCommentsAndRatings(SegmentContent content, XliffSegment segment)
    {
        content.setMandatoryCommentsAndRatings(isMandatoryGradesAndRatings(segment));
    }

    /**
     * Counts up to 15 pass through unchanged; 16 or more are stored as 15.
     */
    private void setNoteCount(SegmentContent content, XliffSegment segment)
    {
        int numberOfNotes = segment.getSegmentNoteCount();

        if (numberOfNotes > MAX_NOTE_COUNT_NUMBER)
        {
            numberOfNotes = MAX_NOTE_COUNT_NUMBER;
        }

        content.setNotesCount(numberOfNotes);
    }

    private void setRepetition(XliffSegment segment, SegmentContent content)
    {
        boolean repetition = segment.isRepetition();
        content.setRepetition(repetition);
    }

    /*
     * Set the Replacement flag: - If target exists and target is replacement
     * OR - If any target revision has a replacement flag
     */
    private void setReplacement(SegmentContent content, XliffTarget target, List<XliffAltTranslation> targetRevisions)
    {
        boolean isReplacement = false;

        // Without a target the flag stays false, even when a target revision is marked as a
        // replacement. With a target, targetRevisions must be non-null; the target's own flag is
        // checked first, and the revisions are scanned only when that flag is false.
        if (target != null)
        {
            isReplacement = target.isReplacement()
                    || targetRevisions.stream().anyMatch(XliffAltTranslation::isReplacement);
        }

        content.setReplacement(isReplacement);
    }

    /**
     * The review comment and grading flags come from an XliffSegmentWrapper built fresh for this
     * segment.
     */
    private void setReviewCommentsAndGradingData(SegmentContent content, XliffSegment segment)
    {
        XliffSegmentWrapper wrapper = new XliffSegmentWrapper(segment);
        content.setReviewCommented(wrapper.isSegmentReviewCommented());
        content.setReviewGraded(wrapper.isSegmentReviewGraded());
    }

    /**
     * editedSource reflects source revisions only, while segmentWithRevisions is true when either
     * list has entries. revisionInCurrentProcess checks target revisions first and scans source
     * revisions only if no target revision matched. For example, no target revisions plus one
     * source revision whose phase is in the current phases gives true.
     */
    private void setRevisions(SegmentContent content, List<XliffAltTranslation> sourceRevisions,
            List<XliffAltTranslation> targetRevisions, SegmentHistoryOption segmentHistoryOption)
    {
        boolean sourceRevisionExists = !isCollectionEmpty(sourceRevisions);
        boolean targetRevisionExists = !isCollectionEmpty(targetRevisions);
        content.setEditedSource(sourceRevisionExists);
        content.setSegmentWithRevisions(sourceRevisionExists || targetRevisionExists);

        boolean revisionInSameProcess = false;

        // Without a history option there is no phase information, so revisionInCurrentProcess
        // stays false.
        if (segmentHistoryOption != null)
        {
            if (targetRevisionExists)
            {
                revisionInSameProcess = findPhaseMatchingRevision(targetRevisions,
                        segmentHistoryOption.getCurrentProcessPhases()) != null;
            }

            if (!revisionInSameProcess && sourceRevisionExists)
            {
                revisionInSameProcess = findPhaseMatchingRevision(sourceRevisions,
                        segmentHistoryOption.getCurrentProcessPhases()) != null;
            }
        }

        content.setRevisionInCurrentProcess(revisionInSameProcess);
    }

    /**
     * Requires a non-null source; the text is stored through getTextWithWhite and the placeable
     * count is capped at MAX_NUMBER_OD_SOURCE_TAGS.
     */
    private void setSource(SegmentContent content, XliffSource xliffSource)
    {
        content.setSource(xliffSource.getTextWithWhite());
        int numberOfSourcePlaceables = xliffSource.getTypedPlaceablesList().size();

        if (numberOfSourcePlaceables > MAX_NUMBER_OD_SOURCE_TAGS)
        {
            numberOfSourcePlaceables = MAX_NUMBER_OD_SOURCE_TAGS;
        }

        content.setSourceTagsCount(numberOfSourcePlaceables);
    }

    private void setSplitMergeDedicatedFlags(SegmentContent content, XliffSegment segment)
    {
        String splitMergeSegmentAttribute = segment
                .getTempAttribute("splitMergeStatus");

        // The status value is on the left, so a missing splitMergeStatus attribute matches no
        // branch. At most one of the three flags is set, and only ever to true.
        if (SplitMergeSegmentStatus.SPLIT.getStatusValue().equals(splitMergeSegmentAttribute))
        {
            content.setSegmentSplited(true);
        }
        else if (SplitMergeSegmentStatus.MERGE.getStatusValue().equals(splitMergeSegmentAttribute))
        {
            content.setSegmentMerged(true);
        }
        else if (SplitMergeSegmentStatus.MERGE_PARAGRAPH.getStatusValue().equals(splitMergeSegmentAttribute))
        {
            content.setSegmentMergedAcrossParagraph(true);
        }
    }

    private void setTarget(SegmentContent content, XliffTarget xliffTarget)
    {
        // With no target, the target text becomes an empty string and the score and target tag
        // count are not set. With a target, getScore() must be non-null because its value is read
        // directly.
        if (xliffTarget != null)
        {
            content.setTarget(xliffTarget.getTextWithWhite());
            content.setScore(xliffTarget.getScore().getValue());
            int numberOfTargetPlaceables = xliffTarget.getTypedPlaceablesList().size();

            if (numberOfTargetPlaceables > MAX_NUMBER_OD_TARGET_TAGS)
            {
                numberOfTargetPlaceables = MAX_NUMBER_OD_TARGET_TAGS;
            }

            content.setTargetTagsCount(numberOfTargetPlaceables);
        }
        else
        {
            content.setTarget("");
        }
    }

    private void setTargetModifiedInCurrentProcess(SegmentContent content, XliffTarget xliffTarget,
            SegmentHistoryOption segmentHistoryOption)
    {
        // Sets the flag only when both a target and a history option exist; a null phase set makes
        // it true for any target phase.
        if (xliffTarget != null && segmentHistoryOption != null)
        {
            String phaseName = xliffTarget.getPhaseName();
            content.setTargetModifiedInCurrentProcess(
                    isPhasenameMatches(phaseName, segmentHistoryOption.getCurrentProcessPhases()));
        }
    }

    private void setTargetState(SegmentContent content, XliffTarget xliffTarget)
    {
        if (xliffTarget != null)
        {
            content.setTargetState(xliffTargetState2Int(xliffTarget.getState()));
        }
        else
        {
            // A missing target is indexed as NEEDS_TRANSLATION, code 1, rather than 0, so it
            // groups with untranslated targets.
            content.setTargetState(xliffTargetState2Int(XliffTargetStateEnum.NEEDS_TRANSLATION));
        }
    }

    private void setTargetStateQualifier(SegmentContent content, XliffTarget xliffTarget)
    {
        // With no target the qualifier is never set, unlike setTargetState, which supplies a
        // default.
        if (xliffTarget != null)
        {
            XliffTargetStateQualifierEnum stateQualifier = xliffTarget.getStateQualifier();
            content.setTargetStateQualifier(xliffTargetStateQualifier2Int(stateQualifier));
        }
    }

    private void setTranscheckErrors(SegmentContent content, XliffSegment segment)
    {
        content.setTranscheckError(TranscheckSegmentUtils.containErrors(segment));
    }

    private void setUnconfirmed(SegmentContent content, XliffSegment segment)
    {
        content.setUnconfirmed(segment.isUnconfirmed());
    }

    private void setUserAttributes(SegmentContent content, Map<String, String> userAttributes)
    {
        String[] userAttributesArray = null;

        // Only the map's values are kept, in the map's iteration order, and the keys are dropped;
        // a null map stores a null array rather than an empty one.
        if (userAttributes != null)
        {
            userAttributesArray = new String[userAttributes.values().size()];

            userAttributes.values().toArray(userAttributesArray);
        }

        content.setUserAttributes(userAttributesArray);
    }

}
