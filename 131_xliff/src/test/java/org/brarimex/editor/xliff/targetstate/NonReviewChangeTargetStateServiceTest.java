/*
 * Checks that marking a segment as finished, in a workflow without review, leaves a target whose
 * state is already final untouched. The segment is parsed from a temporary XLIFF file with
 * state="final" on its target. The service is subclassed only to supply an SLF4J logger through
 * getLog.
 */
package org.brarimex.editor.xliff.targetstate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.brarimex.editor.xliff.services.targetstate.ChangeTargetStateResult;
import org.brarimex.editor.xliff.services.targetstate.MarkTargetStatePhaseType;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * "Mark all as finished" on a workflow without review.
 */
class NonReviewChangeTargetStateServiceTest {

    @TempDir
    Path _dir;

    @Test
    void finishedMarkLeavesAFinalTargetAsItIs() throws Exception {
        File file = _dir.resolve("doc.txlf").toFile();
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<xliff version=\"1.2\" xmlns=\"urn:oasis:names:tc:xliff:document:1.2\">"
                + "<file original=\"doc.txt\" source-language=\"en-US\" target-language=\"de-DE\" datatype=\"plaintext\"><body>"
                + "<trans-unit id=\"1\"><source>One</source><target state=\"final\">Eins</target></trans-unit>"
                + "</body></file></xliff>";
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        XliffSegment segment = new XliffDocument(file).getParagraphByPosition(1).getSegmentsIterator().iterator()
                .next();
        // getLog is overridden so the service logs through a logger named after this test class.
        NonReviewChangeTargetStateService service = new NonReviewChangeTargetStateService() {
            @Override
            protected Logger getLog() {
                return LoggerFactory.getLogger(NonReviewChangeTargetStateServiceTest.class);
            }
        };

        ChangeTargetStateResult result = service.markTargetState(segment, MarkTargetStatePhaseType.FINISHED);

        // A null state in the result means no change was reported. The next assertion confirms
        // that the segment's target itself still reads FINAL.
        assertNull(result.getState());
        assertEquals(XliffTargetStateEnum.FINAL, segment.getTarget().getState());
    }
}
