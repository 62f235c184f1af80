/*
 * Checks ExportGlossaryAction's parameter validation by starting from a complete parameter and
 * breaking one field at a time. It also checks that activation accepts only the export glossary
 * command id.
 */
package org.brarimex.editor.glossary.desktop.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Collections;

import org.brarimex.editor.webserver.services.ActionServiceException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportGlossaryActionTest {

    /**
     * Returns a parameter that passes every check: a glossary id, a file in the existing temp
     * folder, a type, a locale code as project id and a dialog id.
     */
    private static ExportGlossaryActionParameter valid(Path dir) {
        ExportGlossaryActionParameter param = new ExportGlossaryActionParameter();
        param.setGlossaryId("g1");
        param.setExportPath(new File(dir.toFile(), "terms.txt").getPath());
        param.setExportType("txt");
        param.setBlProjectId("de-DE");
        param.setDialogId("d1");
        return param;
    }

    @Test
    void anExportNeedsAGlossaryAnExistingFolderATypeATargetLanguageAndItsDialog(@TempDir Path dir) {
        ExportGlossaryAction action = new ExportGlossaryAction();
        // No exception means the baseline is valid, so each later failure comes from the single
        // changed field.
        action.checkParameter(valid(dir));

        ExportGlossaryActionParameter noGlossary = valid(dir);
        noGlossary.setGlossaryId(null);
        // A missing glossary id fails with a non-viewable exception, unlike the path and type
        // errors, which are viewable.
        assertFalse(assertThrows(ActionServiceException.class, () -> action.checkParameter(noGlossary)).isViewable());

        ExportGlossaryActionParameter noPath = valid(dir);
        noPath.setExportPath("");
        ActionServiceException e = assertThrows(ActionServiceException.class, () -> action.checkParameter(noPath));
        assertTrue(e.isViewable());
        // An empty path is reported with the viewable invalid-path message.
        assertEquals(ExportGlossaryAction.INVALID_EXPORT_PATH_VIEWABLE, e.getMessage());

        ExportGlossaryActionParameter noType = valid(dir);
        noType.setExportType(null);
        assertTrue(assertThrows(ActionServiceException.class, () -> action.checkParameter(noType)).isViewable());

        ExportGlossaryActionParameter noFolder = valid(dir);
        // The file's parent folder does not exist, which is refused although the file name is
        // fine.
        noFolder.setExportPath(new File(dir.toFile(), "missing/terms.txt").getPath());
        assertThrows(ActionServiceException.class, () -> action.checkParameter(noFolder));

        ExportGlossaryActionParameter badLocale = valid(dir);
        // The project id must parse as a locale, and text with spaces does not.
        badLocale.setBlProjectId("not a locale");
        assertThrows(ActionServiceException.class, () -> action.checkParameter(badLocale));

        ExportGlossaryActionParameter noDialog = valid(dir);
        // An empty dialog id is refused.
        noDialog.setDialogId("");
        assertThrows(ActionServiceException.class, () -> action.checkParameter(noDialog));
    }

    @Test
    void theActionServesOnlyTheExportGlossaryCommand() {
        ExportGlossaryAction action = new ExportGlossaryAction();
        action.activate(Collections.singletonMap("commandId", "exportGlossary"));
        // Activating with another command id throws, so an instance serves only exportGlossary.
        assertThrows(ActionServiceException.class,
                () -> action.activate(Collections.singletonMap("commandId", "importGlossary")));
    }
}
