/*
 * Exercises the file grid and the TM grid: adding entries, refusing repeats, looking up entries by
 * their generated ids and removing them. The file grid is tested with repeats both refused and
 * allowed, and the TM grid is shown to keep one entry per URL.
 */
package org.brarimex.editor.quicktools.grids.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.quicktools.services.model.FileGridEntry;
import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.quicktools.services.model.SourceFileInfo;
import org.brarimex.editor.quicktools.services.model.TmConnectionDescriptorHolder;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.foundation.locale.Locale;
import org.junit.jupiter.api.Test;

class GridExchangersTest {

    /**
     * Builds a one-file structure in which the path serves as both the structure's name and the
     * grid entry's file name.
     */
    private static QtStructure<SourceFileInfo> file(String path) {
        FileGridEntry entry = new FileGridEntry(path, new FileNameString(path), null, null);
        return new QtStructure<>(path, new SourceFileInfo(entry, "1", "txt"));
    }

    @Test
    void fileGridFlattensFoldersRefusesDuplicatesAndRemovesOnlyKnownIds() {
        // false makes the grid refuse a path it already holds.
        FileGridExchangerImpl<SourceFileInfo> grid = new FileGridExchangerImpl<>(false);
        // A folder structure whose two children are files.
        QtStructure<SourceFileInfo> folder = new QtStructure<>("/in",
                Arrays.asList(file("/in/a.txt"), file("/in/b.txt")));

        // The folder is flattened into a.txt and b.txt; the trailing a.txt repeats a path already
        // added, so two entries result, not three.
        List<QtStructure<SourceFileInfo>> added = grid.addFiles(Arrays.asList(folder, file("/in/a.txt")));

        assertEquals(2, added.size());
        assertEquals(2, grid.getFiles().size());
        // The grid gives each added entry an id that leads back to its path.
        String idA = added.get(0).getFileInfo().getId();
        assertNotNull(idA);
        assertEquals(new FileNameString("/in/a.txt"), grid.getFilePathById(idA));

        // removeFiles returns only the ids it actually removed; "unknown" is ignored.
        assertEquals(Collections.singletonList(idA), grid.removeFiles(Arrays.asList(idA, "unknown")));
        assertEquals(1, grid.getFiles().size());
        // once removed, the same path can be added again
        assertEquals(1, grid.addFiles(Collections.singletonList(file("/in/a.txt"))).size());
    }

    @Test
    void fileGridAllowingRepeatsKeepsEveryCopy() {
        // true lets the same path be added more than once.
        FileGridExchangerImpl<SourceFileInfo> grid = new FileGridExchangerImpl<>(true);

        grid.addFiles(Arrays.asList(file("/in/a.txt"), file("/in/a.txt")));

        assertEquals(2, grid.getFiles().size());
    }

    @Test
    void tmGridKeepsOneEntryPerUrlUntilRemoved() {
        TmGridExchangerImpl grid = new TmGridExchangerImpl();
        Locale en = Locale.makeLocale("en-US");
        Locale de = Locale.makeLocale("de-DE");
        // The two descriptors share the path "/tms/one" and differ only in name.
        TmConnectionDescriptor tm = new LocalTmConnectionDescriptor("/tms/one", "one", en, de, false, true, true);
        TmConnectionDescriptor sameUrl = new LocalTmConnectionDescriptor("/tms/one", "again", en, de, false, true, true);

        // A null project name is stored as an empty string.
        Map<String, TmConnectionDescriptorHolder> first = grid.addTms(Collections.singletonList(tm), null);
        assertEquals(1, first.size());
        String id = first.keySet().iterator().next();
        assertEquals("", first.get(id).getProjectName());
        // A descriptor with a URL already present is refused whatever its name or project, so the
        // result map is empty and the first descriptor stays.
        assertTrue(grid.addTms(Collections.singletonList(sameUrl), "p").isEmpty());
        assertEquals(tm, grid.getTmById(id));

        assertEquals(Collections.singletonList(id), grid.removeTms(Arrays.asList(id, "unknown")));
        assertTrue(grid.getTms().isEmpty());
        // Once the entry is removed, the same URL is accepted again.
        assertEquals(1, grid.addTms(Collections.singletonList(sameUrl), "p").size());
    }
}
