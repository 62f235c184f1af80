/*
 * Checks how the two blacklist file dialogs are configured. Each action rejects a parameter that
 * has no type, then sets the native dialog style to open for import or save for export, with a
 * *.txt filter for the type given.
 */
package org.brarimex.editor.blacklist.desktop.actions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.junit.jupiter.api.Test;

class BlacklistFileDialogsTest {

    @Test
    void importDialogOpensAFileOfTheChosenTypeAndNeedsAType() {
        SelectImportBlacklistFileAction action = new SelectImportBlacklistFileAction();
        SelectImportBlacklistFileParam param = new SelectImportBlacklistFileParam();

        // An empty import type is refused, as an unset export type is below.
        param.setImportType("");
        assertThrows(ActionServiceException.class, () -> action.checkParameter(param));

        // The lowercase name wf is accepted and leads to the *.txt filter.
        param.setImportType("wf");
        action.checkParameter(param);
        NativeFileDialogConfig config = new NativeFileDialogConfig();
        action.additionalConfiguration(config, param);
        assertEquals(NativeFileDialogStyle.FILE_OPEN, config.getStyle());
        assertArrayEquals(new String[] { "*.txt" }, config.getFilterExtensions());
    }

    @Test
    void exportDialogSavesAFileOfTheChosenTypeAndNeedsAType() {
        SelectExportBlacklistFileAction action = new SelectExportBlacklistFileAction();
        SelectExportBlacklistFileParam param = new SelectExportBlacklistFileParam();

        // A fresh parameter has no export type and is refused.
        assertThrows(ActionServiceException.class, () -> action.checkParameter(param));

        // Export accepts the extension txt as its type.
        param.setExportType("txt");
        action.checkParameter(param);
        NativeFileDialogConfig config = new NativeFileDialogConfig();
        action.additionalConfiguration(config, param);
        assertEquals(NativeFileDialogStyle.FILE_SAVE, config.getStyle());
        assertArrayEquals(new String[] { "*.txt" }, config.getFilterExtensions());
    }
}
