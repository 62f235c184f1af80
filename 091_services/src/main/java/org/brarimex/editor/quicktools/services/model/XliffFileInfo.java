/*
 * Holds a file's name, size, bilingment and path in final fields that are set once in the
 * constructor and read through getters. CleanupXliffFileInfo and XliffFileInfoExtended extend it.
 */
package org.brarimex.editor.quicktools.services.model;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.string.FileNameString;

public class XliffFileInfo {

  private final Bilingment _bilingment;
  private final String _name;
  private final FileNameString _path;
  /**
   * Size is kept as a string, so the caller supplies any units or formatting.
   */
  private final String _size;

  /**
   * Arguments come in the order name, size, bilingment, path, and subclasses repeat this order in
   * their super calls.
   */
  public XliffFileInfo(String name, String size, Bilingment bilingment,
      FileNameString path) {
    _name = name;
    _size = size;
    _bilingment = bilingment;
    _path = path;
  }

  public Bilingment getBilingment() {
    return _bilingment;
  }

  public String getName() {
    return _name;
  }

  public FileNameString getPath() {
    return _path;
  }

  public String getSize() {
    return _size;
  }
}
