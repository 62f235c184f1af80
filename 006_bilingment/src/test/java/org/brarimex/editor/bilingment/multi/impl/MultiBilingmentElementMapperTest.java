/*
 * Tests that the mapper turns an ordinal in the merged document into a document index and the
 * ordinal within that document.
 */
package org.brarimex.editor.bilingment.multi.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class MultiBilingmentElementMapperTest {

    // Documents with 3, 0 and 5 segments: merged ordinals 0-2 lie in document 0, 3-7 in document 2.
    private final MultiBilingmentElementMapper _mapper = new MultiBilingmentElementMapper(new int[] { 2, 2, 7 });

    /**
     * Checks both coordinates; the messages name the ordinal, so a failure shows which lookup went
     * wrong.
     */
    private void assertLocated(int ordinal, int documentIndex, int documentOrdinal) {
        MultiBilingmentElementCoordinates coordinates = _mapper.locateElement(ordinal);
        assertEquals(documentIndex, coordinates.getDocumentIndex(), "document of " + ordinal);
        assertEquals(documentOrdinal, coordinates.getDocumentElementOrdinal(), "ordinal in document of " + ordinal);
    }

    @Test
    void mergedOrdinalsMapToTheirDocumentSkippingEmptyOnes() {
        assertLocated(0, 0, 0);
        // 2 is the last ordinal of document 0 and 3 the first of document 2, so the empty document
        // 1, whose bound repeats 2, is never chosen.
        assertLocated(2, 0, 2);
        assertLocated(3, 2, 0);
        assertLocated(7, 2, 4);
        // A negative ordinal does not throw; its in-document ordinal comes back as -1.
        assertEquals(-1, _mapper.locateElement(-1).getDocumentElementOrdinal());
    }

    @Test
    void ordinalBeyondTheLastDocumentIsRejected() {
        // 8 lies past the last bound of 7 and throws instead of returning coordinates.
        assertThrows(IllegalStateException.class, () -> _mapper.locateElement(8));
    }
}
