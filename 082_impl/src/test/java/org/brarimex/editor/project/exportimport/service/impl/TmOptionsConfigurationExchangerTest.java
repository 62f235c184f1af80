/*
 * Round-trips TM options through an export to a TM profile configuration and an import into a
 * fresh item. The options come back only when the new configuration is enabled. The file name
 * choice is carried over in either case, and a null choice is imported as ORIGINAL. Each import
 * goes into its own new item, so the values seen are either imported ones or that item's defaults.
 */
package org.brarimex.editor.project.exportimport.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.brarimex.editor.tm.services.PenalizerConfigurationItem;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.tm3.api.configuration.attributes.FilenameValue;
import org.brarimex.tm3.api.configuration.tmprofile.TmProfileConfiguration;
import org.junit.jupiter.api.Test;

class TmOptionsConfigurationExchangerTest {

    /**
     * Exports with an empty penalizer item and keeps only the profile configuration that the
     * import reads.
     */
    private static TmProfileConfiguration export(TmOptionsConfigurationItem item) {
        return TmOptionsConfigurationExchanger.createExchangeableItem(item, new PenalizerConfigurationItem())
                .getTmProfileConfiguration();
    }

    @Test
    void exportedOptionsComeBackOnImportOnlyWhenTheNewConfigurationIsEnabled() {
        TmOptionsConfigurationItem exported = new TmOptionsConfigurationItem();
        exported.setNewConfigurationEnabled(true);
        // 83 is set before export and checked after import, so the threshold must survive the
        // round trip.
        exported.getLeverageOptions().setFuzzyTreshold(83);
        exported.getCleanupOptions().setWriteUneditedFuzzy(true);
        exported.getCleanupOptions().setFilenameValue(FilenameValue.FILENAME);

        TmOptionsConfigurationItem imported = new TmOptionsConfigurationItem();
        TmOptionsConfigurationExchanger.populateConfigurationItem(export(exported), imported);
        assertTrue(imported.isNewConfigurationEnabled());
        assertEquals(83, imported.getLeverageOptions().getFuzzyTreshold());
        assertTrue(imported.getCleanupOptions().isWriteUneditedFuzzy());
        assertEquals(FilenameValue.FILENAME, imported.getCleanupOptions().getFilenameValue());

        // With the new configuration off, the options stay as they were; the file name choice is
        // still taken over.
        exported.setNewConfigurationEnabled(false);
        TmOptionsConfigurationItem untouched = new TmOptionsConfigurationItem();
        // The default is read from a fresh item, so the check does not depend on what that default
        // is.
        int defaultThreshold = untouched.getLeverageOptions().getFuzzyTreshold();
        TmOptionsConfigurationExchanger.populateConfigurationItem(export(exported), untouched);
        assertFalse(untouched.isNewConfigurationEnabled());
        assertEquals(defaultThreshold, untouched.getLeverageOptions().getFuzzyTreshold());
        assertFalse(untouched.getCleanupOptions().isWriteUneditedFuzzy());
        assertEquals(FilenameValue.FILENAME, untouched.getCleanupOptions().getFilenameValue());
    }

    @Test
    void aMissingFileNameChoiceIsImportedAsOriginal() {
        TmOptionsConfigurationItem exported = new TmOptionsConfigurationItem();
        // The exported file name choice is cleared on purpose.
        exported.getCleanupOptions().setFilenameValue(null);
        TmOptionsConfigurationItem imported = new TmOptionsConfigurationItem();
        // The import target starts at FILENAME, so an ORIGINAL result shows that the import
        // overwrote it.
        imported.getCleanupOptions().setFilenameValue(FilenameValue.FILENAME);

        TmOptionsConfigurationExchanger.populateConfigurationItem(export(exported), imported);
        assertEquals(FilenameValue.ORIGINAL, imported.getCleanupOptions().getFilenameValue());
    }
}
