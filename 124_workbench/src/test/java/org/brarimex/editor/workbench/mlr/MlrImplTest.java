/*
 * Checks that MlrImpl refuses every licence, whether validated or stored as a file or a key.
 * Afterwards, only the demo type may pass.
 */
package org.brarimex.editor.workbench.mlr;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MlrImplTest {

    @Test
    void noLicenceIsAcceptedAndOnlyTheDemoApplies(@TempDir Path dir) throws Exception {
        Mlr mlr = new MlrImpl("Editor", "1.0");
        // Writes a real file with the licence extension into a JUnit temporary directory, so the
        // file exists when it is validated.
        File licence = Files.write(dir.resolve("editor" + Mlr.LICENSE_EXT_DOT), "licence".getBytes()).toFile();

        assertFalse(mlr.isLicenseValid(licence, "Editor"));
        mlr.storeLicense(licence, true);
        // Storing both forms must leave the outcome unchanged, which is why the validity check is
        // repeated at the end.
        mlr.storeLicense("KEY-1234", true);

        assertFalse(mlr.checkLicense(LicenseType.PM));
        assertTrue(mlr.checkLicense(LicenseType.DEMO));
        // Yields false because checkAnyLicense ORs checkLicense over the array, and the array
        // holds no DEMO entry.
        assertFalse(mlr.checkAnyLicense(new LicenseType[] { LicenseType.PM }));
        assertFalse(mlr.isLicenseValid(licence, "Editor"));
    }
}
