/*
 * Checks pseudo-translation of one XLIFF 1.2 file that lies in a temp folder. The document reaches
 * the service as a Bilingment proxy that answers with the file's path and paragraph count. The
 * service rewrites the file on disk, so the test reads it back afterwards. One configuration
 * object is used twice: the call first fails without locales, then succeeds once source and target
 * are set.
 */
package org.brarimex.editor.project.analyzer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.project.analyzer.services.AnalyzerErrorReport;
import org.brarimex.editor.project.analyzer.services.AnalyzerServiceException;
import org.brarimex.editor.project.analyzer.services.PseudoTranslateConfiguration;
import org.brarimex.foundation.locale.Locale;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AnalyzerPseudoTranslateServiceImplTest {

    @TempDir
    Path _dir;

    /** The document as the service sees it: its path, its paragraph count, and dispose. */
    private static Bilingment document(File file, int paragraphs) {
        return (Bilingment) Proxy.newProxyInstance(Bilingment.class.getClassLoader(), new Class<?>[] { Bilingment.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getAbsoluteFilePath":
                        return file.getAbsolutePath();
                    case "getParagraphCount":
                        return paragraphs;
                    default:
                        // Methods returning boolean answer true and all others answer null; a
                        // method with another primitive return type would fail on that null.
                        return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    }
                });
    }

    /** Pseudo-translation fills the targets of the files in place; locales are required. */
    @Test
    void pseudoTranslationFillsTargetsInTheFile() throws Exception {
        // The file holds one trans-unit that has a source but no target, so any target in the
        // output was written by the service.
        File file = _dir.resolve("a.txt.txlf").toFile();
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<xliff version=\"1.2\" xmlns=\"urn:oasis:names:tc:xliff:document:1.2\">"
                + "<file original=\"a.txt\" source-language=\"en-US\" target-language=\"de-DE\" datatype=\"plaintext\">"
                + "<body><trans-unit id=\"1\"><source>Open the file</source></trans-unit></body></file></xliff>")
                        .getBytes(StandardCharsets.UTF_8));

        PseudoTranslateConfiguration configuration = new PseudoTranslateConfiguration();
        configuration.setDocuments(Collections.singletonList(document(file, 1)));
        AnalyzerPseudoTranslateServiceImpl service = new AnalyzerPseudoTranslateServiceImpl();
        // With documents set but neither locale set, the call must throw and must not touch the
        // file.
        assertThrows(AnalyzerServiceException.class, () -> service.pseudotranslate(configuration));

        configuration.setSource(Locale.get("en-US"));
        configuration.setTarget(Locale.get("de-DE"));
        // The same configuration is called again, now with both locales set.
        AnalyzerErrorReport report = service.pseudotranslate(configuration);

        assertFalse(report.errorExists());
        String written = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The file is read back from disk, because the targets are written into the file itself.
        assertTrue(written.contains("<target"), written);
        // The expected fragment is the bracketed pseudo-translated start of "Open the file".
        assertTrue(written.contains("[\u00d6p\u00e9~\u00f1"), written);
    }
}
