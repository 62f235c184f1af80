/*
 * Runs the Analyze storager against a MemoryStore at the user level. One test stores a changed
 * item and reads each field back; the other overwrites one stored option by hand before loading.
 */
package org.brarimex.editor.quicktools.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.brarimex.editor.project.services.ConfigurationItemLevel;
import org.brarimex.editor.quicktools.services.items.QtAnalyzeConfigurationItem;
import org.brarimex.editor.quicktools.services.items.QtNoMatchType;
import org.brarimex.editor.quicktools.services.items.QtReportLocationType;
import org.brarimex.editor.quicktools.services.items.QtStoringType;
import org.brarimex.foundation.locale.Locale;
import org.junit.jupiter.api.Test;

/**
 * The Analyze quick tool's settings are saved in the user's store and read back; a stored value
 * that can no longer be read leaves the default in place and the rest still loads.
 */
class QtAnalyzeConfigurationItemStoragerTest {

    private static final String ROOT = "application";

    private final QtAnalyzeConfigurationItemStorager _storager = new QtAnalyzeConfigurationItemStorager();

    /**
     * Creates the top-level element that both tests pass to the storager as the root path.
     */
    private MemoryStore newStore() {
        MemoryStore store = new MemoryStore();
        store.addProperty(null, ROOT, null);
        return store;
    }

    /**
     * Covers each kind of stored value: three enum options, a locale, a number and a flag, so that
     * every conversion is read back.
     */
    private QtAnalyzeConfigurationItem changedItem() {
        QtAnalyzeConfigurationItem item = new QtAnalyzeConfigurationItem();
        item.setTxlfStoringOption(QtStoringType.STRUCTURE_INSIDE_SUBFOLDER);
        item.setActionOnNoTmMatch(QtNoMatchType.MAINTAIN_EXISTING_TARGET);
        item.setReportLocationOption(QtReportLocationType.CUSTOM);
        item.setTmLessSourceLocale(Locale.get("de-DE"));
        item.setFuzzyTresholdValue(60);
        item.setIgnoreLocked(true);
        return item;
    }

    @Test
    void savedSettingsAreReadBack() {
        MemoryStore store = newStore();
        // An empty root has no settings yet; after storing, the same check must turn true.
        assertFalse(_storager.isItemAvailable(ConfigurationItemLevel.USER, store, ROOT));

        _storager.storeItem(changedItem(), ConfigurationItemLevel.USER, store, ROOT);
        assertTrue(_storager.isItemAvailable(ConfigurationItemLevel.USER, store, ROOT));

        QtAnalyzeConfigurationItem loaded = _storager.loadItem(ConfigurationItemLevel.USER, null, store, ROOT);
        assertEquals(QtStoringType.STRUCTURE_INSIDE_SUBFOLDER, loaded.getTxlfStoringOption());
        assertEquals(QtNoMatchType.MAINTAIN_EXISTING_TARGET, loaded.getActionOnNoTmMatch());
        assertEquals(QtReportLocationType.CUSTOM, loaded.getReportLocationOption());
        assertEquals(Locale.get("de-DE"), loaded.getTmLessSourceLocale());
        assertEquals(60, loaded.getFuzzyTresholdValue());
        assertTrue(loaded.isIgnoreLocked());
    }

    @Test
    void unreadableValueKeepsTheDefault() {
        MemoryStore store = newStore();
        _storager.storeItem(changedItem(), ConfigurationItemLevel.USER, store, ROOT);
        // Walks from the top-level element to the storager's own element and overwrites the
        // no-match action. setProperty replaces the stored value, so the property now holds text
        // that names no option.
        store.setProperty(store.getElement(store.getElement(null, ROOT), _storager.getStoragerRootElementName()),
                QtAnalyzeConfigurationItemStorager.NO_MATCH_ACTION, "noSuchAction");

        QtAnalyzeConfigurationItem loaded = _storager.loadItem(ConfigurationItemLevel.USER, null, store, ROOT);
        // The expected value is taken from a fresh item, so the test follows any change to the
        // default.
        assertEquals(new QtAnalyzeConfigurationItem().getActionOnNoTmMatch(), loaded.getActionOnNoTmMatch());
        // A field stored beside the unreadable one still comes back with its stored value.
        assertEquals(QtStoringType.STRUCTURE_INSIDE_SUBFOLDER, loaded.getTxlfStoringOption());
    }
}
