/*
 * Builds a document holder around a null-returning Bilingment proxy, with an identity segment
 * index and a notes index of six notes over three segments. It then asks the notes controller for
 * a chunk that starts at note 3, and captures the arguments the controller passes to a proxy
 * transformer.
 */
package org.brarimex.editor.xliff.filter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.index.services.NotesElementSearchResult;
import org.brarimex.editor.transform.services.SegmentTransformerService;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.junit.jupiter.api.Test;

/**
 * A notes chunk that starts inside a segment's notes skips that segment's earlier notes only.
 */
class FilteredTableNotesControllerTest {

    /**
     * Arguments of the last call the transformer proxy received. The controller makes that call
     * during extendedHandle.
     */
    private Object[] _transformArgs;

    @Test
    void chunkStartingInsideASegmentSkipsOnlyItsEarlierNotes() {
        Bilingment document = (Bilingment) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { Bilingment.class }, (proxy, method, args) -> null);
        XliffDocumentHolderExtended holder = new XliffDocumentHolderExtended(document, "doc", null, null);
        IndexResult indexResult = new IndexResult();
        // Row i maps to segment i in both directions, so filtering changes nothing.
        indexResult.segments = new int[] { 0, 1, 2 };
        indexResult.inverted = new int[] { 0, 1, 2 };
        indexResult.segmentCount = 3;
        holder.setIndexResults(indexResult);
        // Notes 0-1 belong to segment 0, notes 2-4 to segment 1, note 5 to segment 2.
        NotesElementSearchResult notes = new NotesElementSearchResult();
        // segments[n] names the owner of note n, cardinals[n] its place within that segment, and
        // inverted[s] the first note of segment s.
        notes.segments = new int[] { 0, 0, 1, 1, 1, 2 };
        notes.cardinals = new int[] { 0, 1, 0, 1, 2, 0 };
        notes.count = 6;
        notes.inverted = new int[] { 0, 2, 5 };
        holder.setNotesIndexResult(notes);

        FilteredTableNotesController controller = new FilteredTableNotesController();
        controller.addSegmentTransformerService((SegmentTransformerService) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { SegmentTransformerService.class },
                (proxy, method, args) -> {
                    _transformArgs = args;
                    return Collections.emptyList();
                }));
        FilteredTableNotesControllerParameter param = new FilteredTableNotesControllerParameter();
        // The chunk covers notes 3 and 4, both of which lie in segment 1.
        param.setOffset(3);
        param.setLength(2);

        controller.extendedHandle(param, holder);

        // Only segment 1 is handed over. Segment 0 is skipped, and segment 2 lies beyond the
        // chunk.
        assertArrayEquals(new int[] { 1 }, (int[]) _transformArgs[1]);
        // Note 3 is the second note of segment 1, whose notes start at ordinal 2.
        assertEquals(1, _transformArgs[2]);
        // The fifth argument is 2, which matches the two requested notes, 3 and 4.
        assertEquals(2, _transformArgs[4]);
    }
}
