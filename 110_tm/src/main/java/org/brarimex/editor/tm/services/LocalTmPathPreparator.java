/*
 * Validates file-system paths for opening an existing local TM folder or creating a new one. Each
 * failure is reported as a TmServiceException carrying a message looked up by key.
 */
package org.brarimex.editor.tm.services;

import java.io.File;

import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.commons.utils.ReplaceForbiddenCharsUtils;

public class LocalTmPathPreparator {

  public static final String DIRECTORY_DOES_NOT_EXIST_VIEWABLE =
      Messages.getString("LocalTmPathPreparator.2");

  public static final String DIRECTORY_EXISTS_VIEWABLE =
      Messages.getString("LocalTmPathPreparator.1");

  private static final String NEW_TM_BAD_DIRECTORY_PATH_VIEWABLE =
      Messages.getString("LocalTmPathPreparator.0");

  private static final String OPEN_TM_BAD_DIRECTORY_PATH_VIEWABLE =
      Messages.getString("LocalTmPathPreparator.3");

  /**
   * Existence is checked first, so a missing path gets the message formatted with that path. An
   * existing path must then be absolute and a directory, so a relative path to a real folder is
   * rejected too.
   */
  public String checkAndPrepareExistingLocalTmPath(String tmPath) {
    File file = new File(tmPath);
    if (!file.exists()) {
      throw new TmServiceException(
          String.format(DIRECTORY_DOES_NOT_EXIST_VIEWABLE, tmPath), true);
    }
    if (!file.isAbsolute() || !file.isDirectory()) {
      throw new TmServiceException(OPEN_TM_BAD_DIRECTORY_PATH_VIEWABLE, true);
    }
    tmPath = FilePathUtils.provideNormalizedPath(tmPath);
    return tmPath;
  }

  /**
   * Forbidden characters in the folder name are replaced before joining, so the returned path may
   * differ from the requested name. The folder is only checked, not created, and must not already
   * exist.
   */
  public String checkAndPrepareNewLocalTmPath(String parentPath,
      String folderName) {
    String tmFolderName = ReplaceForbiddenCharsUtils.replaceForbiddenChars(folderName);
    String folderPath = FilePathUtils.path(parentPath, tmFolderName);
    File file = new File(folderPath);
    if (!file.isAbsolute()) {
      throw new TmServiceException(NEW_TM_BAD_DIRECTORY_PATH_VIEWABLE, true);
    }
    if (file.exists()) {
      throw new TmServiceException(DIRECTORY_EXISTS_VIEWABLE, true);
    }
    return folderPath;
  }
}
