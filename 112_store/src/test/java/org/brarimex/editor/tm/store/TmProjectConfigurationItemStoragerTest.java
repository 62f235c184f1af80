/*
 * Tests that the project TM list storager writes four kinds of TM connection descriptors to an
 * XML-backed configuration store and reads them back after the store is saved and reopened from
 * the same file. The check covers their flags, locales and order. A helper opens a store on one
 * file in the JUnit temporary directory and makes sure the ROOT element exists. The test then
 * stores a shortened list again and checks that it replaces the earlier list.
 */
package org.brarimex.editor.tm.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.configuration.service.impl.AppConfigurationStoreFactory;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.project.services.ConfigurationItemLevel;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.HttpTmConnectionDescriptor;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.WfaTmConnectionDescriptor;
import org.brarimex.foundation.locale.Locale;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TmProjectConfigurationItemStoragerTest {

    /** A bilingual project's element in the project store, as StandardBlProject's path names it. */
    private static final String ROOT = "de-DE";

    @TempDir
    File _dir;

    /**
     * Each call builds a new store on the same project.xml, so a store opened after save() sees
     * the first store's data; ROOT is added only when it is absent, so reopening a file that
     * already has it adds nothing.
     */
    private ConfigurationStoreService openStore(String id) {
        File file = new File(_dir, "project.xml");
        // The same file path is given for both path arguments; only the id differs between calls.
        ConfigurationStoreService store = new AppConfigurationStoreFactory()
                .createAppConfigurationStore(id, file.getPath(), file.getPath());
        if (!store.containsElement(null, ROOT)) {
            store.addProperty(null, ROOT, null);
        }
        return store;
    }

    @Test
    void projectTmsSurviveSavingAndReopeningTheStore() throws Exception {
        TmProjectConfigurationItemStorager storager = new TmProjectConfigurationItemStorager();
        // the storager holders register it under this class
        assertSame(TmProjectConfigurationItem.class, storager.getItemClass());

        Locale en = Locale.makeLocale("en-US");
        Locale de = Locale.makeLocale("de-DE");
        // An absolute path, compared later with the URL of the descriptor that is read back.
        String localPath = new File(_dir, "project.tm").getAbsolutePath();
        // The FACTORY item, loaded without a store or path, serves as the container that the four
        // descriptors are added to.
        TmProjectConfigurationItem item = storager.loadItem(ConfigurationItemLevel.FACTORY,
                MlProjectOptionsType.STANDARD, null, null);
        // Once read back, this descriptor is primary, selected and not read-only.
        LocalTmConnectionDescriptor local = new LocalTmConnectionDescriptor(localPath, "Project TM", en, de, false,
                true, true);
        // The creation date is not a constructor argument, so it is set afterwards and checked
        // after the reload.
        local.setCreationDate(1_600_000_000_000L);
        item.addTmConnectionDescriptor(local);
        item.addTmConnectionDescriptor(new GlTmConnectionDescriptor("gl://user:pw@host/tm", "Server TM", en, de, true,
                false, false, true, "secret", true));
        // The null locales and the null cleanup password must still be null after the round trip,
        // not empty values.
        item.addTmConnectionDescriptor(new HttpTmConnectionDescriptor("http://host/tm?k=1", "Http TM", null, null,
                null, true, true, false, true));
        item.addTmConnectionDescriptor(new WfaTmConnectionDescriptor("wfa://host/tm", "Wfa TM", en, de, false, true,
                false));

        ConfigurationStoreService store = openStore("first");
        // The temporary directory is new for this test, so the fresh store holds no USER-level
        // item yet.
        assertFalse(storager.isItemAvailable(ConfigurationItemLevel.USER, store, ROOT));
        storager.storeItem(item, ConfigurationItemLevel.USER, store, ROOT);
        // save() writes the store to project.xml, which the second store then opens.
        store.save();

        ConfigurationStoreService reopened = openStore("second");
        assertTrue(storager.isItemAvailable(ConfigurationItemLevel.USER, reopened, ROOT));
        TmProjectConfigurationItem read = storager.loadItem(ConfigurationItemLevel.USER,
                MlProjectOptionsType.STANDARD, reopened, ROOT);
        // Copied into a list so the descriptors can be checked by position, which follows the
        // order they were added in.
        List<TmConnectionDescriptor> tms = new ArrayList<>(read.getTmConnectionDescriptors());
        assertEquals(4, tms.size());

        LocalTmConnectionDescriptor readLocal = (LocalTmConnectionDescriptor) tms.get(0);
        assertEquals(localPath, readLocal.getUrl());
        assertEquals("Project TM", readLocal.getSymbolicName());
        assertEquals(en, readLocal.getSourceLocale());
        assertEquals(de, readLocal.getTargetLocale());
        assertTrue(readLocal.isPrimary());
        assertTrue(readLocal.isSelected());
        assertFalse(readLocal.isReadOnly());
        assertEquals(1_600_000_000_000L, readLocal.getCreationDate());

        GlTmConnectionDescriptor readGl = (GlTmConnectionDescriptor) tms.get(1);
        assertEquals("gl://user:pw@host/tm", readGl.getUrl());
        assertTrue(readGl.isReadOnly());
        assertFalse(readGl.isSelected());
        assertTrue(readGl.isEncryptConnection());
        assertTrue(readGl.isUseObfuscatedUrl());
        assertEquals("secret", readGl.getCleanupPassword());
        assertTrue(readGl.isUseCleanupPassword());

        HttpTmConnectionDescriptor readHttp = (HttpTmConnectionDescriptor) tms.get(2);
        assertEquals("http://host/tm?k=1", readHttp.getUrl());
        assertNull(readHttp.getCleanupPassword());
        assertNull(readHttp.getSourceLocale());
        assertTrue(readHttp.isUseObfuscatedUrl());
        assertEquals("http://host/tm*****", readHttp.getDescriptiveLocation());

        // For the WFA descriptor the test checks only its type and name.
        assertTrue(tms.get(3) instanceof WfaTmConnectionDescriptor);
        assertEquals("Wfa TM", tms.get(3).getSymbolicName());

        // storing again replaces the earlier list instead of adding to it
        read.removeTmConnectionDescriptor(read.getTmIds().iterator().next());
        // After one id is removed, storing at the same level and path leaves three descriptors,
        // not the seven that appending would give.
        storager.storeItem(read, ConfigurationItemLevel.USER, reopened, ROOT);
        assertEquals(3, storager.loadItem(ConfigurationItemLevel.USER, MlProjectOptionsType.STANDARD, reopened, ROOT)
                .getTmConnectionDescriptors().size());
    }
}
