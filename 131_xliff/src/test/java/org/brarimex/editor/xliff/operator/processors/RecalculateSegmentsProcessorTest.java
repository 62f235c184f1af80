/*
 * Feeds one translated segment to the statistics processor through segmentStarted and then ends
 * the document with documentFinished, in that order. The statistics service is a proxy: it calls
 * every segment translated and returns a statistics object with one for every count. The test
 * checks the stored statistics for that document show one translated segment.
 */
package org.brarimex.editor.xliff.operator.processors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsService;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecalculateSegmentsProcessorTest {

    @TempDir
    Path _dir;

    @Test
    void translatedSegmentWithoutStoredWordCountCountsAsTranslated() throws Exception {
        File file = _dir.resolve("doc.txlf").toFile();
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<xliff version=\"1.2\" xmlns=\"urn:oasis:names:tc:xliff:document:1.2\">"
                + "<file original=\"doc.txt\" source-language=\"en-US\" target-language=\"de-DE\" datatype=\"plaintext\"><body>"
                + "<trans-unit id=\"1\"><source>One</source><target state=\"translated\">Eins</target></trans-unit>"
                + "</body></file></xliff>").getBytes(StandardCharsets.UTF_8));
        // Judges every segment translated and counts one translated word for it.
        TranslationStatisticsService service = (TranslationStatisticsService) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { TranslationStatisticsService.class },
                (proxy, method, args) -> method.getName().equals("isSegmentTranslated") ? Boolean.TRUE
                        : new TranslationStatistics.TranslationStatisticsBuilder().totalWordsCount(1)
                                .translatedWordsCount(1).totalSegmentsCount(1).translatedSegmentsCount(1).build());
        // Every call on this document proxy returns Integer 1.
        Bilingment document = (Bilingment) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { Bilingment.class }, (proxy, method, args) -> 1);
        // The service comes through a supplier. The other three constructor arguments are null.
        RecalculateSegmentsProcessor processor = new RecalculateSegmentsProcessor(() -> service, null, null, null);

        processor.segmentStarted(new XliffDocument(file).getParagraphByPosition(1).getSegmentsIterator().iterator()
                .next(), 1);
        processor.documentFinished(document);

        // The statistics map is keyed by the document object passed to documentFinished.
        assertEquals(1, processor.getDocumentStatistics().get(document).getTranslatedSegmentsCount());
    }
}
