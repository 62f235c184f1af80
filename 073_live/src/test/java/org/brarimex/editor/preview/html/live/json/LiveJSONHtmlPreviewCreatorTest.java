/*
 * Builds the creator's URL callback with a proxy monitor that adds up the units passed to
 * doneUnits and reports aborted from a flag. With an offset of 100, segment 3 flagged true gives
 * docOrdinal=103, segment 4 flagged false gets no URL, and the two calls report two units in
 * total. Once the flag is set, the next call throws HtmlPreviewAbortException.
 */
package org.brarimex.editor.preview.html.live.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.filters3.json.htmlpreview.HtmlPreviewAbortException;
import org.brarimex.filters3.json.htmlpreview.SegmentUrlProviderCallback;
import org.brarimex.filters3.msoffice.word.SegmentInfo;
import org.junit.jupiter.api.Test;

/**
 * Each segment of the preview links to its document ordinal, shifted by the offset of the part
 * previewed.
 */
class LiveJSONHtmlPreviewCreatorTest {

    private final AtomicInteger _done = new AtomicInteger();

    private final AtomicBoolean _aborted = new AtomicBoolean();

    private final ProcessMonitor _monitor = (ProcessMonitor) Proxy.newProxyInstance(
            ProcessMonitor.class.getClassLoader(), new Class<?>[] { ProcessMonitor.class }, (proxy, method, args) -> {
                switch (method.getName()) {
                case "doneUnits":
                    _done.addAndGet((Integer) args[0]);
                    // true answers doneUnits; any method other than isAborted gets null, which
                    // only works for methods with an object or void return type.
                    return true;
                case "isAborted":
                    return _aborted.get();
                default:
                    return null;
                }
            });

    @Test
    void segmentUrlsCarryTheOffsetOrdinalAndCountProgress() {
        SegmentUrlProviderCallback callback = new LiveJSONHtmlPreviewCreator().prepareUrlProviderCallback(_monitor, 100);

        assertEquals("docOrdinal=103", callback.provideUrl(new SegmentInfo(3, true)));
        assertNull(callback.provideUrl(new SegmentInfo(4, false)));
        assertEquals(2, _done.get());

        _aborted.set(true);
        assertThrows(HtmlPreviewAbortException.class, () -> callback.provideUrl(new SegmentInfo(5, true)));
    }
}
