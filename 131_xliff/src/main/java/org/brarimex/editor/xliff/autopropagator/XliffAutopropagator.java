/*
 * Copies the target of one edited segment into other segments whose source matches it. This covers
 * the active document or, when configured, every registered document of the same project.
 * autopropagate converts the target to content items and hands each document to
 * autopropagateSingleDocument. That method asks the document's Autopropagator for matching
 * ordinals, filters them by configuration and segment state, and writes each one through
 * SegmentUpdaterService. Each document's changed segments are then sorted against its loaded
 * ranges into individual refreshes or whole-range refreshes. Errors and review flags from the
 * updates are stored on the one shared result object.
 */
package org.brarimex.editor.xliff.autopropagator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.xliff.actions.VisibleSegmentsRangeParameter;
import org.brarimex.editor.xliff.commons.services.SegmentsRange;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.commons.services.XliffRegistryService;
import org.brarimex.editor.xliff.segment.SegmentStatusUtils;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
import org.brarimex.editor.xliff.services.TranslatableContentItem;
import org.brarimex.editor.xliff.services.TranslatableContentItemConverter;
import org.brarimex.editor.xliff.services.TranslatableContentScope;
import org.brarimex.editor.xliff.services.UpdateResult;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.autopropagation.AutoPropagationConfigurationItem;
import org.brarimex.editor.xliff.services.operator.Autopropagator;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.editor.xliff.services.segment.TranslatableContentCreationResult;
import org.brarimex.foundation3.xliff.model.XliffReview;
import org.brarimex.foundation3.xliff.model.XliffReviewGrade;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.foundation3.xliff.model.XliffSource;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link XliffAutopropagator} provides functionality to autopropagate specific translation to all segments that meet
 * certain criteria
 *
 */
public class XliffAutopropagator {

    private static final Logger LOG = LoggerFactory.getLogger(XliffAutopropagator.class);

    /**
     * Limit on the total number of segments returned individually across all loaded ranges of one
     * document; once it is passed, every range holding a further updated segment is listed for
     * whole refresh instead.
     */
    private static final int MAX_INDIVIDUAL_AUTOPROPAGATED_SEGMENTS_TO_REFRESH = 100;

    /**
     * Sentinel meaning no ordinal: it is passed to exclude nothing from matches, returned when a
     * document ordinal is not in the index, and treated as an unset range bound.
     */
    private static final int NO_SEGMENT_ID = -1;

    private final SegmentUpdaterService _segmentUpdaterService;

    private final XliffRegistryService _xliffRegistryService;

    public XliffAutopropagator(XliffRegistryService xliffRegistryService,
        SegmentUpdaterService segmentUpdaterService) {

        this._xliffRegistryService = xliffRegistryService;
        this._segmentUpdaterService = segmentUpdaterService;
    }

    /**
     * Returns a result with no holders when the segment has no target or when its target converts
     * to no content items.
     */
    public AutopropagatedSegmentsResult autopropagate(DocumentSegmentHolder segmentHolder,
        XliffDocumentHolder activeXliffDocumentHolder, AutoPropagationConfigurationItem autoproagationConfiguration,
        VisibleSegmentsRangeParameter[] currentDocVisibleSegmentRanges, boolean apCommentsAndRatings) {
        XliffSegment segment = segmentHolder.getSegment();
        XliffTarget target = segment.getTarget();
        AutopropagatedSegmentsResult autopropagatedSegmentsResult = new AutopropagatedSegmentsResult();

        if (target != null) {
            TranslatableContentItemConverter converter = new TranslatableContentItemConverter();
            TranslatableContentItem[] targetContent = converter.convert(target);
            if (targetContent.length > 0) {
                String activeDocId = activeXliffDocumentHolder.getDocId();
                // With cross-file autopropagation every registered document id is visited;
                // otherwise only the active document is.
                List<String> docIdsToAP = autoproagationConfiguration.isEnabledAcrossAllFiles()
                    ? getXliffRegistryService().getDocIds()
                    : Collections.singletonList(activeDocId);
                autopropagateDocuments(autopropagatedSegmentsResult, segmentHolder, segment, activeXliffDocumentHolder,
                    autoproagationConfiguration, targetContent, activeDocId, docIdsToAP,
                    currentDocVisibleSegmentRanges, apCommentsAndRatings);
            }
        }
        return autopropagatedSegmentsResult;
    }

    private void autopropagateDocuments(AutopropagatedSegmentsResult autopropagatedSegmentsResult,
        DocumentSegmentHolder segmentHolder, XliffSegment segment, XliffDocumentHolder activeXliffDocumentHolder,
        AutoPropagationConfigurationItem autopropagationItem, TranslatableContentItem[] targetContent,
        String activeDocId, List<String> docIdsToAP, VisibleSegmentsRangeParameter[] currentDocVisibleSegmentRanges,
        boolean apCommentsAndRatings) {
        List<AutopropagatedSegmentsHolder> apHolders = new ArrayList<>();
        for (String docId : docIdsToAP) {
            boolean activeDocument = StringUtils.equals(docId, activeDocId);
            XliffDocumentHolderExtended xliffDocHolder = getXliffRegistryService().getDocument(docId);
            // Only documents whose getBlProject matches the active document's under == are
            // updated; any other document is skipped and gets no holder.
            if (xliffDocHolder.getBlProject() == activeXliffDocumentHolder.getBlProject()) {
                // In the active document the edited segment itself is excluded from the matches,
                // so it is not rewritten with its own target; other documents exclude nothing.
                int documentOrdinalToExclude = activeDocument ? segmentHolder.getDocumentOrdinal() : NO_SEGMENT_ID;
                Map<Integer, DocumentSegmentHolder> autopropagatedSegments = autopropagateSingleDocument(xliffDocHolder,
                    documentOrdinalToExclude, autopropagationItem, segment, targetContent, autopropagatedSegmentsResult,
                    apCommentsAndRatings);
                AutopropagatedSegmentsHolder apHolder = preapareAutopropagatedSegments(activeDocument, xliffDocHolder,
                    autopropagatedSegments, currentDocVisibleSegmentRanges);
                apHolders.add(apHolder);
            }
        }

        // Holders are gathered locally and appended in one call, in the order of docIdsToAP.
        autopropagatedSegmentsResult.getAutopropagatedSegmentsHolders().addAll(apHolders);
    }

    /**
     * Returns only the segments that were actually modified, keyed by document ordinal;
     * preapareAutopropagatedSegments later checks which of them fall inside loaded ranges.
     */
    private Map<Integer, DocumentSegmentHolder> autopropagateSingleDocument(
        XliffDocumentHolderExtended xliffHolder, int documentOrdinalToExclude,
        AutoPropagationConfigurationItem autopropagationItem, XliffSegment baseSegment,
        TranslatableContentItem[] targetContent, AutopropagatedSegmentsResult autopropagatedSegmentsResult,
        boolean apCommentsAndRatings) {
        XliffSource source = baseSegment.getSource();
        Map<Integer, DocumentSegmentHolder> updatedSegments = new HashMap<>();

        Autopropagator autopropagator = xliffHolder.getAutopropagator();
        int[] matches = autopropagator.getMatches(source, documentOrdinalToExclude);

        if (matches != null && matches.length > 0) {
            for (int i = 0; i < matches.length; i++) {
                int docOrdinal = matches[i];
                // The index ordinal is the segment's position in the document's index results, the
                // unit that loaded ranges are measured in; it is -1 when the segment is absent
                // from the index.
                int indexOrdinal = findIndexOrdinal(docOrdinal, xliffHolder.getIndexResults());

                XliffSegment apSegment = xliffHolder.getDocument().getSegment(docOrdinal);
                boolean autoPropagationAllowed = isAutoPropagationAllowed(autopropagationItem, apSegment);

                if (autoPropagationAllowed) {
                    // The creation result can report unpaired or unreferenced tags, and
                    // updateSegmentForAutopropagation skips the segment when it does.
                    TranslatableContentCreationResult targetCreationResult = getSegmentUpdaterService()
                        .createTranslatableContent(source, targetContent, apSegment);

                    updateSegmentForAutopropagation(xliffHolder, autopropagatedSegmentsResult, updatedSegments,
                        docOrdinal, indexOrdinal, apSegment, targetCreationResult, baseSegment, apCommentsAndRatings);
                }
            }
        }

        return updatedSegments;
    }

    /**
     * Copies each visible range's start and end into a SegmentsRange, keeping their order; an
     * empty array gives an empty list.
     */
    private List<SegmentsRange> convert(VisibleSegmentsRangeParameter[] docBasedSegmentsRanges) {
        List<SegmentsRange> segmentsRanges = new ArrayList<>();
        for (VisibleSegmentsRangeParameter docBasedSegmentsRange : docBasedSegmentsRanges) {
            segmentsRanges.add(new SegmentsRange(docBasedSegmentsRange.getVisibleRangeStart(),
                docBasedSegmentsRange.getVisibleRangeEnd()));
        }
        return segmentsRanges;
    }

    /**
     * Scans only the first segmentCount entries. For example, with segments {4, 7, 9}, document
     * ordinal 7 yields index ordinal 1 and ordinal 5 yields -1.
     */
    private int findIndexOrdinal(int docOrdinal, IndexResult indexResult) {
        for (int i = 0; i < indexResult.segmentCount; i++) {
            if (indexResult.segments[i] == docOrdinal) {
                return i;
            }
        }
        return NO_SEGMENT_ID;
    }

    private SegmentUpdaterService getSegmentUpdaterService() {
        return this._segmentUpdaterService;
    }

    private XliffRegistryService getXliffRegistryService() {
        return this._xliffRegistryService;
    }

    /**
     * Decides whether a matched segment may be overwritten. A locked segment never is, and an
     * unlocked segment without a target always is. Commit state is checked before edit status, so
     * a committed segment follows the committed-segments flag whatever its edit status. An
     * uncommitted segment with an edit status follows the flag for that status, and a leveraged
     * one is judged by its match type. With no edit status, only an empty target allows it; every
     * other case returns false.
     */
    private boolean isAutoPropagationAllowed(AutoPropagationConfigurationItem item, XliffSegment segment)
        {
        boolean autopropagationAllowed = false;

        if (!segment.isLocked()) {
            XliffSegmentEditStatus segmentEditStatus = segment.getEditStatus();
            XliffTarget target = segment.getTarget();
            XliffTargetStateQualifierEnum stateQualifier = null;
            if (target != null) {
                stateQualifier = target.getStateQualifier();
            }

            boolean commited = SegmentStatusUtils.isCommited(segment);

            if (target == null) {
                autopropagationAllowed = true;
            } else if (commited) {
                autopropagationAllowed = item.isCommitedSegments();
            } else if (segmentEditStatus != null) {
                switch (segmentEditStatus) {
                    case AUTO_PROPAGATED:
                        autopropagationAllowed = item.isAutopropagatedMatches();
                        break;
                    case MODIFIED:
                        autopropagationAllowed = item.isEditedSegments();
                        break;
                    case LEVERAGED:
                        autopropagationAllowed = isAutoPropagationAllowedForMatch(item, stateQualifier);
                        break;
                    default:
                        break;
                }
            } else if (target.isEmpty()) {
                autopropagationAllowed = true;
            }
        }

        return autopropagationAllowed;
    }

    /**
     * Golden and exact matches share the hundred-percent flag. Aligned and client-provided targets
     * are allowed whatever the configuration says. Any other qualifier gives false.
     */
    private boolean isAutoPropagationAllowedForMatch(AutoPropagationConfigurationItem item,
        XliffTargetStateQualifierEnum stateQualifier) {
        boolean autopropagationAllowed = false;
        switch (stateQualifier) {
            case NO_MATCH:
                autopropagationAllowed = item.isNoMatches();
                break;
            case IN_CONTEXT_MATCH:
                autopropagationAllowed = item.isContextMatches();
                break;
            case GOLDEN_MATCH:
            case EXACT_MATCH:
                autopropagationAllowed = item.isHundredPercentMatches();
                break;
            case FUZZY_MATCH:
                autopropagationAllowed = item.isFuzzyMatches();
                break;
            case MT_SUGGESTION:
                autopropagationAllowed = item.isMachineTranslatedSegments();
                break;
            case ALIGNED:
            case CLIENT_PROVIDED:
                autopropagationAllowed = true;
                break;
            default:
                break;
        }
        return autopropagationAllowed;
    }

    /**
     * True only when the index ordinal lies within both inclusive bounds and neither bound is -1.
     * For example, ordinal 5 is inside [0, 9], while ordinal -1 is never inside a valid range.
     */
    private boolean isIndexInRange(int indexOrdinal, SegmentsRange segmentsRange) {

        int loadedRangeStart = segmentsRange.getRangeStart();
        int loadedRangeEnd = segmentsRange.getRangeEnd();

        return loadedRangeStart <= indexOrdinal && loadedRangeEnd >= indexOrdinal
            && isValidRange(loadedRangeStart, loadedRangeEnd);
    }

    private boolean isValidRange(int rangeStart, int rangeEnd) {
        return rangeStart != NO_SEGMENT_ID && rangeEnd != NO_SEGMENT_ID;
    }

    /**
     * Maps each grade name to its score; if a name repeats, the later grade's score replaces the
     * earlier one. The map is empty when grades is null.
     */
    private Map<String, String> packRatingsForAutopropagate(XliffReview segmentReview) {
        Map<String, String> ratings = new HashMap<>();

        List<XliffReviewGrade> grades = segmentReview.getGrades();
        if (grades != null) {
            grades.forEach(grade -> ratings.put(grade.getGrade(), grade.getScore()));
        }

        return ratings;
    }

    /**
     * Builds the holder for one document. For the active document it uses the visible ranges the
     * caller supplied, when there are any; otherwise it uses the ranges recorded as loaded for
     * that document.
     */
    private AutopropagatedSegmentsHolder preapareAutopropagatedSegments(boolean activeDocument,
        XliffDocumentHolderExtended currentXliffDocument,
        Map<Integer, DocumentSegmentHolder> autopropagatedSegments,
        VisibleSegmentsRangeParameter[] currentDocVisibleSegmentRanges) {
        List<SegmentsRange> loadedSegmentsRanges = activeDocument && currentDocVisibleSegmentRanges != null
            ? convert(currentDocVisibleSegmentRanges)
            : currentXliffDocument.getInactiveDocumentData().getLoadedSegmentsRanges();
        List<DocumentSegmentHolder> updatedSegments = new ArrayList<>();
        List<SegmentsRange> refreshNeededSegmentsRanges = new ArrayList<>();
        int autopropagatedSegmentsCount = 0;

        // The counter runs across all ranges of the document. If range A contains 101 updated
        // segments, the 101st pushes the count past 100, so A goes to the refresh list and its 100
        // collected holders are dropped. A later range B with even one updated segment then counts
        // 102 and is refreshed whole as well.
        for (SegmentsRange loadedSegmentsRange : loadedSegmentsRanges) {
            List<DocumentSegmentHolder> internalUpdatedSegments = new ArrayList<>();
            boolean currentRangeRefreshNeeded = false;
            for (Map.Entry<Integer, DocumentSegmentHolder> autopropagatedSegmentEntry : autopropagatedSegments
                .entrySet()) {
                int indexOrdinal = findIndexOrdinal(autopropagatedSegmentEntry.getKey(),
                    currentXliffDocument.getIndexResults());
                // Once a range needs refreshing, its remaining entries are neither checked nor
                // counted.
                if (!currentRangeRefreshNeeded && isIndexInRange(indexOrdinal, loadedSegmentsRange)) {
                    if (++autopropagatedSegmentsCount <= MAX_INDIVIDUAL_AUTOPROPAGATED_SEGMENTS_TO_REFRESH) {
                        internalUpdatedSegments.add(autopropagatedSegmentEntry.getValue());
                    } else {
                        currentRangeRefreshNeeded = true;
                    }
                }
            }

            if (currentRangeRefreshNeeded) {
                refreshNeededSegmentsRanges.add(loadedSegmentsRange);
            } else {
                updatedSegments.addAll(internalUpdatedSegments);
            }
        }
        return new AutopropagatedSegmentsHolder(currentXliffDocument.getDocId(), updatedSegments,
            refreshNeededSegmentsRanges);
    }

    /**
     * Copies the base segment's review grades and note onto the update. When there is no review or
     * no note, it sets empty ratings and an empty comment rather than leaving them unset.
     */
    private void prepareUpdateParamaterForCommentsAndRatings(XliffSegment baseSegment,
        DocumentUpdateParameter updateParameter) {
        String reviewComment = StringUtils.EMPTY;
        Map<String, String> segmentRatings = new HashMap<>();
        XliffReview segmentReview = baseSegment.getSegmentReview();
        if (segmentReview != null) {
            segmentRatings = packRatingsForAutopropagate(segmentReview);
            if (segmentReview.getNote() != null) {
                reviewComment = segmentReview.getNote().getNote();
            }
        }
        updateParameter.setGradeAndScore(segmentRatings);
        updateParameter.setReviewNote(reviewComment);
    }

    /**
     * Writes the prepared content into one matched segment as an uncommitted autopropagated
     * target, with no transcheck. It logs an error and skips the segment when content creation
     * reported unpaired or unreferenced tags.
     */
    private void updateSegmentForAutopropagation(XliffDocumentHolderExtended xliffHolder,
        AutopropagatedSegmentsResult autopropagatedSegmentsResult,
        Map<Integer, DocumentSegmentHolder> updatedSegments, int docOrdinal, int indexOrdinal, XliffSegment apSegment,
        TranslatableContentCreationResult targetCreationResult, XliffSegment baseSegment, boolean apCommentsAndRatings)
        {
        if (CollectionUtils.isEmpty(targetCreationResult.getNoClosingPair())
            && CollectionUtils.isEmpty(targetCreationResult.getNoRefTag())) {
            String filename = xliffHolder.getFilename();
            DocumentSegmentHolder apSegmentHolder = new DocumentSegmentHolder(apSegment, docOrdinal, indexOrdinal,
                filename);
            DocumentUpdateParameter updateParameter = new DocumentUpdateParameter(apSegmentHolder, xliffHolder);
            updateParameter.setContent(targetCreationResult.getCretedContent());
            updateParameter.setEditStatus(XliffSegmentEditStatus.AUTO_PROPAGATED);
            updateParameter.setContentScope(TranslatableContentScope.TARGET);
            updateParameter.setTranscheckRequest(false);
            updateParameter.setCommitRequest(false);
            if (apCommentsAndRatings) {
                prepareUpdateParamaterForCommentsAndRatings(baseSegment, updateParameter);
            }

            UpdateResult updateResult = getSegmentUpdaterService().updateDocumentSegment(updateParameter);

            // These setters run on every update, so the result keeps only the last update's
            // errors, disconnected ids and review flag.
            autopropagatedSegmentsResult.setTmErrors(updateResult.getTmErrors());
            autopropagatedSegmentsResult.setGeneralTranslationErrorMessage(updateResult.getGeneralTranslationErrorMessage());
            autopropagatedSegmentsResult.setDiconnectedTmIds(updateResult.getDiconnectedTmIds());
            autopropagatedSegmentsResult.setReviewUpdated(updateResult.isReviewUpdated());

            // Only segments the updater reports as modified go into the map, so unchanged matches
            // cause no refresh.
            if (updateResult.isSegmentModified()) {
                updatedSegments.put(docOrdinal, apSegmentHolder);
            }
        } else {
            LOG.error(String.format(
                "Source of segment with id %s does not contain same number of tags as target being autopropagated",
                apSegment.getId()));
        }
    }
}
