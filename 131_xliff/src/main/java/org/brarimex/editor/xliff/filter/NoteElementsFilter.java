/*
 * Expands the segments that survived an earlier filter into one result entry per note, so each
 * note can be addressed as its own element. The filter method reads each prefiltered segment
 * through the content provider and counts its notes. For every note it appends the segment's
 * position in the prefiltered list and the note's ordinal to parallel arrays. It also fills an
 * inverse map from segment index to that segment's first entry. Its required fields are those of
 * its nested notes-presence filter.
 */
package org.brarimex.editor.xliff.filter;

import java.util.Arrays;
import java.util.stream.IntStream;

import org.brarimex.editor.index.services.IndexFilter;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.index.services.NotesElementSearchResult;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentElementsFilter;
import org.brarimex.editor.index.services.SegmentField;

public class NoteElementsFilter implements
        SegmentElementsFilter<NotesElementSearchResult> {

    /**
     * Supplies the required fields, through getRequiredFields, for the per-segment notes check.
     */
    private final IndexFilter _indexFilter = new SegmentsWithNotesFilter();

    @Override
    public NotesElementSearchResult filter(
            IndexResult prefilteredData,
            SegmentContentProvider segmentContentProvider) {
        IntStream.Builder segmentsBuilder = IntStream.builder();
        IntStream.Builder cardinalsBuilder = IntStream.builder();
        // Sized like the prefiltered inverse map, so every segment index stored in
        // prefilteredData.segments must fall below that length. A slot stays -1 when its segment
        // has no notes.
        int[] inverted = new int[prefilteredData.inverted.length];
        Arrays.fill(inverted, -1);
        int filterIndex = 0;
        for (int i = 0; i < prefilteredData.segmentCount; i++) {
            int index = prefilteredData.segments[i];
            SegmentContent segmentContent = segmentContentProvider
                    .readSegment(index);
            int elementsCount = getCount(segmentContent);
            if (elementsCount > 0) {
                // Points at the segment's first note entry. For example, notes counts 2, 0 and 1
                // give segments [0,0,2], cardinals [0,1,0], count 3, and inverted slots 0 and 2
                // for the first and third segments.
                inverted[index] = filterIndex;
                for (int elementOrdinal = 0; elementOrdinal < elementsCount; elementOrdinal++) {
                    // Stores the position i in the prefiltered list, not the raw segment index.
                    segmentsBuilder.add(i);
                    cardinalsBuilder.add(elementOrdinal);
                    filterIndex++;
                }
            }
        }
        NotesElementSearchResult result = new NotesElementSearchResult();
        result.segments = segmentsBuilder.build().toArray();
        result.cardinals = cardinalsBuilder.build().toArray();
        result.count = filterIndex;
        result.inverted = inverted;
        return result;
    }

    public IndexFilter getIndexFilter() {
        return _indexFilter;
    }

    @Override
    public SegmentField[] getRequiredFields() {
        return getIndexFilter().getRequiredFields();
    }

    private int getCount(SegmentContent segmentContent) {
        return segmentContent.getNotesCount();
    }

}
