/*
 * Tests the general preferences storager against real stores. The first test loads a factory item
 * from the creator wired in by storager(), stores it at user level into the XML application store,
 * saves it, and reopens the same file under a second store to read every value back; it also
 * checks the saved text so the feedback values are shown not to appear as written. The second test
 * uses an in-memory store to show how the XLIFF storing choice is resolved when the current
 * property is absent. The @BeforeAll hook sets up the Mlr factory before any storager runs.
 */
package org.brarimex.editor.preferences.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.brarimex.editor.configuration.service.impl.AppConfigurationStoreFactory;
import org.brarimex.editor.configuration.service.impl.MemoryStoreImpl;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.preferences.services.FactoryItemCreatorService;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.preferences.services.items.MsPreviewTagFormattingType;
import org.brarimex.editor.preferences.services.items.QuickOpenTxlfChoice;
import org.brarimex.editor.preferences.services.items.XliffStoringType;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItemLevel;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.workbench.mlr.MlrFactory;
import org.brarimex.editor.workbench.mlr.MlrImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeneralPreferencesConfigurationItemStoragerTest {

    /**
     * Root element under which the first test stores and looks up its item; the second test uses
     * its own locations, older and none.
     */
    private static final String ROOT = "defaultSettings";

    /**
     * JUnit gives each test a fresh folder, and both stores of the first test open the same
     * app.xml inside it, which is how the reopened store sees what was saved.
     */
    @TempDir
    File _dir;

    @BeforeAll
    static void initLicenceHolder() {
        // Initialises the factory only when it holds no instance yet, so it is not set up a second
        // time in a JVM where another test already did it.
        if (MlrFactory.getInstance().getMlr() == null) {
            MlrFactory.getInstance().initializeFactory("Brarimex Editor", "1.0", MlrImpl.class);
        }
    }

    private static GeneralPreferencesConfigurationItemStorager storager() {
        GeneralPreferencesConfigurationItemStorager storager = new GeneralPreferencesConfigurationItemStorager();
        // The creator returns a general preferences item whatever class is asked for, hence the
        // unchecked cast; the username factory lets a test tell a factory item from one loaded
        // from the store, and clearModified resets its modified state after that value is set.
        storager.addFactoryItemCreatorService(new FactoryItemCreatorService() {
            @SuppressWarnings("unchecked")
            @Override
            public <T extends ConfigurationItem> T createItem(Class<T> itemClass) {
                GeneralPreferencesConfigurationItem item = new GeneralPreferencesConfigurationItem();
                item.setUsername("factory");
                item.clearModified();
                return (T) item;
            }
        });
        return storager;
    }

    /** The application store as the program keeps it: an XML file, with the root element the holders use. */
    private ConfigurationStoreService openStore(String id) {
        // Both path arguments point at the one file; the first test calls this twice with
        // different ids to get two stores over it.
        File file = new File(_dir, "app.xml");
        ConfigurationStoreService store = new AppConfigurationStoreFactory()
                .createAppConfigurationStore(id, file.getPath(), file.getPath());
        // The root element is added only when the file does not hold it yet, so the reopened store
        // keeps the element written by the first save instead of adding another.
        if (!store.containsElement(null, ROOT)) {
            store.addProperty(null, ROOT, null);
        }
        return store;
    }

    @Test
    void preferencesSurviveSavingAndReopeningTheStore() throws Exception {
        GeneralPreferencesConfigurationItemStorager storager = storager();
        ConfigurationStoreService store = openStore("first");
        // nothing stored yet: the item comes from the factory
        assertFalse(storager.isItemAvailable(ConfigurationItemLevel.USER, store, ROOT));
        // At the FACTORY level the store and location may be null, because the item comes from the
        // registered creator.
        GeneralPreferencesConfigurationItem item = storager.loadItem(ConfigurationItemLevel.FACTORY,
                MlProjectOptionsType.STANDARD, null, null);
        assertEquals("factory", item.getUsername());

        // Sets string, enum and boolean properties, so the reload below checks that each kind
        // round-trips through the XML file.
        item.setUsername("alice");
        item.setFeedbackName("Alice Smith");
        item.setFeedbackEmail("alice@example.com");
        item.setXliffStoring(XliffStoringType.LANGUAGE_FOLDERS);
        item.setRememberedQuickOpenTxlfChoice(QuickOpenTxlfChoice.STANDARD);
        item.setSelectedTagFormatTypeInBilingualTable(MsPreviewTagFormattingType.NO_TAG);
        item.setScoreColInBilingualTable(false);
        item.setShowQuickOpenTxlfChoices(false);
        storager.storeItem(item, ConfigurationItemLevel.USER, store, ROOT);
        // Without save the file stays unwritten, and both the text check and the reopened store
        // would find no stored item.
        store.save();

        // the feedback details are not written in plain text
        String xml = new String(Files.readAllBytes(new File(_dir, "app.xml").toPath()), StandardCharsets.UTF_8);
        // The username is expected as written, while the two feedback values must be absent;
        // because the reload below still returns them, they are kept in the file in a form other
        // than their plain text.
        assertTrue(xml.contains("alice"));
        assertFalse(xml.contains("Alice Smith"));
        assertFalse(xml.contains("alice@example.com"));

        // A new store over the same file with another id, so the values checked below can only
        // come from what save wrote.
        ConfigurationStoreService reopened = openStore("second");
        assertTrue(storager.isItemAvailable(ConfigurationItemLevel.USER, reopened, ROOT));
        GeneralPreferencesConfigurationItem loaded = storager.loadItem(ConfigurationItemLevel.USER,
                MlProjectOptionsType.STANDARD, reopened, ROOT);
        assertEquals("alice", loaded.getUsername());
        assertEquals("Alice Smith", loaded.getFeedbackName());
        assertEquals("alice@example.com", loaded.getFeedbackEmail());
        // assertSame is enough for enum values because each enum constant exists as a single
        // instance.
        assertSame(XliffStoringType.LANGUAGE_FOLDERS, loaded.getXliffStoring());
        assertSame(QuickOpenTxlfChoice.STANDARD, loaded.getRememberedQuickOpenTxlfChoice());
        assertSame(MsPreviewTagFormattingType.NO_TAG, loaded.getSelectedTagFormatTypeInBilingualTable());
        assertFalse(loaded.isScoreColInBilingualTable());
        assertFalse(loaded.isShowQuickOpenTxlfChoices());
    }

    @Test
    void xliffStoringFallsBackToTheOlderPropertyThenToTheLicenceDefault() {
        GeneralPreferencesConfigurationItemStorager storager = storager();
        // An in-memory store needs no file; addProperty returns a reference that is passed back as
        // the parent to nest elements, with null for the top level.
        ConfigurationStoreService store = new MemoryStoreImpl();
        // Builds older, then generalPreferences inside it, then xliffLocation with the value
        // languageSuffix: the older property read when the current one is absent.
        ElementReference older = store.addProperty(store.addProperty(null, "older", null), "generalPreferences", null);
        store.addProperty(older, "xliffLocation", "languageSuffix");
        // This location has a generalPreferences element but no XLIFF property of either kind,
        // leaving only the final default.
        store.addProperty(store.addProperty(null, "none", null), "generalPreferences", null);

        GeneralPreferencesConfigurationItem item = storager.loadItem(ConfigurationItemLevel.USER,
                MlProjectOptionsType.STANDARD, store, "older");
        // The older value languageSuffix is expected to map to the LANGUAGE_SUFFIX constant.
        assertSame(XliffStoringType.LANGUAGE_SUFFIX, item.getXliffStoring());

        item = storager.loadItem(ConfigurationItemLevel.USER, MlProjectOptionsType.STANDARD, store, "none");
        // no licence client group: the project structure
        assertSame(XliffStoringType.PROJECT_STRUCTURE, item.getXliffStoring());
    }
}
