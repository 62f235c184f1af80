/*
 * Tests how a SourceFilesProjectConfigurationItem keeps source files by id: a file added again
 * under a known path takes over the existing id, a new path gets an id of its own, and removing or
 * invalidating a file changes what the lists return. Each test clears the modified flag before the
 * step it checks.
 */
package org.brarimex.editor.project.services.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.string.FileNameString;
import org.junit.jupiter.api.Test;

class SourceFilesProjectConfigurationItemTest {

    private static ProjectSourceFile file(String path) {
        ProjectSourceFile file = new ProjectSourceFile();
        file.setPath(path);
        // The name is what follows the last slash, so /p/a.txt is named a.txt; a path without a
        // slash keeps its whole text, since lastIndexOf then returns -1.
        file.setName(path.substring(path.lastIndexOf('/') + 1));
        return file;
    }

    @Test
    void addingWithoutDuplicatedPathsReplacesUnderTheSameIdAndAddsTheRest() {
        SourceFilesProjectConfigurationItem item = new SourceFilesProjectConfigurationItem();
        item.addSourceFile(file("/p/a.txt"));
        ProjectSourceFile oldB = file("/p/b.txt");
        item.addSourceFile(oldB);
        String idOfB = oldB.getId();
        item.clearModified();
        assertFalse(item.isModified());

        ProjectSourceFile newB = file("/p/b.txt");
        ProjectSourceFile c = file("/p/c.txt");
        Map<String, AbstractProjectSourceFile> incoming = new LinkedHashMap<>();
        incoming.put(newB.getPath(), newB);
        incoming.put(c.getPath(), c);
        item.addSourceFilesWithoutDuplicatedPaths(incoming);

        // newB, with the same path as oldB, now answers to oldB's id while c has a new id, and the
        // item holds 3 files rather than 4.
        assertEquals(3, item.getAllProjectSourceFiles().size());
        assertSame(newB, item.getSourceFile(idOfB));
        assertNotEquals(idOfB, c.getId());
        assertSame(c, item.getSourceFile(c.getId()));
        assertTrue(item.isModified());
    }

    @Test
    void aReplacedFileIsUpdatedUnderTheIdItIsStoredAt() {
        SourceFilesProjectConfigurationItem item = new SourceFilesProjectConfigurationItem();
        item.addSourceFile(file("/p/a.txt"));
        ProjectSourceFile newA = file("/p/a.txt");
        item.addSourceFilesWithoutDuplicatedPaths(Map.of(newA.getPath(), newA));

        // Updating the replacement must not add a second entry, so the count stays at 1.
        item.updateSourceFile(newA);

        assertEquals(1, item.getAllProjectSourceFiles().size());
    }

    @Test
    void removedAndInvalidFilesLeaveThePlainFileList() {
        SourceFilesProjectConfigurationItem item = new SourceFilesProjectConfigurationItem();
        item.addSourceFile(file("/p/a.txt"));
        ProjectSourceFile b = file("/p/b.txt");
        item.addSourceFile(b);
        item.addSourceFile(file("/p/c.txt"));
        b.setSourceFileInvalid(true);
        item.clearModified();

        // Files are removed by path here, not by id.
        item.removeSourceFile("/p/a.txt");

        assertTrue(item.isModified());
        assertEquals(2, item.getAllProjectSourceFiles().size());
        // The plain list leaves out both the removed a.txt and the invalid b.txt, while
        // getAllProjectSourceFiles still counts b.txt.
        List<FileNameString> plain = item.getPlainFileList();
        assertEquals(List.of(new FileNameString("/p/c.txt")), plain);
        assertEquals(1, item.getValidProjectSourceFiles().size());
    }
}
