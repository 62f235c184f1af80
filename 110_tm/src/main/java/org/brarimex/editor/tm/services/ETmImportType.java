package org.brarimex.editor.tm.services;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumerator describing possible TM import types
 */
public enum ETmImportType {
  /**
   * Values must stay unique, since parse looks types up by value.
   */
  TMX("tmx", Messages.getString("ETmImportType.0"), "tmx"), 
  WF("wf", Messages.getString("ETmImportType.1"), "txt");

  private static final Map<String, ETmImportType> map;

  static {
    map = new HashMap<String, ETmImportType>();
    for (ETmImportType option : ETmImportType.values()) {
      map.put(option.getValue(), option);
    }
  }

  /**
   * find type based on its description, ignoring case
   * 
   * @param importType {@link String} description used to find type
   * 
   * @return {@link ETmImportType}, or null if none matches
   */
  public static ETmImportType getTypeForDesription(String importType) {
    // A null argument matches nothing and gives null.
    for (ETmImportType tmImportType : values()) {
      if (tmImportType.getDescription().equalsIgnoreCase(importType)) {
        return tmImportType;
      }
    }
    return null;
  }

  /**
   * parse type based on {@link String} representation
   * 
   * @param value {@link String} value used to parse type
   * 
   * @return {@link ETmImportType}
   */
  public static ETmImportType parse(String value) {
    ETmImportType tmImportType = map.get(value);
    if (tmImportType == null)
      throw new IllegalArgumentException(
          "tmImportType is null for ETmImportType value: " + value);

    return tmImportType;
  }

  private final String _description;
  private final String _supportedExtension;
  private final String _value;

  private ETmImportType(String value, String description, String supportedExtension) {
    _description = description;
    _supportedExtension = supportedExtension;
    _value = value;
  }

  public String getDescription() {
    return _description;
  }

  public String getSupportedExtension() {
    return _supportedExtension;
  }

  public String getValue() {
    return _value;
  }
}
