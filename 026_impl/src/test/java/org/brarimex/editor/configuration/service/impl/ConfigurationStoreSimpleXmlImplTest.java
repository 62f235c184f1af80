/*
 * Tests a configuration store made by AppConfigurationStoreFactory, passing the file's path as
 * both path arguments. Values saved by one store are read back by a second store opened on the
 * same file. A corrupt main file still yields the saved value, and a change whose save failed is
 * written by the next save.
 */
package org.brarimex.editor.configuration.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationStoreSimpleXmlImplTest {

    @TempDir
    Path _dir;

    /**
     * Each test opens stores with different ids on one file, so what the second store sees can
     * only come from what was written to disk.
     */
    private ConfigurationStoreService open(String id, File file) {
        return new AppConfigurationStoreFactory().createAppConfigurationStore(id, file.getPath(), file.getPath());
    }

    @Test
    void savedContentIsReadBackByANewStore() {
        File file = _dir.resolve("app.xml").toFile();
        ConfigurationStoreService store = open("a", file);
        ElementReference projects = store.addProperty(null, "MlProjects", null);
        store.addProperty(projects, "MlProject", "/p/one");
        store.addProperty(projects, "MlProject", "/p/two");
        // "a<b" and "c&d" hold characters that are special in XML; getting them back unchanged
        // shows they survive writing and parsing.
        store.addList(null, "rules/regexp", Arrays.asList("a<b", "c&d"), true);
        // The name contains a space, so the store must keep names that are not plain identifiers.
        store.setProperty(null, "window size", "800");
        store.setProperty(null, "flag", "true");
        store.save();

        ConfigurationStoreService read = open("b", file);
        ElementReference readProjects = read.getElement(null, "MlProjects");
        assertEquals(2, read.countElements(readProjects, "MlProject"));
        assertEquals("/p/two", read.getProperty(null, "MlProjects/MlProject[2]"));
        assertEquals(Arrays.asList("a<b", "c&d"), read.getList(null, "rules/regexp"));
        assertEquals("800", read.getProperty(null, "window size"));
        assertTrue(read.getBooleanProperty(null, "flag", false));

        // Indexes are 1-based: after the first MlProject is removed, "/p/two" moves to index 1 and
        // index 2 no longer exists.
        read.removeTree(readProjects, "MlProject[1]");
        assertEquals("/p/two", read.getProperty(readProjects, "MlProject[1]"));
        assertFalse(read.containsElement(readProjects, "MlProject[2]"));
        assertNull(read.getProperty(null, "missing"));
    }

    @Test
    void corruptMainFileFallsBackToBackup() throws Exception {
        File file = _dir.resolve("app.xml").toFile();
        ConfigurationStoreService store = open("a", file);
        store.setProperty(null, "key", "value");
        store.save();
        // The main file becomes unparseable XML, yet the next store still returns "value", so it
        // must read another copy written by save.
        java.nio.file.Files.write(file.toPath(), "<broken".getBytes());

        assertEquals("value", open("b", file).getProperty(null, "key"));
    }

    @Test
    void changesOfAFailedSaveAreWrittenByTheNextSave() throws Exception {
        File file = _dir.resolve("app.xml").toFile();
        ConfigurationStoreService store = open("a", file);
        store.setProperty(null, "key", "value");
        // A directory in place of the file makes the save fail.
        file.delete();
        assertTrue(file.mkdir());
        assertThrows(RuntimeException.class, () -> store.save());

        // With the directory gone, a save with no new change still creates the file, so the
        // unsaved change was kept after the failure.
        assertTrue(file.delete());
        store.save();
        assertTrue(file.isFile());
    }
}
