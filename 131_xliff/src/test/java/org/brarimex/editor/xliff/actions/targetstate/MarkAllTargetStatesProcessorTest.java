/*
 * Runs a target-state processor over a four-segment XLIFF document in two modes and checks both
 * what it reports per segment and what it collects. segments() writes the document to the JUnit
 * temp directory, parses it, and wraps the first segment of paragraphs 1 to 4 in holders.
 * updater() returns a dynamic proxy that appends every request to _updates and reports odd
 * ordinals as modified. Each test builds its own processor, feeds it every holder through
 * processSegment, and then inspects both the per-segment results and the iteration result object.
 * JUnit creates a new instance for each test method, so _updates starts empty in each test.
 */
package org.brarimex.editor.xliff.actions.targetstate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.brarimex.editor.xliff.iteration.SegmentProcessResult;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.editor.xliff.services.UpdateResult;
import org.brarimex.editor.xliff.services.targetstate.MarkTargetStatePhaseType;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * "Mark all as translated/signed off": first the empty, unfinished targets are collected for the
 * warning, then each segment is handed to the updater and only those it changed are reported.
 */
class MarkAllTargetStatesProcessorTest {

    /**
     * The states both tests pass as the finished list. Segment 2 has an empty target in state
     * "translated", and check mode leaves it out of the empty-target list, which matches its state
     * being in this list.
     */
    private static final List<XliffTargetStateEnum> FINISHED = Arrays.asList(XliffTargetStateEnum.TRANSLATED,
            XliffTargetStateEnum.SIGNED_OFF);

    @TempDir
    Path _dir;

    /**
     * Shared by the proxy and the assertions: check mode must leave it empty, and update mode must
     * fill it with one entry per segment.
     */
    private final List<DocumentUpdateParameter> _updates = new ArrayList<>();

    private List<DocumentSegmentHolder> segments() throws Exception {
        File file = _dir.resolve("doc.txlf").toFile();
        // Four cases: 1 has an empty target in state new, 2 has an empty target that is already
        // translated, 3 has a filled target in state new, and 4 has no target element at all. Only
        // 1 and 4 are both empty and unfinished.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<xliff version=\"1.2\" xmlns=\"urn:oasis:names:tc:xliff:document:1.2\">"
                + "<file original=\"doc.txt\" source-language=\"en-US\" target-language=\"de-DE\" datatype=\"plaintext\"><body>"
                + "<trans-unit id=\"1\"><source>One</source><target state=\"new\"></target></trans-unit>"
                + "<trans-unit id=\"2\"><source>Two</source><target state=\"translated\"></target></trans-unit>"
                + "<trans-unit id=\"3\"><source>Three</source><target state=\"new\">Drei</target></trans-unit>"
                + "<trans-unit id=\"4\"><source>Four</source></trans-unit>"
                + "</body></file></xliff>";
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        XliffDocument document = new XliffDocument(file);
        List<DocumentSegmentHolder> holders = new ArrayList<>();
        // The holders carry document ordinals 1 to 4, which the assertions read back through
        // getDocumentOrdinal. The second index runs 0 to 3.
        for (int i = 1; i <= 4; i++) {
            holders.add(new DocumentSegmentHolder(
                    document.getParagraphByPosition(i).getSegmentsIterator().iterator().next(), i, i - 1, "doc.txlf"));
        }
        return holders;
    }

    /** An updater that records each request and reports the segments with an odd ordinal as modified. */
    private SegmentUpdaterService updater() {
        return (SegmentUpdaterService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { SegmentUpdaterService.class }, (proxy, method, args) -> {
                    // Any other call on the updater throws, so a processor that used more of the
                    // interface would fail the test.
                    if (!method.getName().equals("updateDocumentSegment")) {
                        throw new UnsupportedOperationException(method.getName());
                    }
                    DocumentUpdateParameter parameter = (DocumentUpdateParameter) args[0];
                    _updates.add(parameter);
                    UpdateResult result = new UpdateResult();
                    // Parity decides the answer: ordinals 1 and 3 come back as modified, and 2 and
                    // 4 as unmodified.
                    result.setSegmentModified(parameter.getDocumentSegmentHolder().getDocumentOrdinal() % 2 == 1);
                    return result;
                });
    }

    @Test
    void checkModeCollectsEmptyTargetsNotYetInAFinishedStateAndChangesNothing() throws Exception {
        // true selects check mode, which only gathers segments and must not call the updater.
        MarkAllTargetStatesProcessor processor = new MarkAllTargetStatesProcessor(true,
                MarkTargetStatePhaseType.FINISHED, FINISHED, updater());
        EmptyTargetsIterationResult results = new EmptyTargetsIterationResult();

        for (DocumentSegmentHolder holder : segments()) {
            // The content map is empty and the third argument is null. The processor must cope
            // with both in either mode.
            SegmentProcessResult result = processor.processSegment(holder, Collections.emptyMap(), null, results);
            assertFalse(result.isSegmentChanged());
            assertFalse(result.isFinalEnd());
        }

        List<Integer> empty = new ArrayList<>();
        results.getSegmentsWithEmptyTarget().forEach(h -> empty.add(h.getDocumentOrdinal()));
        // The expected list is [1, 4]: ordinal 2 is skipped as finished, and ordinal 3 is skipped
        // because its target has text.
        assertEquals(Arrays.asList(1, 4), empty);
        assertTrue(_updates.isEmpty());
    }

    @Test
    void updateModeAsksTheUpdaterForThePhaseAndReportsOnlyModifiedSegments() throws Exception {
        MarkAllTargetStatesProcessor processor = new MarkAllTargetStatesProcessor(false,
                MarkTargetStatePhaseType.INITIAL, FINISHED, updater());
        UpdatedStatesIterationResult results = new UpdatedStatesIterationResult();

        List<Boolean> changed = new ArrayList<>();
        for (DocumentSegmentHolder holder : segments()) {
            changed.add(processor.processSegment(holder, Collections.emptyMap(), null, results).isSegmentChanged());
        }

        // The changed flags simply echo the proxy's parity answer, so the processor reports
        // exactly what the updater says.
        assertEquals(Arrays.asList(true, false, true, false), changed);
        // All four segments are sent, including the one already translated and the one with a
        // filled target. Filtering is left to the updater.
        assertEquals(4, _updates.size());
        _updates.forEach(p -> assertEquals(MarkTargetStatePhaseType.INITIAL, p.getMarkTargetStateForPhase()));
        List<Integer> updated = new ArrayList<>();
        results.getUpdatedSegments().forEach(h -> updated.add(h.getDocumentOrdinal()));
        // Only the segments the updater called modified, 1 and 3, are recorded in the result.
        assertEquals(Arrays.asList(1, 3), updated);
    }
}
