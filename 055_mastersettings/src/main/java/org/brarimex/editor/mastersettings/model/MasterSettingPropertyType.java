/*
 * Enumerates setting value kinds, each with a lowercase name, and maps a name back to its kind
 * through a table built once when the class loads.
 */
package org.brarimex.editor.mastersettings.model;

import java.util.HashMap;
import java.util.Map;

public enum MasterSettingPropertyType {

  BOOLEAN("boolean"), GROUP("group"), INTEGER("integer"), LONG("long"), STRING(
      "string");

  /**
   * This initializer runs before the static block below, because static initializers execute in
   * textual order after the enum constants exist.
   */
  private static final Map<String, MasterSettingPropertyType> map = new HashMap<>();

  static {
    for (MasterSettingPropertyType type : values())
      map.put(type.getName(), type);
  }

  /**
   * Lookup is exact: boolean returns BOOLEAN, while Boolean, an unknown name, or null throws
   * IllegalArgumentException.
   */
  public static MasterSettingPropertyType parse(String name) {
    MasterSettingPropertyType result = map.get(name);
    if (result == null) {
      throw new IllegalArgumentException(
          "MasterSettingPropertyType is null for value: " + name);
    }
    return result;
  }

  private final String _name;

  MasterSettingPropertyType(String name) {
    _name = name;
  }

  public String getName() {
    return _name;
  }
}
