/*
 * Drives createHtmlDocument against a real temporary folder. An existing report of the same name
 * is replaced by an empty file at the same path, while an empty name, a null folder, a folder that
 * does not exist or a path that is a plain file each raise PreviewException.
 */
package org.brarimex.editor.preview.desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.brarimex.editor.preview.services.PreviewException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A report is written to an empty "name.html" in an existing folder.
 */
class DesktopHtmlPreviewServiceTest {

    private final DesktopHtmlPreviewService _service = new DesktopHtmlPreviewService();

    @Test
    void reportFileIsRecreatedEmptyInTheFolder(@TempDir Path dir) throws IOException {
        Path old = dir.resolve("summary.html");
        Files.writeString(old, "old report");

        File report = _service.createHtmlDocument(dir.toString(), "summary");

        assertEquals(old.toFile().getAbsoluteFile(), report.getAbsoluteFile());
        assertTrue(report.exists());
        assertEquals(0, report.length());
    }

    @Test
    void badNameOrFolderIsRefused(@TempDir Path dir) throws IOException {
        // The plain file is the folder's only entry, so the final count of one shows that none of
        // the refused calls left a file behind.
        Path file = Files.createFile(dir.resolve("plain.txt"));

        assertThrows(PreviewException.class, () -> _service.createHtmlDocument(dir.toString(), ""));
        assertThrows(PreviewException.class, () -> _service.createHtmlDocument(null, "r"));
        assertThrows(PreviewException.class, () -> _service.createHtmlDocument(dir.resolve("none").toString(), "r"));
        assertThrows(PreviewException.class, () -> _service.createHtmlDocument(file.toString(), "r"));
        assertEquals(1, dir.toFile().list().length);
    }
}
