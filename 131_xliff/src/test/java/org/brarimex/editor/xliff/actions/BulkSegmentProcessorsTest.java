/*
 * Writes a two-unit XLIFF file to disk, wraps the first segment of each unit in a holder, and runs
 * the bulk processors against a proxy updater that records every update parameter and reports a
 * settable modified flag. The shared list and flag link the proxy to the assertions, so each test
 * changes the flag before the calls it should affect. The first unit has a translated target and
 * the second has none, which is what makes the clear test skip one of them.
 */
package org.brarimex.editor.xliff.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
import org.brarimex.editor.xliff.services.TargetStateQualifier;
import org.brarimex.editor.xliff.services.UpdateResult;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * "Clear all targets" and "lock all segments": what each asks the segment updater for every
 * segment, and that a segment counts as changed only when the updater changed it.
 */
class BulkSegmentProcessorsTest {

    /**
     * JUnit injects a fresh temporary directory for each test, so every run writes its own
     * doc.txlf.
     */
    @TempDir
    Path _dir;

    /**
     * Filled by the proxy in call order, so index 0 is the first update the processor sent.
     */
    private final List<DocumentUpdateParameter> _updates = new ArrayList<>();

    /**
     * Returned as segmentModified by every update that follows. It starts true, and the tests
     * switch it off to show that the changed result follows the updater.
     */
    private boolean _modified = true;

    private List<DocumentSegmentHolder> segments() throws Exception {
        File file = _dir.resolve("doc.txlf").toFile();
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<xliff version=\"1.2\" xmlns=\"urn:oasis:names:tc:xliff:document:1.2\">"
                + "<file original=\"doc.txt\" source-language=\"en-US\" target-language=\"de-DE\" datatype=\"plaintext\"><body>"
                + "<trans-unit id=\"1\"><source>One</source><target state=\"translated\">Eins</target></trans-unit>"
                + "<trans-unit id=\"2\"><source>Two</source></trans-unit>"
                + "</body></file></xliff>";
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        XliffDocument document = new XliffDocument(file);
        List<DocumentSegmentHolder> holders = new ArrayList<>();
        // Takes the first segment of paragraphs 1 and 2 and pairs each with i and i - 1, e.g. 1
        // and 0 for the first unit.
        for (int i = 1; i <= 2; i++) {
            holders.add(new DocumentSegmentHolder(
                    document.getParagraphByPosition(i).getSegmentsIterator().iterator().next(), i, i - 1, "doc.txlf"));
        }
        return holders;
    }

    /** Records each update; the empty target content it hands out is a fixed marker. */
    private SegmentUpdaterService updater(Object emptyContent) {
        return (SegmentUpdaterService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { SegmentUpdaterService.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "provideEmptyTargetContent":
                        return emptyContent;
                    case "updateDocumentSegment":
                        _updates.add((DocumentUpdateParameter) args[0]);
                        UpdateResult result = new UpdateResult();
                        result.setSegmentModified(_modified);
                        return result;
                    default:
                        // Any other updater method fails the test at once, so a processor calling
                        // something unexpected is caught.
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    @Test
    void clearAllTargetsEmptiesOnlyExistingTargetsWithoutCommitOrCheck() throws Exception {
        // The null empty content is enough here, because the assertions check status, score,
        // qualifier and flags, not the content handed out.
        ClearAllTargetsProcessor processor = new ClearAllTargetsProcessor(updater(null));
        List<DocumentSegmentHolder> holders = segments();

        assertTrue(processor.processSegment(holders.get(0), Collections.emptyMap(), null, null).isSegmentChanged());
        // The second unit has no target, so clearing records no update for it; the count of 1
        // below confirms this.
        processor.processSegment(holders.get(1), Collections.emptyMap(), null, null);

        assertEquals(1, _updates.size());
        DocumentUpdateParameter update = _updates.get(0);
        assertSame(holders.get(0), update.getDocumentSegmentHolder());
        assertEquals(XliffSegmentEditStatus.MODIFIED, update.getEditStatus());
        // A score of -1 and qualifier NONE are what a clear requests along with the MODIFIED
        // status.
        assertEquals(Integer.valueOf(-1), update.getScore());
        assertEquals(TargetStateQualifier.NONE, update.getTargetStateQualifier());
        assertFalse(update.isCommitRequest());
        assertFalse(update.isTranscheckRequest());

        // With the updater now reporting no change, the same processor must report the segment
        // unchanged.
        _modified = false;
        assertFalse(processor.processSegment(holders.get(0), Collections.emptyMap(), null, null).isSegmentChanged());
    }

    @Test
    void lockAllSegmentsHandsTheChosenLockValueToEverySegment() throws Exception {
        List<DocumentSegmentHolder> holders = segments();

        // Locking touches both units whatever their targets, so this loop records two updates.
        LockAllSegmentsProcessor lock = new LockAllSegmentsProcessor(updater(null), true);
        for (DocumentSegmentHolder holder : holders) {
            assertTrue(lock.processSegment(holder, Collections.emptyMap(), null, null).isSegmentChanged());
        }
        // Switched off before the unlock call, so its result must come back unchanged.
        _modified = false;
        LockAllSegmentsProcessor unlock = new LockAllSegmentsProcessor(updater(null), false);
        assertFalse(unlock.processSegment(holders.get(0), Collections.emptyMap(), null, null).isSegmentChanged());

        // Three updates in all: two locks, then one unlock of the first holder, whose entry
        // carries FALSE.
        assertEquals(3, _updates.size());
        assertEquals(Boolean.TRUE, _updates.get(0).getLockedSegment());
        assertEquals(Boolean.TRUE, _updates.get(1).getLockedSegment());
        assertEquals(Boolean.FALSE, _updates.get(2).getLockedSegment());
    }
}
