/*
 * Checks how a term import policy maps to its update option and how GlossaryUrlHelper.correct
 * treats a path for each glossary kind. It also checks the folder rules
 * LocalGlossaryPathPreparator applies before a local glossary is created or opened.
 */
package org.brarimex.editor.glossary.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.brarimex.tm3.api.UpdateOption;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules a glossary import and the opening or creation of a local glossary rest on.
 */
class GlossaryImportRulesTest {

    /**
     * JUnit makes a fresh temporary folder for each test and deletes it afterwards, so the
     * existing and missing folders below start from a known state.
     */
    @TempDir
    Path _dir;

    @Test
    void importPolicyAndUrlKindsAreReadAsTheDialogsSendThem() {
        assertEquals(UpdateOption.OVERWRITE_WHEN_IDENTICAL_ATTRIBUTES,
                TermImportPolicy.OVERWRITE_WHEN_IDENTICAL_ATTRIBUTES.getUpdateOption());
        // A local path gets the local protocol prefixed, while the HTTP and WFA kinds pass their
        // text through unchanged and an unknown kind is refused.
        assertEquals(GlossaryUrlHelper.LOCAL_PROTOCOL + "/g/x", GlossaryUrlHelper.correct("/g/x", GlossaryViewConstants.LOCAL));
        assertEquals("tmgrs://h/g", GlossaryUrlHelper.correct("tmgrs://h/g", GlossaryViewConstants.HTTP));
        assertEquals("anything", GlossaryUrlHelper.correct("anything", GlossaryViewConstants.WFA));
        assertThrows(IllegalArgumentException.class, () -> GlossaryUrlHelper.correct("x", "ftp"));
    }

    @Test
    void localFoldersMustExistToOpenAndMustNotExistToCreate() throws Exception {
        LocalGlossaryPathPreparator preparator = new LocalGlossaryPathPreparator();
        Files.createDirectory(_dir.resolve("existing"));

        // Creation is refused when the target folder already exists, with the viewable message
        // constant as text.
        GlossaryServiceException exists = assertThrows(GlossaryServiceException.class,
                () -> preparator.checkAndPrepareNewLocalGlossaryPath(_dir.toString(), "existing"));
        assertEquals(LocalGlossaryPathPreparator.DIRECTORY_EXISTS_VIEWABLE, exists.getMessage());
        // A relative parent folder is refused too, even though the glossary name is new.
        assertThrows(GlossaryServiceException.class,
                () -> preparator.checkAndPrepareNewLocalGlossaryPath("relative", "fresh"));

        String missing = _dir.resolve("missing").toString();
        GlossaryServiceException notFound = assertThrows(GlossaryServiceException.class,
                () -> preparator.checkAndPrepareExistingLocalGlossaryPath(missing));
        // Opening a folder that does not exist fails with a message that includes the missing
        // path.
        assertTrue(notFound.getMessage().contains(missing));
    }
}
