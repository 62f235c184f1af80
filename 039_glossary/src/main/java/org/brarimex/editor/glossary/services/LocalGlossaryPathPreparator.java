/*
 * Validates local glossary folder paths before a glossary is opened or created, and throws
 * GlossaryServiceException with a localized message when a check fails. An existing path must
 * exist, be absolute and be a directory, and is returned normalized. A new path is built from a
 * sanitized name under the parent, and it must be absolute and not exist yet. Nothing is created
 * on disk here.
 */
package org.brarimex.editor.glossary.services;

import java.io.File;

import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.commons.utils.ReplaceForbiddenCharsUtils;

public class LocalGlossaryPathPreparator {

    public static final String DIRECTORY_DOES_NOT_EXIST_VIEWABLE = Messages
            .getString("LocalGlossaryPathPreparator.2");

    public static final String DIRECTORY_EXISTS_VIEWABLE = Messages.getString("LocalGlossaryPathPreparator.1");

    public static final String NEW_GLOSSARY_BAD_DIRECTORY_PATH_VIEWABLE = Messages
            .getString("LocalGlossaryPathPreparator.0");

    public static final String OPEN_GLOSSARY_BAD_DIRECTORY_PATH_VIEWABLE = Messages
            .getString("LocalGlossaryPathPreparator.3");

    public String checkAndPrepareExistingLocalGlossaryPath(String glossaryPath) {
        File file = new File(glossaryPath);

        // Existence is checked first, so a missing path gets its own message, with the path passed
        // as a format argument.
        if (!file.exists()) {
            throw new GlossaryServiceException(
                    String.format(DIRECTORY_DOES_NOT_EXIST_VIEWABLE, glossaryPath), true);
        }

        if (!file.isAbsolute() || !file.isDirectory()) {
            throw new GlossaryServiceException(OPEN_GLOSSARY_BAD_DIRECTORY_PATH_VIEWABLE, true);
        }

        return FilePathUtils.provideNormalizedPath(glossaryPath);
    }

    public String checkAndPrepareNewLocalGlossaryPath(String parentPath, String glossaryNewName) {
        // Characters in the name that are not allowed are replaced before the parent path is
        // joined. The joined path is returned without normalization.
        String glossaryFolderName = ReplaceForbiddenCharsUtils.replaceForbiddenChars(glossaryNewName);
        String folderPath = FilePathUtils.path(parentPath, glossaryFolderName);
        File file = new File(folderPath);

        if (!file.isAbsolute()) {
            throw new GlossaryServiceException(NEW_GLOSSARY_BAD_DIRECTORY_PATH_VIEWABLE, true);
        }

        if (file.exists()) {
            throw new GlossaryServiceException(DIRECTORY_EXISTS_VIEWABLE, true);
        }

        return folderPath;
    }

}
