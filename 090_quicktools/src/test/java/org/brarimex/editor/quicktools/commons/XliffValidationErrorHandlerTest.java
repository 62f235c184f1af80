/*
 * Writes a set of XLIFF files and non-files to a temporary folder and passes all their paths to
 * validateXliffFiles at once. The check expects one error for each broken .txlf file, in input
 * order, matched in extension case-insensitively, and none for a valid file, an .xlf file, a
 * missing path or a folder.
 */
package org.brarimex.editor.quicktools.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XliffValidationErrorHandlerTest {

    @TempDir
    Path _dir;

    private String write(String name, String content) throws IOException {
        Path file = _dir.resolve(name);
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
        return file.toString();
    }

    /**
     * Builds a minimal XLIFF 1.2 document whose single file element carries the given language
     * attributes and an empty body.
     */
    private static String xliff(String languages) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<xliff version=\"1.2\" xmlns=\"urn:oasis:names:tc:xliff:document:1.2\">\n"
                + "<file original=\"a.txt\" datatype=\"plaintext\" " + languages + "><body/></file>\n</xliff>\n";
    }

    @Test
    void reportsOneErrorPerBrokenTxlfAndSkipsTheRest() throws IOException {
        String ok = write("ok.txlf", xliff("source-language=\"en-US\" target-language=\"de-DE\""));
        String noSource = write("nosource.txlf", xliff("target-language=\"de-DE\""));
        // The upper-case ".TXLF" ending is still validated, as the second error shows.
        String noTarget = write("notarget.TXLF", xliff("source-language=\"en-US\""));
        String unreadable = write("broken.txlf", "not xml");
        // This .xlf file has no languages at all, yet it yields no error.
        String otherType = write("other.xlf", xliff(""));
        // A path that is never written; it and the folder passed below produce no error.
        String missing = _dir.resolve("missing.txlf").toString();

        List<XliffValidationError> errors = new XliffValidationErrorHandler()
                .validateXliffFiles(Arrays.asList(ok, noSource, noTarget, unreadable, otherType, missing,
                        _dir.toString()));

        // Three errors: missing source, missing target, and unreadable content for "broken.txlf".
        assertEquals(3, errors.size());
        assertEquals(XliffValidationErrorHandler.NO_SOURCE_LANGUAGE_VIEWABLE, errors.get(0).getError());
        assertEquals("nosource.txlf", errors.get(0).getFileName());
        assertEquals(XliffValidationErrorHandler.NO_TARGET_LANGUAGE_VIEWABLE, errors.get(1).getError());
        assertEquals(XliffValidationErrorHandler.NO_LANGUAGES_FILE_CONTENT_VIEWABLE, errors.get(2).getError());
    }
}
