/*
 * Tests merging, wrapping and unwrapping of XLIFF documents through the bilingment operator. Each
 * case writes small XLIFF 1.2 files into a temporary directory, each with one trans-unit and
 * source en-US; only the target language and the header's phases vary. Documents with different
 * target languages are refused with one error naming fr-FR. Wrapping takes the current phase from
 * the last phase the header lists.
 */
package org.brarimex.editor.bilingment.services.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.bilingment.model.BilingmentPhase;
import org.brarimex.editor.bilingment.services.DocumentMergingResult;
import org.brarimex.editor.bilingment.services.MergedDocumentProperties;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BilingmentOperatorImplTest {

    @TempDir
    Path _dir;

    private final BilingmentOperatorImpl _operator = new BilingmentOperatorImpl();

    /**
     * Writes a one-unit XLIFF file with the given target language and raw header content, then
     * opens it; the name serves as the file name and, with .txt added, as the original attribute.
     */
    private XliffDocument xliff(String name, String target, String phases) throws IOException {
        File file = _dir.resolve(name).toFile();
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<xliff version=\"1.2\" xmlns=\"urn:oasis:names:tc:xliff:document:1.2\">"
                + "<file original=\"" + name + ".txt\" source-language=\"en-US\" target-language=\"" + target
                + "\" datatype=\"plaintext\"><header>" + phases + "</header><body>"
                + "<trans-unit id=\"1\"><source>Hello</source><target>Hallo</target></trans-unit>"
                + "</body></file></xliff>";
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return new XliffDocument(file);
    }

    @Test
    void documentsWithDifferentTargetLanguagesAreNotMerged() throws IOException {
        // Only the merged file name is set; the other properties keep their defaults.
        MergedDocumentProperties properties = new MergedDocumentProperties();
        properties.setFilename("merged");

        DocumentMergingResult result = _operator.mergeDocuments(
                Arrays.asList(xliff("a.txlf", "de-DE", ""), xliff("b.txlf", "fr-FR", "")), properties);

        // The merge is refused through the result rather than by throwing, and the one error's
        // text names the differing target language.
        assertFalse(result.isMerged());
        assertEquals(1, result.getErrors().size());
        assertTrue(result.getErrors().get(0).toString().contains("fr-FR"), result.getErrors().toString());
    }

    @Test
    void documentsWithTheSameLanguagesAreMergedIntoOneDocument() throws IOException {
        MergedDocumentProperties properties = new MergedDocumentProperties();
        properties.setFilename("merged");

        DocumentMergingResult result = _operator.mergeDocuments(
                Arrays.asList(xliff("a.txlf", "de-DE", ""), xliff("b.txlf", "de-DE", "")), properties);

        // A successful merge has no errors, and its document is made of subdocuments and shows the
        // file name set in the properties.
        assertTrue(result.isMerged());
        assertTrue(result.getErrors().isEmpty());
        Bilingment merged = result.getMergedDocument();
        assertTrue(merged.containsSubdocuments());
        assertEquals("merged", merged.getDisplayFilename());
    }

    @Test
    void wrappedDocumentIsInTheLastPhaseOfItsHeader() throws IOException {
        // Two phases in one phase group, translation and then review1, each with its own process
        // name.
        XliffDocument document = xliff("p.txlf", "de-DE", "<phase-group>"
                + "<phase phase-name=\"translation\" process-name=\"Translation\"/>"
                + "<phase phase-name=\"review1\" process-name=\"Review\"/></phase-group>");

        Bilingment bilingment = _operator.wrapDocument(document);

        // Every call here passes -1 as the index; with it, both header phases are listed and the
        // current phase is the last one, review1, with process Review.
        assertEquals(2, bilingment.getPhases(-1).size());
        assertEquals("review1", bilingment.getCurrentPhase(-1).getName());
        assertEquals("Review", bilingment.getCurrentPhase(-1).getProcess());
        // Unwrapping with the XLIFF class returns the very document that was wrapped.
        assertSame(document, _operator.unwrapDocument(bilingment, XliffDocument.class));
        // A header with no phases gives the shared NULL_PHASE constant as the current phase,
        // checked by identity.
        assertSame(BilingmentPhase.NULL_PHASE, _operator.wrapDocument(xliff("n.txlf", "de-DE", "")).getCurrentPhase(-1));
    }

    @Test
    void onlyXliffDocumentsAreAccepted() {
        // A plain string is not accepted for wrapping and throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> _operator.wrapDocument("plain text"));
        // An empty document list with the empty properties constant also throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> _operator.mergeDocuments(Collections.emptyList(), MergedDocumentProperties.EMTPY_PROPERTIES));
    }
}
