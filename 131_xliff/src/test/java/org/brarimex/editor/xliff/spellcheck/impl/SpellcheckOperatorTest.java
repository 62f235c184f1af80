/*
 * Runs SpellcheckOperator once over a segment held with index ordinal 2 and checks that the next
 * search position in the result carries that ordinal. The segment comes from a one-unit XLIFF file
 * in a temporary directory. Segment updates go to a proxy stub, and reloading of segment hits is
 * turned off in the parameter.
 */
package org.brarimex.editor.xliff.spellcheck.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.UpdateResult;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckContinuousResult;
import org.brarimex.editor.xliff.standalone.SegmentCursorPosition;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The next search position carries the segment's index ordinal, as every other cursor position does.
 */
class SpellcheckOperatorTest {

    @TempDir
    Path _dir;

    @Test
    void nextSearchPositionUsesTheIndexOrdinal() throws Exception {
        File file = _dir.resolve("doc.txlf").toFile();
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<xliff version=\"1.2\" xmlns=\"urn:oasis:names:tc:xliff:document:1.2\">"
                + "<file original=\"doc.txt\" source-language=\"en-US\" target-language=\"de-DE\" datatype=\"plaintext\"><body>"
                + "<trans-unit id=\"1\"><source>One</source><target>Eins</target></trans-unit>"
                + "</body></file></xliff>";
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        XliffDocument document = new XliffDocument(file);
        // The assertion expects 2, the third constructor argument, as the index ordinal. 5 is the
        // other number this holder carries and must not show up there.
        DocumentSegmentHolder segment = new DocumentSegmentHolder(
                document.getParagraphByPosition(1).getSegmentsIterator().iterator().next(), 5, 2, "doc.txlf");
        // The stub returns a fresh UpdateResult for updateDocumentSegment and null for every other
        // method called on it.
        SegmentUpdaterService updater = (SegmentUpdaterService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { SegmentUpdaterService.class },
                (proxy, method, args) -> method.getName().equals("updateDocumentSegment") ? new UpdateResult() : null);
        SpellcheckOperatorParameter parameter = new SpellcheckOperatorParameter(updater);
        parameter.setReloadSegmentHits(false);
        SpellcheckContinuousResult result = new SpellcheckContinuousResult();

        // Starts at offset 0 of the target scope with null for the other two inputs. The result
        // object is filled in place and read afterwards.
        SpellcheckOperator.getInstance().operate(segment, new SegmentCursorPosition(SegmentScopeType.TARGET, 0), null,
                parameter, null, result);

        assertEquals(2, result.getNextSearchPosition().getIndexOrdinal());
    }
}
