/*
 * Checks three rule sets that need no running service: reading import and export types and
 * policies from strings, completing blacklist URLs with a protocol prefix, and checking local
 * folders before a blacklist is opened or created. Folder checks run against a per-test temporary
 * directory.
 */
package org.brarimex.editor.blacklist.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.brarimex.tm3.api.UpdateOption;
import org.brarimex.tm3.solr.blacklist.model.BlacklistUrlProtocol;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules a blacklist import and the opening or creation of a local blacklist rest on.
 */
class BlacklistImportRulesTest {

    @TempDir
    Path _dir;

    @Test
    void importPolicyIsReadIgnoringCaseAndFallsBackToAppend() {
        // Names match regardless of case. OVERWRITE gives OVERWRITE_VALUE, and notoverwrite gives
        // the policy whose update option is DONTOVERWRITE. An unknown name such as bogus falls
        // back to APPEND.
        assertEquals(BlacklistTermImportPolicy.OVERWRITE_VALUE, BlacklistTermImportPolicy.getType("OVERWRITE"));
        assertEquals(UpdateOption.DONTOVERWRITE, BlacklistTermImportPolicy.getType("notoverwrite").getUpdateOption());
        assertEquals(BlacklistTermImportPolicy.APPEND, BlacklistTermImportPolicy.getType("bogus"));
        assertEquals(BlacklistImportType.WF, BlacklistImportType.getType("WF"));
        // The export type is also found under the extension txt, not only under its name.
        assertEquals(BlacklistExportType.WF, BlacklistExportType.getType("txt"));
    }

    @Test
    void urlsGetTheProtocolOfTheirKindOnlyWhenMissing() {
        String local = BlacklistUrlProtocol.LOCAL.getProtocol();
        // A bare local path gets the local protocol prepended, and a path that already carries it
        // is left as is.
        assertEquals(local + "/data/bl", BlacklistUrlHelper.correct("/data/bl", BlacklistViewConstants.LOCAL));
        assertEquals(local + "/data/bl", BlacklistUrlHelper.correct(local + "/data/bl", BlacklistViewConstants.LOCAL));
        // For the HTTP kind an https URL is kept, while a URL without a scheme gets the TMGR
        // protocol. An unknown kind such as ftp throws IllegalArgumentException.
        assertEquals("https://host/bl", BlacklistUrlHelper.correct("https://host/bl", BlacklistViewConstants.HTTP));
        assertEquals(BlacklistUrlProtocol.TMGR.getProtocol() + "host/bl",
                BlacklistUrlHelper.correct("host/bl", BlacklistViewConstants.HTTP));
        assertThrows(IllegalArgumentException.class, () -> BlacklistUrlHelper.correct("x", "ftp"));
    }

    @Test
    void localFoldersMustExistToOpenAndMustNotExistToCreate() throws Exception {
        LocalBlacklistPathPreparator preparator = new LocalBlacklistPathPreparator();
        Files.createDirectory(_dir.resolve("existing"));

        // A new blacklist folder must not exist yet; the returned path is absolute.
        assertTrue(new File(preparator.checkAndPrepareNewLocalBlacklistPath(_dir.toString(), "fresh")).isAbsolute());
        BlacklistServiceException exists = assertThrows(BlacklistServiceException.class,
                () -> preparator.checkAndPrepareNewLocalBlacklistPath(_dir.toString(), "existing"));
        assertEquals(LocalBlacklistPathPreparator.DIRECTORY_EXISTS_VIEWABLE, exists.getMessage());

        String missing = _dir.resolve("missing").toString();
        // Opening needs the folder to exist; the error is viewable and names the missing path.
        BlacklistServiceException notFound = assertThrows(BlacklistServiceException.class,
                () -> preparator.checkAndPrepareExistingLocalBlacklistPath(missing));
        assertTrue(notFound.getMessage().contains(missing));
        assertTrue(notFound.isViewable());
        // Both sides are compared as absolute files, since the returned path may differ in form
        // from the one passed in.
        assertEquals(new File(_dir.toFile(), "existing").getAbsoluteFile(),
                new File(preparator.checkAndPrepareExistingLocalBlacklistPath(_dir.resolve("existing").toString()))
                        .getAbsoluteFile());
    }
}
