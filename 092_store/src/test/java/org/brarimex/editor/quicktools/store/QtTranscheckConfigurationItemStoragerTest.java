/*
 * Stores a changed quick-tools transcheck item into a file-backed application store, saves it, and
 * reads it back through a second store opened on the same file. The storager is given the real
 * tests storager service first, because it hands all check data to that service.
 */
package org.brarimex.editor.quicktools.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.brarimex.editor.configuration.service.impl.AppConfigurationStoreFactory;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.project.services.ConfigurationItemLevel;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.quicktools.services.items.QtTranscheckConfigurationItem;
import org.brarimex.editor.transcheck.services.config.properties.SegmentLengthTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.SpellingTranscheckProperties;
import org.brarimex.editor.transcheck.services.impl.TranscheckTestsStoragerImpl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QtTranscheckConfigurationItemStoragerTest {

    private static final String ROOT = "defaultSettings";

    @TempDir
    File _dir;

    private ConfigurationStoreService openStore(String id) {
        // Both paths given to the factory are the same app.xml in the temp folder, so the two
        // stores differ only in their id.
        File file = new File(_dir, "app.xml");
        ConfigurationStoreService store = new AppConfigurationStoreFactory()
                .createAppConfigurationStore(id, file.getPath(), file.getPath());
        // Adds the root only when it is absent, so the second store, opened after a save, reuses
        // the element written by the first.
        if (!store.containsElement(null, ROOT)) {
            store.addProperty(null, ROOT, null);
        }
        return store;
    }

    @Test
    void quickToolsChecksSurviveSavingAndReopeningTheStore() {
        QtTranscheckConfigurationItemStorager storager = new QtTranscheckConfigurationItemStorager();
        storager.addTranscheckTestsStoragerService(new TranscheckTestsStoragerImpl());
        // the application storager holder registers it under this class
        assertSame(QtTranscheckConfigurationItem.class, storager.getItemClass());

        // A factory-level load is given no store and no root path.
        QtTranscheckConfigurationItem item = storager.loadItem(ConfigurationItemLevel.FACTORY,
                MlProjectOptionsType.STANDARD, null, null);
        boolean spellingEnabled = item.getTranscheckTestProperty(SpellingTranscheckProperties.class).isEnabled();
        // Inverts the spelling check's default, whatever it is, so the read-back shows the stored
        // value: a default of true must come back as false.
        item.getTranscheckTestProperty(SpellingTranscheckProperties.class).setEnabled(!spellingEnabled);
        SegmentLengthTranscheckProperties length = item.getTranscheckTestProperty(SegmentLengthTranscheckProperties.class);
        length.setMaxLenAttribute(true);
        length.setMaxLength(120);

        ConfigurationStoreService store = openStore("first");
        // A fresh file holds nothing for this storager yet.
        assertFalse(storager.isItemAvailable(ConfigurationItemLevel.USER, store, ROOT));
        storager.storeItem(item, ConfigurationItemLevel.USER, store, ROOT);
        // Saved before the second store opens, so the value that is read back went through the
        // file and not through the first store's memory.
        store.save();

        ConfigurationStoreService reopened = openStore("second");
        assertTrue(storager.isItemAvailable(ConfigurationItemLevel.USER, reopened, ROOT));
        QtTranscheckConfigurationItem read = storager.loadItem(ConfigurationItemLevel.USER,
                MlProjectOptionsType.STANDARD, reopened, ROOT);
        assertEquals(!spellingEnabled, read.getTranscheckTestProperty(SpellingTranscheckProperties.class).isEnabled());
        assertEquals(120, read.getTranscheckTestProperty(SegmentLengthTranscheckProperties.class).getMaxLength());
        assertTrue(read.getTranscheckTestProperty(SegmentLengthTranscheckProperties.class).isMaxLenAttribute());
    }
}
