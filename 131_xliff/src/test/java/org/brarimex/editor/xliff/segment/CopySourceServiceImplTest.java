/*
 * Tests the copy-source behaviour of CopySourceServiceImpl on one-segment XLIFF 1.2 files written
 * into a JUnit temporary directory. The segment helper writes and parses each file. Each test then
 * calls getTranslatableContent with a CopySourceServiceType and an EditorLayoutConfigurationItem
 * and compares the returned content string. One test turns on number conversions for the placeable
 * copy. The other injects a glossary stub built as a dynamic proxy to drive term replacement.
 */
package org.brarimex.editor.xliff.segment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceResult;
import org.brarimex.editor.preferences.services.items.EditorLayoutConfigurationItem;
import org.brarimex.editor.xliff.services.CopySourceServiceType;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.differences.Range;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.glossary.SegmentTermHit;
import org.brarimex.tm3.api.glossary.Term;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CopySourceServiceImplTest {

    @TempDir
    Path _dir;

    /**
     * Writes a minimal XLIFF 1.2 document with one trans-unit, en-US to de-DE, to doc.txlf and
     * returns the first segment of paragraph 1. Source and target are spliced into the XML
     * unescaped, so they must be well-formed markup. Each call overwrites the same file.
     */
    private XliffSegment segment(String source, String target) throws Exception {
        File file = _dir.resolve("doc.txlf").toFile();
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<xliff version=\"1.2\" xmlns=\"urn:oasis:names:tc:xliff:document:1.2\">"
                + "<file original=\"doc.txt\" source-language=\"en-US\" target-language=\"de-DE\" datatype=\"plaintext\"><body>"
                + "<trans-unit id=\"1\"><source>" + source + "</source><target>" + target + "</target></trans-unit>"
                + "</body></file></xliff>";
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return new XliffDocument(file).getParagraphByPosition(1).getSegmentsIterator().iterator().next();
    }

    @Test
    void placeableCopyKeepsTheNumbersOfTheExistingTarget() throws Exception {
        EditorLayoutConfigurationItem layout = new EditorLayoutConfigurationItem();
        layout.setCopySourceNumberConversions(true);

        // The first two arguments are null. With PLAC and number conversions on, the expected
        // result is the existing target text unchanged, not a copy of the source.
        String copied = new CopySourceServiceImpl().getTranslatableContent(null, null, CopySourceServiceType.PLAC,
                segment("Price 1000", "Preis 1000"), layout).getContent();

        assertEquals("Preis 1000", copied);
    }

    @Test
    void replacingWithATermOfTwoWordsKeepsTheRestOfTheSourceOnce() throws Exception {
        XliffSegment segment = segment("big red f(x) car", "");
        Term term = new Term("big red", Locale.get("en-US"), "gross rot", Locale.get("de-DE"));
        CopySourceServiceImpl service = new CopySourceServiceImpl();
        // The proxy answers every GlossaryService call with one hit. Range(0, 7) spans the 7
        // characters of "big red" from offset 0, and those map to the term "gross rot".
        service.setGlossaryService((GlossaryService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { GlossaryService.class }, (proxy, method, args) -> new GlossaryServiceResult<>(
                        Collections.singletonList(new SegmentTermHit(segment, new Range(0, 7), new Term[] { term })))));

        String copied = service.getTranslatableContent(null, null, CopySourceServiceType.TEXT_TERM_REPL, segment,
                new EditorLayoutConfigurationItem()).getContent();

        // Replacing those 7 characters leaves " f(x) car" from offset 7. It must follow the term
        // exactly once: "gross rot" + " f(x) car".
        assertEquals("gross rot f(x) car", copied);
    }
}
