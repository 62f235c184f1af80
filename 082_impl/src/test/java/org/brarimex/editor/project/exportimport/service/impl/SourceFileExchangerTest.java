/*
 * Checks importing one exchanged source file whose archive path uses a backslash separator. The
 * item is populated with extraction into the temp folder. The test checks both the extraction map
 * and the resulting source file list.
 */
package org.brarimex.editor.project.exportimport.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.project.services.configuration.SourceFilesProjectConfigurationItem;
import org.brarimex.foundation3.exchangeproject.items.LocationType;
import org.brarimex.foundation3.exchangeproject.items.SourceFileDescription;
import org.brarimex.foundation3.exchangeproject.items.SourceFilesExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.StorableFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SourceFileExchangerTest {

    @TempDir
    File _dir;

    @Test
    void anEntryWrittenWithABackslashIsImportedByItsName() {
        SourceFilesExchangeableItem exchanged = new SourceFilesExchangeableItem();
        // The archive path is written as source, a backslash, then notes.txt.
        exchanged.setFileList(List.of(new SourceFileDescription("0", LocationType.LOCAL, true,
                new StorableFile(new File("notes.txt"), "source\\notes.txt"))));
        SourceFilesProjectConfigurationItem item = new SourceFilesProjectConfigurationItem();
        Map<String, File> extractionMap = new HashMap<>();

        // Files are extracted under _dir; the last argument is null.
        SourceFileExchanger.populateConfigurationItem(exchanged, item, _dir.getPath(), extractionMap, null);

        // The map key stays the archive path as written, while the target file takes only the last
        // name, "notes.txt", directly under _dir.
        assertEquals(new File(_dir, "notes.txt"), extractionMap.get("source\\notes.txt"));
        assertEquals(1, item.getAllProjectSourceFiles().size());
    }
}
