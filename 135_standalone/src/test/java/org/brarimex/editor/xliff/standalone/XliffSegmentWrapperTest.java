/*
 * Tests XliffSegmentWrapper against an XLIFF 1.2 document written to a temporary folder. The
 * document's single trans-unit is split by seg mrk markers into three segments. Each test builds
 * the document again through segments(), so temporary attributes that one test sets never reach
 * another test. The tests cover the segments before and after a segment in its paragraph, the
 * source and target text with tags replaced by their content, and when the temporary-attribute
 * updates report a change.
 */
package org.brarimex.editor.xliff.standalone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XliffSegmentWrapperTest {

    /**
     * JUnit injects a fresh temporary folder for each test, and segments() writes doc.txlf into
     * it.
     */
    @TempDir
    Path _dir;

    /** The segments of one trans-unit split into three. */
    private List<XliffSegment> segments() throws Exception {
        File file = _dir.resolve("doc.txlf").toFile();
        // The second source mrk holds a ph whose content is the escaped text for a b tag, which
        // the tag test expects back decoded. The target mrks use the same mids 1 to 3, but their
        // mid 2 has no ph.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<xliff version=\"1.2\" xmlns=\"urn:oasis:names:tc:xliff:document:1.2\">"
                + "<file original=\"doc.txt\" source-language=\"en-US\" target-language=\"de-DE\" datatype=\"plaintext\">"
                + "<body><trans-unit id=\"1\"><source>One. Two &lt;b&gt;. Three.</source><seg-source>"
                + "<mrk mtype=\"seg\" mid=\"1\">One.</mrk> "
                + "<mrk mtype=\"seg\" mid=\"2\">Two <ph id=\"1\">&lt;b&gt;</ph>.</mrk> "
                + "<mrk mtype=\"seg\" mid=\"3\">Three.</mrk></seg-source>"
                + "<target><mrk mtype=\"seg\" mid=\"1\">Eins.</mrk> <mrk mtype=\"seg\" mid=\"2\">Zwei.</mrk> "
                + "<mrk mtype=\"seg\" mid=\"3\">Drei.</mrk></target></trans-unit></body></file></xliff>";
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        // The document holds a single trans-unit, so position 1 names it.
        XliffParagraph paragraph = new XliffDocument(file).getParagraphByPosition(1);
        List<XliffSegment> segments = new ArrayList<>();
        // Collected in iteration order, which the tests take to be mid order 1, 2, 3 when they
        // index and split the list.
        for (XliffSegment segment : paragraph.getSegmentsIterator()) {
            segments.add(segment);
        }
        return segments;
    }

    /**
     * Reduces segments to their ids, so the lists compare by value with assertEquals.
     */
    private static List<String> ids(List<XliffSegment> segments) {
        List<String> ids = new ArrayList<>();
        for (XliffSegment segment : segments) {
            ids.add(segment.getId());
        }
        return ids;
    }

    @Test
    void neighboursInTheParagraphAreSplitAroundTheSegment() throws Exception {
        List<XliffSegment> segments = segments();
        assertEquals(3, segments.size());
        XliffSegmentWrapper middle = new XliffSegmentWrapper(segments.get(1));

        // For the middle segment, subList(0, 1) holds only the first id and subList(2, 3) only the
        // third, so each neighbour list must contain exactly that one segment.
        assertEquals(ids(segments.subList(0, 1)), ids(middle.getSameParagraphPredecessors()));
        assertEquals(ids(segments.subList(2, 3)), ids(middle.getSameParagraphSuccessors()));
        // At the ends of the paragraph, the missing side is an empty list, not null.
        assertTrue(new XliffSegmentWrapper(segments.get(0)).getSameParagraphPredecessors().isEmpty());
        assertTrue(new XliffSegmentWrapper(segments.get(2)).getSameParagraphSuccessors().isEmpty());
    }

    @Test
    void tagsAreShownByTheirDecodedContent() throws Exception {
        XliffSegmentWrapper middle = new XliffSegmentWrapper(segments().get(1));

        // The ph content is read as the text of a b tag and stands in the tag's place: "Two " plus
        // the tag text plus ".". Target mid 2 has no tag, so its text comes back unchanged.
        assertEquals("Two <b>.", middle.getSourceTextWithTagValues());
        assertEquals("Zwei.", middle.getTargetTextWithTagValues());
    }

    @Test
    void tempAttributesChangeOnlyWhenTheirValueDoes() throws Exception {
        XliffSegmentWrapper wrapper = new XliffSegmentWrapper(segments().get(0));

        // A newly loaded segment has no dirty bit set, so the getter reads false.
        assertFalse(wrapper.getDirtyBitAttribute());
        wrapper.setDirtyBitAttribute(true);
        assertTrue(wrapper.getDirtyBitAttribute());

        // The first call stores "true" and reports a change. The second finds the same value
        // already stored and reports none, and the stored string is checked afterwards.
        assertTrue(wrapper.updateSegmentVerifiableTempAttr());
        assertFalse(wrapper.updateSegmentVerifiableTempAttr());
        assertEquals("true", wrapper.getSegment().getTempAttribute(XliffSegmentWrapper.TEMP_ATTRIBUTE_SEGMENT_VERIFIABLE));

        // no notes: nothing stored; no review: the rating is missing either way
        assertFalse(wrapper.updateNoteDatesTempAttr("noteDates"));
        assertTrue(wrapper.isRatingMissing(true));
        assertTrue(wrapper.isRatingMissing(false));
    }
}
