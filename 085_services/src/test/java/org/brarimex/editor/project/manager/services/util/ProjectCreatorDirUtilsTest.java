/*
 * Tests the folder helpers for a new project: checkProjectLocation accepts a parent path and a
 * name only when both are given and no folder of that name exists yet, and the language and TM
 * folders are made under a subfolder named by the locale code.
 */
package org.brarimex.editor.project.manager.services.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.brarimex.foundation.locale.Locale;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectCreatorDirUtilsTest {

    @TempDir
    Path _dir;

    @Test
    void newProjectNeedsAFreeFolderAndAName() {
        String location = _dir.toString();
        assertTrue(ProjectCreatorDirUtils.checkProjectLocation(location, "fresh"));
        assertTrue(new File(location, "taken").mkdir());
        assertFalse(ProjectCreatorDirUtils.checkProjectLocation(location, "taken"));
        // An empty name and a null location are rejected by returning false, not by throwing.
        assertFalse(ProjectCreatorDirUtils.checkProjectLocation(location, ""));
        assertFalse(ProjectCreatorDirUtils.checkProjectLocation(null, "fresh"));
    }

    @Test
    void languageAndTmFoldersAreCreatedUnderTheLocaleCode() {
        File langDir = ProjectCreatorDirUtils.createLangFolder(_dir.toFile(), Locale.get("de-DE"));
        File tmDir = ProjectCreatorDirUtils.createTmFolder(langDir);

        assertEquals(new File(_dir.toFile(), "de-DE"), langDir);
        assertTrue(tmDir.isDirectory());
        assertEquals(new File(langDir, ProjectCreatorDirUtils.TM_FOLDER), tmDir);
        // A null locale gives null rather than a folder.
        assertNull(ProjectCreatorDirUtils.createLangFolder(_dir.toFile(), null));
    }
}
