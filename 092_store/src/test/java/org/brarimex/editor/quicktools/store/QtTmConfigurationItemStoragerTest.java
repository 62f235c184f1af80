/*
 * Checks that QtTmConfigurationItemStorager writes a quick-tools TM item into an XML application
 * store and reads it back through a second store opened on the same file. Each test takes a
 * starting item from the factory level and adds connection descriptors. It then stores the item at
 * user level under the ROOT element, saves, reopens the file and compares the descriptors it reads
 * back. The second test also reads the raw saved file to check that a cleanup password never
 * appears in it as written, yet still loads back unchanged.
 */
package org.brarimex.editor.quicktools.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.configuration.service.impl.AppConfigurationStoreFactory;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.project.services.ConfigurationItemLevel;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.quicktools.services.items.QtTmConfigurationItem;
import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.HttpTmConnectionDescriptor;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.foundation.locale.Locale;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QtTmConfigurationItemStoragerTest {

    /**
     * Name of the element the item is stored under; openStore creates it when the file does not
     * have it yet.
     */
    private static final String ROOT = "defaultSettings";

    /**
     * JUnit gives each test a fresh directory, so app.xml starts absent, and both stores opened in
     * one test share the same file.
     */
    @TempDir
    File _dir;

    /** The application store as the program keeps it: an XML file, with the root element the holders use. */
    private ConfigurationStoreService openStore(String id) {
        // Both stores in a test are built on this one path, which is how the reopened store sees
        // what the first one saved.
        File file = new File(_dir, "app.xml");
        ConfigurationStoreService store = new AppConfigurationStoreFactory()
                .createAppConfigurationStore(id, file.getPath(), file.getPath());
        // The root is added only when missing, so a store opened on a file that already holds a
        // saved root does not get a second one.
        if (!store.containsElement(null, ROOT)) {
            store.addProperty(null, ROOT, null);
        }
        return store;
    }

    @Test
    void quickToolsTmsSurviveSavingAndReopeningTheStore() throws Exception {
        QtTmConfigurationItemStorager storager = new QtTmConfigurationItemStorager();
        // the application storager holder registers it under this class
        assertSame(QtTmConfigurationItem.class, storager.getItemClass());

        String localPath = new File(_dir, "qt.tm").getAbsolutePath();
        // At factory level the storager is given no store and no root, and still returns an item
        // the test can fill.
        QtTmConfigurationItem item = storager.loadItem(ConfigurationItemLevel.FACTORY, MlProjectOptionsType.STANDARD,
                null, null);
        item.addTmConnectionDescriptor(new LocalTmConnectionDescriptor(localPath, "Qt TM",
                Locale.makeLocale("en-US"), Locale.makeLocale("fr-FR"), false, true, false));
        // remote quick-tools TMs are connected without locales
        GlTmConnectionDescriptor remote = new GlTmConnectionDescriptor("gl://host/tm", "Remote TM", null, null, false,
                true, false, true, "secret", false);
        // Marked invalid before storing, so the read-back check below shows the flag is kept; the
        // local descriptor is never marked and reads back valid.
        remote.setValid(false);
        item.addTmConnectionDescriptor(remote);

        ConfigurationStoreService store = openStore("first");
        // A freshly opened store holds no user-level item until storeItem writes one.
        assertFalse(storager.isItemAvailable(ConfigurationItemLevel.USER, store, ROOT));
        storager.storeItem(item, ConfigurationItemLevel.USER, store, ROOT);
        // Without save the data stays in the first store only, and the reopened store would find
        // nothing.
        store.save();

        ConfigurationStoreService reopened = openStore("second");
        QtTmConfigurationItem read = storager.loadItem(ConfigurationItemLevel.USER, MlProjectOptionsType.STANDARD,
                reopened, ROOT);
        // Copied into a list to reach descriptors by position; index 0 local and index 1 remote
        // means the order they were added is kept.
        List<TmConnectionDescriptor> tms = new ArrayList<>(read.getTmConnectionDescriptors());
        assertEquals(2, tms.size());

        LocalTmConnectionDescriptor readLocal = (LocalTmConnectionDescriptor) tms.get(0);
        assertEquals(localPath, readLocal.getUrl());
        assertEquals("Qt TM", readLocal.getSymbolicName());
        assertEquals(Locale.makeLocale("fr-FR"), readLocal.getTargetLocale());
        assertTrue(readLocal.isValid());
        // At least one descriptor read back counts as a writable TM.
        assertTrue(read.writableTmAvailable());

        GlTmConnectionDescriptor readRemote = (GlTmConnectionDescriptor) tms.get(1);
        assertEquals("gl://host/tm", readRemote.getUrl());
        assertNull(readRemote.getSourceLocale());
        assertTrue(readRemote.isEncryptConnection());
        // The cleanup password comes back with the same value it was given.
        assertEquals("secret", readRemote.getCleanupPassword());
        assertFalse(readRemote.isValid());
    }

    @Test
    void cleanupPasswordIsNotWrittenAsPlainText() throws Exception {
        QtTmConfigurationItemStorager storager = new QtTmConfigurationItemStorager();
        QtTmConfigurationItem item = storager.loadItem(ConfigurationItemLevel.FACTORY, MlProjectOptionsType.STANDARD,
                null, null);
        item.addTmConnectionDescriptor(new HttpTmConnectionDescriptor("http://host/tm", "Http TM", "Cleanup-Pass-1",
                null, null, false, true, false, false));

        ConfigurationStoreService store = openStore("first");
        storager.storeItem(item, ConfigurationItemLevel.USER, store, ROOT);
        store.save();

        // The whole saved file as UTF-8 text, to search for the password as it was typed.
        String saved = new String(Files.readAllBytes(new File(_dir, "app.xml").toPath()), "UTF-8");
        // The file text is the failure message, so a failing run shows what was written.
        assertFalse(saved.contains("Cleanup-Pass-1"), saved);
        HttpTmConnectionDescriptor read = (HttpTmConnectionDescriptor) storager.loadItem(ConfigurationItemLevel.USER,
                MlProjectOptionsType.STANDARD, openStore("second"), ROOT).getTmConnectionDescriptors().iterator().next();
        // The value is still restored on load, so it is stored in another form rather than
        // dropped.
        assertEquals("Cleanup-Pass-1", read.getCleanupPassword());
    }
}
