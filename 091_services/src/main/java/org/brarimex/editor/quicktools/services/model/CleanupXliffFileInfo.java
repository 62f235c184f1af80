/*
 * Extends XliffFileInfo with a root directory and an integer root id. Callers can draw ids from a
 * static counter shared by all instances.
 */
package org.brarimex.editor.quicktools.services.model;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.string.FileNameString;

public class CleanupXliffFileInfo extends XliffFileInfo {

  private static int ROOT_COUNTER = 0;

  /**
   * Post-increment returns the value before bumping it, so the first call gives 0 and the second
   * gives 1.
   */
  public static int getNextId() {
    return ROOT_COUNTER++;
  }

  private final String _rootDir;
  private final int _rootId;

  public CleanupXliffFileInfo(String name, String size, Bilingment bilingment,
      FileNameString path, String rootDir, int rootId) {
    super(name, size, bilingment, path);
    _rootDir = rootDir;
    _rootId = rootId;
  }

  public String getRootDir() {
    return _rootDir;
  }

  public int getRootId() {
    return _rootId;
  }
}
