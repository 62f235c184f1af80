/*
 * Checks that the desktop segment transformer rejects a TM lookup whose highlighting argument is
 * "Words" with IllegalArgumentException, and that it does not support segment review at all.
 */
package org.brarimex.editor.transform.desktop.impl;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class SegmentTransformerDesktopImplTest {

    @Test
    void tmLookupAcceptsOnlyWordOrCharacterHighlighting() {
        SegmentTransformerDesktopImpl transformer = new SegmentTransformerDesktopImpl();
        assertThrows(IllegalArgumentException.class,
                () -> transformer.transformTmLookupData(Collections.emptyList(), null, "Words"));
        assertThrows(UnsupportedOperationException.class, () -> transformer.transformSegmentReview(null, 0));
    }
}
