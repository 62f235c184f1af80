/*
 * Builds the target "helo wor<x id="1"/>dl now" in a temporary XLIFF file, applies two spelling
 * replacements through Replacer and compares the resulting content string.
 */
package org.brarimex.editor.xliff.spellcheck.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.brarimex.editor.xliff.services.spellcheck.SpellcheckReplacement;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A replacement that starts mid-part and runs into the next text part cuts the covered text there.
 */
class ReplacerTest {

    @TempDir
    Path _dir;

    @Test
    void secondHitInPartSpanningIntoNextPartCutsItsTextThere() throws Exception {
        File file = _dir.resolve("doc.txlf").toFile();
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<xliff version=\"1.2\" xmlns=\"urn:oasis:names:tc:xliff:document:1.2\">"
                + "<file original=\"doc.txt\" source-language=\"en-US\" target-language=\"de-DE\" datatype=\"plaintext\"><body>"
                + "<trans-unit id=\"1\"><source>One</source><target>helo wor<x id=\"1\"/>dl now</target></trans-unit>"
                + "</body></file></xliff>";
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        XliffSegment segment = new XliffDocument(file).getParagraphByPosition(1).getSegmentsIterator().iterator().next();

        // Offsets count text only, not the inline tag. (0, 4) covers "helo". (5, 5) starts at
        // "wor", runs past the tag and covers "dl", ending at offset 10. The second replacement is
        // therefore written into the first text part, and "dl" is removed from the part after the
        // tag, leaving "hello world<x id="1"/> now".
        String replaced = new Replacer().createReplacedTranslatableContent(segment, Arrays.asList(
                new SpellcheckReplacement("hello", 0, 4), new SpellcheckReplacement("world", 5, 5))).getContent();

        assertEquals("hello world<x id=\"1\"/> now", replaced);
    }
}
