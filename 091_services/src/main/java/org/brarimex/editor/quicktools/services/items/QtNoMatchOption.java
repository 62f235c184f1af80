/*
 * Defines three choices, each tied to a lower camel-case string that both getName and toString
 * return. A static table built at class load turns such a string back into its constant.
 */
package org.brarimex.editor.quicktools.services.items;

import java.util.HashMap;
import java.util.Map;

public enum QtNoMatchOption {

  // @formatter:off

  COPY_SOURCE("copySource"),
  COPY_ALL_TAGS("copyAllTags"),
  DO_NOTHING("doNothing");

  // @formatter:on

  private static final Map<String, QtNoMatchOption> map = new HashMap<String, QtNoMatchOption>();

  static {
    for (QtNoMatchOption name : QtNoMatchOption.values()) {
      map.put(name.getName(), name);
    }
  }

  /**
   * Reverses getName: parse("copyAllTags") yields COPY_ALL_TAGS. The constant name "COPY_ALL_TAGS"
   * is not a key, so it throws, and so does null.
   */
  public static QtNoMatchOption parse(String name) {
    QtNoMatchOption storingType = map.get(name);
    if (storingType == null) {
      throw new IllegalArgumentException("invalid option type");
    }
    return storingType;
  }

  private final String _name;

  private QtNoMatchOption(String name) {
    _name = name;
  }

  public String getName() {
    return _name;
  }

  public static boolean isValid(String name) {
    return map.containsKey(name);
  }

  @Override
  public String toString() {
    return _name;
  }
}
