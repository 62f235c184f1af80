/*
 * Checks that when slide 1's file path is asked for before any of its segment URLs arrive, the
 * segments reported afterwards still give that slide its first and last ordinals.
 */
package org.brarimex.editor.preview.html.live.ms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.preview.services.SlideInfo;
import org.brarimex.filters3.msoffice.powerpoint.htmlpreview.SegmentInfo;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LivePowerPointCallbacksImplTest {

    @TempDir
    File _dir;

    @Test
    void slideWhosePathIsAskedFirstGetsTheRangeOfItsSegments() {
        LivePowerPointCallbacksImpl callbacks = new LivePowerPointCallbacksImpl(_dir, 10, new DummyProcessMonitor());

        callbacks.provideFilePath(1);
        callbacks.provideUrl(new SegmentInfo(3, true, 1));
        callbacks.provideUrl(new SegmentInfo(4, true, 1));

        SlideInfo slide = callbacks.getSlidesInfo().get(1);
        // The expected 13 and 14 are each 10 above segment numbers 3 and 4, and 10 is the
        // constructor's second argument.
        assertEquals(Integer.valueOf(13), slide.getFirstDocOrdinalInSlide());
        assertEquals(Integer.valueOf(14), slide.getLastDocOrdinalInSlide());
    }
}
