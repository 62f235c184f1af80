/*
 * Checks that exporting reference files gives each file its own archive path, even when two files
 * share a name in different folders.
 */
package org.brarimex.editor.project.exportimport.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;
import java.util.stream.Collectors;

import org.brarimex.editor.project.services.configuration.ProjectReferenceFile;
import org.brarimex.editor.project.services.configuration.ReferenceFilesProjectConfigurationItem;
import org.junit.jupiter.api.Test;

class ReferenceFileExchangerTest {

    @Test
    void twoFilesOfTheSameNameGetTwoArchivePaths() {
        ReferenceFilesProjectConfigurationItem item = new ReferenceFilesProjectConfigurationItem();
        // Both files are named "notes.txt" but sit in different folders, so naming by file name
        // alone would collide.
        item.addReferenceFile(new ProjectReferenceFile("/one/notes.txt"));
        item.addReferenceFile(new ProjectReferenceFile("/two/notes.txt"));

        Set<String> archivePaths = ReferenceFileExchanger.createExchangeableItem(item).getFileList().stream()
                .map(description -> description.getStorable().getArchivePath()).collect(Collectors.toSet());

        // The set collapses equal paths, so a size of 2 means the paths differ.
        assertEquals(2, archivePaths.size());
    }
}
