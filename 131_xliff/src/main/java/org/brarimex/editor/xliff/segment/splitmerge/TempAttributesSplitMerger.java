/*
 * Keeps the temporary attributes of segments (display ordinal, file id, paragraph painting and
 * paragraph mark) consistent after a segment is split or merged. prepareBeforeOperation must run
 * first: it snapshots the file id, painting and mark of a segment, and both split and merge read
 * that snapshot. Split copies the snapshot onto the new segment and renumbers the display ordinals
 * of the later segments in the same paragraph. It then refreshes that paragraph and renumbers
 * every segment in the paragraphs after it. Merge renumbers the same-paragraph successors, then
 * gives the later paragraphs new ordinals, alternating painting and increasing marks, starting
 * from the snapshot.
 */
package org.brarimex.editor.xliff.segment.splitmerge;

import java.util.Iterator;
import java.util.List;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.standalone.XliffFileException;
import org.brarimex.editor.xliff.standalone.XliffSegmentWrapper;
import org.brarimex.foundation3.xliff.model.XliffMissingElementException;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public class TempAttributesSplitMerger {

    /**
     * Immutable snapshot of three temp attributes of one segment. Split copies all three onto the
     * segment it creates, and merge uses the mark and painting as starting counters for the
     * paragraphs that follow.
     */
    private static class SameParagraphSegmentTempAttributes {
        private final String _filename;
        private final String _paragraphMark;
        private final String _paragraphPainting;

        private SameParagraphSegmentTempAttributes(XliffSegment xliffSegment) {
            if (xliffSegment != null) {
                _filename = xliffSegment.getTempAttribute("fileId");
                _paragraphPainting = xliffSegment.getTempAttribute("paragraphPainting");
                _paragraphMark = xliffSegment.getTempAttribute("paragraphMark");

            } else {
                // A null segment yields empty strings rather than nulls, so a later split copies
                // empty attributes onto the new segment.
                _filename = "";
                _paragraphPainting = "";
                _paragraphMark = "";
            }
        }

        private String getFileName() {
            return _filename;
        }

        private String getParagpraphMark() {
            return _paragraphMark;
        }

        private String getParagraphPainting() {
            return _paragraphPainting;
        }
    }

    private static final String ERROR_WHILE_MERGING_SEGMENTS_VIEWABLE = Messages
            .getString("TempAttributesSplitMerger.0");

    /**
     * Set only by prepareBeforeOperation and null until then, so calling split or merge first
     * fails with a NullPointerException when the snapshot is read.
     */
    private SameParagraphSegmentTempAttributes _segmentTempAttributes;

    /**
     * The merged segment's display ordinal is the subdocument ordinal of the bilingment segment at
     * documentOrdinal plus one; the merged segment itself is not rewritten here. Example:
     * subdocument ordinal 4 gives 5, two successors get 6 and 7, and the next paragraph starts at
     * 5 + 2 + 1 = 8.
     */
    public void merge(XliffSegment mergedSegment, XliffParagraph mergedParagraph,
            XliffDocumentHolderExtended holder, int documentOrdinal) {
        List<XliffSegment> successors = new XliffSegmentWrapper(mergedSegment).getSameParagraphSuccessors();
        int mergedSegmentDisplayOrdinal = holder.getDocument().getBilingmentSegment(documentOrdinal)
                .getSubdocumentOrdinal() + 1;

        updateSegmentsDisplayOrdinal(successors, mergedSegmentDisplayOrdinal + 1);

        // Display ordinal of a first paragraph after the merged one.
        int startDisplayOrdinal = mergedSegmentDisplayOrdinal + successors.size() + 1;
        // Later paragraphs are located by mergedParagraph's id and document, so it must be the
        // paragraph that now holds the merged segment.
        updateSuccessorParagraphsTempAttributes(mergedParagraph, holder, documentOrdinal, startDisplayOrdinal);
    }

    public void prepareBeforeOperation(XliffSegment segment) {
        _segmentTempAttributes = new SameParagraphSegmentTempAttributes(segment);
    }

    /**
     * Example: subdocument ordinal 4 gives 5, the new segment gets display ordinal 6, its two
     * same-paragraph successors get 7 and 8, and later paragraphs start at 5 + 2 + 2 = 9.
     */
    public void split(XliffSegment splittedSegment, XliffSegment madeBySplitSegment, XliffDocumentHolderExtended holder,
            int documentOrdinal) {
        // Both neighbour lists are taken before any attribute changes, so the later steps work on
        // the split as it stands at this point.
        List<XliffSegment> splitPredecessors = new XliffSegmentWrapper(splittedSegment).getSameParagraphPredecessors();
        List<XliffSegment> splitSuccessors = new XliffSegmentWrapper(madeBySplitSegment).getSameParagraphSuccessors();
        int madeBySplitSegmentDocOrdinal = holder.getDocument().getBilingmentSegment(documentOrdinal)
                .getSubdocumentOrdinal() + 1;

        // Segment created by split operation.
        updateSegmentTempAttributes(madeBySplitSegment, madeBySplitSegmentDocOrdinal);

        // Segments after split one.
        int startingDocOrdinal = madeBySplitSegmentDocOrdinal + 1;
        updateSegmentsDisplayOrdinal(splitSuccessors, startingDocOrdinal + 1);

        // Updating the paragraph holding both segments, then the paragraphs after it.
        XliffParagraph affectedParagraph = splittedSegment.getParagraph();
        // Pushes both halves and each same-paragraph neighbour back into the paragraph, then
        // updates the paragraph once.
        updateAffectedParagraphChanges(splittedSegment, madeBySplitSegment, affectedParagraph, splitPredecessors,
                splitSuccessors);
        // Adds 2 because the new segment takes this value plus one and its successors follow
        // directly after it.
        int successorsParagraphStartDisplayOrdinal = madeBySplitSegmentDocOrdinal + splitSuccessors.size() + 2;
        updateSuccessorParagraphsDisplayOrdinal(affectedParagraph, holder, documentOrdinal,
                successorsParagraphStartDisplayOrdinal);
    }

    private SameParagraphSegmentTempAttributes getSegmentTempAttributes() {
        return _segmentTempAttributes;
    }

    private void updateAffectedParagraphChanges(XliffSegment splitSegment1, XliffSegment splitSegment2,
            XliffParagraph affectedParagraph, List<XliffSegment> splittingSegmentPredecessors,
            List<XliffSegment> splittingSegmentSuccessors) {
        affectedParagraph.replaceSegment(splitSegment1);
        affectedParagraph.replaceSegment(splitSegment2);
        for (XliffSegment xliffSegment : splittingSegmentPredecessors) {
            affectedParagraph.replaceSegment(xliffSegment);
        }
        for (XliffSegment xliffSegment : splittingSegmentSuccessors) {
            affectedParagraph.replaceSegment(xliffSegment);
        }
        affectedParagraph.update();
    }

    /**
     * Assigns consecutive ordinals in list order starting at displayOrdinal; an empty list changes
     * nothing. Only the local copy of displayOrdinal is advanced, not the caller's value.
     */
    private void updateSegmentsDisplayOrdinal(List<XliffSegment> segments, int displayOrdinal) {
        for (XliffSegment s : segments) {
            s.setTempAttribute("segmentDisplayOrdinal", String.valueOf(displayOrdinal));
            displayOrdinal++;
        }
    }

    /**
     * The new segment sits one past madeBySplitSegmentDocumentOrdinal, and it inherits the
     * captured paragraph attributes because it stays in the same paragraph.
     */
    private void updateSegmentTempAttributes(XliffSegment madeBySplitSegment, int madeBySplitSegmentDocumentOrdinal) {
        madeBySplitSegment.setTempAttribute("segmentDisplayOrdinal",
                Integer.toString(madeBySplitSegmentDocumentOrdinal + 1));
        madeBySplitSegment.setTempAttribute("fileId", getSegmentTempAttributes().getFileName());
        madeBySplitSegment.setTempAttribute("paragraphPainting",
                getSegmentTempAttributes().getParagraphPainting());
        madeBySplitSegment.setTempAttribute("paragraphMark",
                getSegmentTempAttributes().getParagpraphMark());
    }

    /**
     * Walks the paragraphs in order and skips them until it reaches the one whose id and document
     * both equal the given paragraph's. Each paragraph after that one gets its segments numbered
     * consecutively from startingDisplayOrdinal and is then updated. The matched paragraph itself
     * is left untouched, and if no paragraph matches, nothing changes.
     */
    private void updateSuccessorParagraphsDisplayOrdinal(XliffParagraph paragraph, XliffDocumentHolderExtended holder,
            int documentOrdinal, int startingDisplayOrdinal) {
        Bilingment document = holder.getDocument();

        if (document.containsSubdocuments()) {
            // Here documentOrdinal selects a subdocument, whereas split and merge pass it to
            // getBilingmentSegment.
            document = document.getSubdocument(documentOrdinal);
        }
        int paragraphCount = document.getParagraphCount();
        boolean startUpdatingOrdinals = false;

        for (int i = 0; i < paragraphCount; i++) {
            XliffParagraph p = document.getParagraph(i);

            if (!startUpdatingOrdinals) {
                if (p.getId().equals(paragraph.getId()) && p.getDocument().equals(paragraph.getDocument())) {
                    startUpdatingOrdinals = true;
                }

            } else {
                Iterator iterator = p.getSegmentsIterator().iterator();
                while (iterator.hasNext()) {
                    XliffSegment s = (XliffSegment) iterator.next();
                    s.setTempAttribute("segmentDisplayOrdinal", String.valueOf(startingDisplayOrdinal));
                    startingDisplayOrdinal++;
                }
                p.update();
            }
        }
    }

    /**
     * Uses the same traversal as updateSuccessorParagraphsDisplayOrdinal, but also rewrites
     * paragraphPainting and paragraphMark on each segment of the later paragraphs.
     */
    private void updateSuccessorParagraphsTempAttributes(XliffParagraph paragraph, XliffDocumentHolderExtended holder,
            int documentOrdinal, int startingDisplayOrdinal) {

        Bilingment document = holder.getDocument();

        if (document.containsSubdocuments()) {
            document = document.getSubdocument(documentOrdinal);
        }

        // These parses run outside the try below, so an empty or non-numeric snapshot value, such
        // as the empty strings stored for a null segment, throws NumberFormatException directly
        // instead of XliffFileException.
        int startingParagraphMark = Integer.parseInt(getSegmentTempAttributes().getParagpraphMark());

        int startingParagraphPainting = Integer.parseInt(getSegmentTempAttributes().getParagraphPainting());

        int paragraphCount = document.getParagraphCount();
        boolean startUpdatingOrdinals = false;

        for (int i = 0; i < paragraphCount; i++) {
            XliffParagraph p = document.getParagraph(i);

            if (!startUpdatingOrdinals) {
                if (p.getId().equals(paragraph.getId()) && p.getDocument().equals(paragraph.getDocument())) {
                    startUpdatingOrdinals = true;
                }

            } else {
                try {
                    // Each non-empty paragraph alternates the painting and gets the next mark.
                    if (p.getSegmentsIterator().hasNext()) {
                        startingParagraphPainting = startingParagraphPainting == 1 ? 0 : 1;
                        startingParagraphMark++;
                    }
                    Iterator iterator = p.getSegmentsIterator().iterator();
                    while (iterator.hasNext()) {
                        XliffSegment s = (XliffSegment) iterator.next();
                        s.setTempAttribute("segmentDisplayOrdinal", String.valueOf(startingDisplayOrdinal));

                        s.setTempAttribute("paragraphPainting",
                                String.valueOf(startingParagraphPainting));

                        s.setTempAttribute("paragraphMark", String.valueOf(startingParagraphMark));

                        startingDisplayOrdinal++;
                    }
                    p.update();
                } catch (XliffMissingElementException e) {
                    throw new XliffFileException(e.getLocalizedMessage(), e);
                } catch (RuntimeException e) {
                    throw new XliffFileException(ERROR_WHILE_MERGING_SEGMENTS_VIEWABLE, e);
                }
            }
        }
    }

}
