/*
 * Maps the strings "SOURCE" and "TXLF" to enum constants through a lookup table that is filled
 * once when the class loads. Callers can test a string with isValid before calling parse, which
 * throws on unknown names.
 */
package org.brarimex.editor.quicktools.services.constants;

import java.util.HashMap;
import java.util.Map;

public enum PseudotranslateFileTabType {

  // @formatter:off

  SOURCE("SOURCE"),
  TXLF("TXLF")

  // @formatter:on
  ;

  /**
   * Keyed by getName, so lookup is case-sensitive: "source" is not found.
   */
  private static final Map<String, PseudotranslateFileTabType> map = new HashMap<String, PseudotranslateFileTabType>();

  static {
    for (PseudotranslateFileTabType name : PseudotranslateFileTabType.values()) {
      map.put(name.getName(), name);
    }
  }

  public static boolean isValid(String value) {
    return map.containsKey(value);
  }

  public static PseudotranslateFileTabType parse(String value) {
    PseudotranslateFileTabType name = map.get(value);
    if (name == null) {
      // Null input also ends here, because HashMap.get(null) returns null when no null key was
      // stored.
      throw new IllegalArgumentException(
          "PseudoTranslateFileTabType is null for value: " + value);
    }
    return name;
  }

  private final String _name;

  PseudotranslateFileTabType(String name) {
    _name = name;
  }

  public String getName() {
    return _name;
  }
}
