/*
 * Checks folder paths for local blacklists before one is opened or created. Problems are reported
 * as viewable BlacklistServiceException with localized text from Messages. An existing path must
 * exist, be absolute and be a directory, and is then normalized by FilePathUtils. A new path gets
 * forbidden characters replaced in its folder name, is joined to the parent, and must be absolute
 * and not yet exist. The new path is not normalized, and the folder is not created here.
 */
package org.brarimex.editor.blacklist.services;

import java.io.File;

import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.commons.utils.ReplaceForbiddenCharsUtils;

public class LocalBlacklistPathPreparator {

    public static final String DIRECTORY_EXISTS_VIEWABLE = Messages.getString("LocalBlacklistPathPreparator.1"); //$NON-NLS-1$
    private static final String DIRECTORY_DOES_NOT_EXIST_VIEWABLE = Messages.getString("LocalBlacklistPathPreparator.2"); //$NON-NLS-1$
    private static final String NEW_BLACKLIST_BAD_DIRECTORY_PATH_VIEWABLE = Messages
            .getString("LocalBlacklistPathPreparator.0"); //$NON-NLS-1$
    private static final String OPEN_BLACKLIST_BAD_DIRECTORY_PATH_VIEWABLE = Messages
            .getString("LocalBlacklistPathPreparator.3"); //$NON-NLS-1$

    public String checkAndPrepareExistingLocalBlacklistPath(String blacklistPath) {
        File file = new File(blacklistPath);
        // The existence check runs first, so a missing path gets the more specific message; only
        // this message is used as a format string and receives the path.
        if (!file.exists()) {
            throw new BlacklistServiceException(String.format(DIRECTORY_DOES_NOT_EXIST_VIEWABLE, blacklistPath), true);
        }
        // An existing but relative path, or an existing file that is not a directory, gets the
        // generic bad-path message.
        if (!file.isAbsolute() || !file.isDirectory()) {
            throw new BlacklistServiceException(OPEN_BLACKLIST_BAD_DIRECTORY_PATH_VIEWABLE, true);
        }

        blacklistPath = FilePathUtils.provideNormalizedPath(blacklistPath);
        return blacklistPath;
    }

    public String checkAndPrepareNewLocalBlacklistPath(String parentPath, String folderName) {
        // Only the folder name is cleaned; characters in parentPath are kept as given.
        String blacklistFolderName = ReplaceForbiddenCharsUtils.replaceForbiddenChars(folderName);
        String folderPath = FilePathUtils.path(parentPath, blacklistFolderName);
        File file = new File(folderPath);
        // The check is made on the joined path, so a relative parentPath fails here even when the
        // folder name is valid.
        if (!file.isAbsolute()) {
            throw new BlacklistServiceException(NEW_BLACKLIST_BAD_DIRECTORY_PATH_VIEWABLE, true);
        }
        if (file.exists()) {
            throw new BlacklistServiceException(DIRECTORY_EXISTS_VIEWABLE, true);
        }

        return folderPath;
    }

}
