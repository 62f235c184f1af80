/*
 * Writes a one-segment document whose target is "xxab" and places the cursor at target position 1.
 * It then searches upward for "ab", whose only match starts at index 2. The operator must report
 * the operation as not completed and leave the result's position null.
 */
package org.brarimex.editor.xliff.findreplace.impl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.IteratableProcessorConfig.Direction;
import org.brarimex.editor.xliff.services.findreplace.FindReplaceServiceConfig;
import org.brarimex.editor.xliff.services.findreplace.SegmentOperatorResult;
import org.brarimex.editor.xliff.standalone.SegmentCursorPosition;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Searching up finds only matches that start at or before the cursor.
 */
class FindOperatorTest {

    @TempDir
    Path _dir;

    @Test
    void searchingUpWithTheOnlyMatchAfterTheCursorFindsNothing() throws Exception {
        File file = _dir.resolve("doc.txlf").toFile();
        // In "xxab", the match "ab" starts at index 2, which is past the cursor.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<xliff version=\"1.2\" xmlns=\"urn:oasis:names:tc:xliff:document:1.2\">"
                + "<file original=\"doc.txt\" source-language=\"en-US\" target-language=\"de-DE\" datatype=\"plaintext\"><body>"
                + "<trans-unit id=\"1\"><source>One</source><target>xxab</target></trans-unit>"
                + "</body></file></xliff>";
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        XliffDocument document = new XliffDocument(file);
        DocumentSegmentHolder segment = new DocumentSegmentHolder(
                document.getParagraphByPosition(1).getSegmentsIterator().iterator().next(), 1, 0, "doc.txlf");
        // Only the direction is set on the config. The null constructor argument and all other
        // settings are left as they are.
        FindReplaceServiceConfig config = new FindReplaceServiceConfig(null);
        config.setDirection(Direction.UP);
        FindReplaceResultExtended result = new FindReplaceResultExtended();

        // The cursor is at offset 1 in the target, and the find parameter carries only the
        // pattern.
        SegmentOperatorResult operatorResult = FindOperator.getInstance().operate(segment,
                new SegmentCursorPosition(SegmentScopeType.TARGET, 1), config,
                new FindParameter(null, Pattern.compile("ab")), null, result);

        // No match at or before offset 1 means the operation does not complete, and no position is
        // recorded.
        assertFalse(operatorResult.isOperationCompleted());
        assertNull(result.getPosition());
    }
}
