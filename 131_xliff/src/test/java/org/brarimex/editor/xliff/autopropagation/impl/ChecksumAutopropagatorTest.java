/*
 * Loads five segments into a checksum-based auto-propagator and checks which ordinals it returns
 * for each source text. load() parses a temp document and registers segment i under ordinal i
 * through segmentStarted, so it must run before source() is used. getMatches with an ordinal
 * leaves that ordinal out, while -1 leaves nothing out. split, merge and update change only the
 * propagator's registry, not the parsed document, so source(n) keeps returning the original text.
 * Match arrays are sorted before comparison because the tests do not rely on their order.
 */
package org.brarimex.editor.xliff.autopropagation.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Auto-propagation finds the other segments with the same source, and keeps their ordinals right
 * when a segment is split, merged or edited.
 */
class ChecksumAutopropagatorTest {

    @TempDir
    Path _dir;

    /**
     * Set by load() and read by source(). It is null until load() runs.
     */
    private XliffDocument _document;

    /** Segments 0..4: "Hello world", "Hello", "world", "Hello", "Bye". */
    private ChecksumAutopropagator load() throws Exception {
        // "Hello" appears at 1 and 3, and is also the first half of the text at 0. "Bye" is
        // unique.
        String[] sources = { "Hello world", "Hello", "world", "Hello", "Bye" };
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<xliff version=\"1.2\" xmlns=\"urn:oasis:names:tc:xliff:document:1.2\">"
                + "<file original=\"doc.txt\" source-language=\"en-US\" target-language=\"de-DE\" datatype=\"plaintext\"><body>");
        for (int i = 0; i < sources.length; i++) {
            xml.append("<trans-unit id=\"").append(i + 1).append("\"><source>").append(sources[i])
                    .append("</source></trans-unit>");
        }
        xml.append("</body></file></xliff>");
        File file = _dir.resolve("doc.txlf").toFile();
        Files.write(file.toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
        _document = new XliffDocument(file);
        // Built with a null argument. Only the registrations made below feed it.
        ChecksumAutopropagator autopropagator = new ChecksumAutopropagator(null);
        for (int i = 0; i < sources.length; i++) {
            autopropagator.segmentStarted(_document.getSegment(i), i);
        }
        return autopropagator;
    }

    private XliffSource source(int ordinal) {
        return _document.getSegment(ordinal).getSource();
    }

    /**
     * Sorts a clone so the array returned by getMatches is left untouched.
     */
    private static int[] sorted(int[] values) {
        int[] copy = values.clone();
        Arrays.sort(copy);
        return copy;
    }

    @Test
    void duplicatesAreFoundExceptTheAskingSegment() throws Exception {
        ChecksumAutopropagator autopropagator = load();
        // The asking ordinal 1 is dropped, leaving [3]. With -1, both 1 and 3 come back.
        assertArrayEquals(new int[] { 3 }, autopropagator.getMatches(source(1), 1));
        assertArrayEquals(new int[] { 1, 3 }, sorted(autopropagator.getMatches(source(1), -1)));
        assertTrue(autopropagator.isDuplicate(source(3)));
        // "Bye" occurs once, so it is not a duplicate.
        assertFalse(autopropagator.isDuplicate(source(4)));
    }

    @Test
    void splitAndMergeShiftTheFollowingOrdinals() throws Exception {
        ChecksumAutopropagator autopropagator = load();
        // "Hello world" at 0 becomes "Hello" at 0 and "world" at 1; the rest move down by one.
        assertTrue(autopropagator.split(source(0), 0, source(1), source(2)));
        // After the split, "Hello" sits at the new 0 and at the shifted 2 and 4 (formerly 1 and
        // 3), giving {0, 2, 4}.
        assertArrayEquals(new int[] { 0, 2, 4 }, sorted(autopropagator.getMatches(source(1), -1)));
        assertArrayEquals(new int[] { 1, 3 }, sorted(autopropagator.getMatches(source(2), -1)));
        // "Bye" moves from 4 to 5.
        assertArrayEquals(new int[] { 5 }, autopropagator.getMatches(source(4), -1));

        // Merging them back restores the first layout.
        assertTrue(autopropagator.merge(source(1), source(2), source(0), 0));
        assertArrayEquals(new int[] { 1, 3 }, sorted(autopropagator.getMatches(source(1), -1)));
        // "world" returns to its original ordinal 2, since the merge shifts every later ordinal
        // back up by one.
        assertArrayEquals(new int[] { 2 }, autopropagator.getMatches(source(2), -1));
        assertArrayEquals(new int[] { 4 }, autopropagator.getMatches(source(4), -1));
    }

    @Test
    void anEditMovesTheSegmentToItsNewSource() throws Exception {
        ChecksumAutopropagator autopropagator = load();
        // Ordinal 4 is re-registered from "Bye" to "Hello", so "Hello" now matches {1, 3, 4}.
        assertTrue(autopropagator.update(source(4), source(1), 4));
        assertArrayEquals(new int[] { 1, 3, 4 }, sorted(autopropagator.getMatches(source(1), -1)));
        // The old source is no longer registered at that ordinal.
        assertFalse(autopropagator.update(source(4), source(2), 4));
    }
}
