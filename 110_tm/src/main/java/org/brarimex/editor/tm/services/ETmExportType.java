/*
 * Enumerates TM export formats, each with a lookup value, a localized description and its file
 * extensions; a static map keyed by value lets getType turn a stored string back into a constant.
 */
package org.brarimex.editor.tm.services;

import java.util.HashMap;
import java.util.Map;

public enum ETmExportType {
  TMX("tmx", Messages.getString("ETmExportType.0"), new String[] {
      "tmx"
  });

  private static final Map<String, ETmExportType> map;

  static {
    map = new HashMap<>();
    for (ETmExportType option : ETmExportType.values()) {
      map.put(option.getValue(), option);
    }
  }

  /**
   * Lookup is exact and case-sensitive: "tmx" returns TMX, while "TMX" or null throws
   * IllegalArgumentException.
   */
  public static ETmExportType getType(String value) {
    ETmExportType tmExportType = map.get(value);

    if (tmExportType == null) {
      throw new IllegalArgumentException(
          "tmExportType is null for ETmExportType value: " + value);
    }

    return tmExportType;
  }

  private final String _description;
  private final String[] _supportedExtensions;
  private final String _value;

  private ETmExportType(String value, String description, String[] supportedExtensions) {
    _value = value;
    _description = description;
    _supportedExtensions = supportedExtensions;
  }

  public String getDescription() {
    return _description;
  }

  public String[] getSupportedExtensions() {
    return _supportedExtensions;
  }

  public String getValue() {
    return _value;
  }
}
