/*
 * Checks that copying a user selections item carries over both its preferred export type and the
 * location for new projects after an import, using a bare storager with no store.
 */
package org.brarimex.editor.preferences.store;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.brarimex.editor.preferences.services.items.ExportNotesType;
import org.brarimex.editor.preferences.services.items.UserSelectionsConfigurationItem;
import org.junit.jupiter.api.Test;

class UserSelectionsConfigurationItemStoragerTest {

    @Test
    void copyTakesTheExportTypeAndTheImportLocation() throws Exception {
        UserSelectionsConfigurationItem source = new UserSelectionsConfigurationItem();
        source.setPreferredExportType(ExportNotesType.HTML);
        // A plain path string; assertEquals then demands the copied text match it exactly, not
        // just refer to an equal folder.
        source.setNewProjectLocationAfterImport("/work/imported");
        UserSelectionsConfigurationItem target = new UserSelectionsConfigurationItem();

        new UserSelectionsConfigurationItemStorager().copyItemProperties(source, target);

        assertEquals(ExportNotesType.HTML, target.getPreferredExportType());
        assertEquals("/work/imported", target.getNewProjectLocationAfterImport());
    }
}
