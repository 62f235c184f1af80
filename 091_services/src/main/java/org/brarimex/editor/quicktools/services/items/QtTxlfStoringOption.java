/*
 * Lists three storing choices and converts between each constant and its string. getName and
 * toString return the string, and a lookup map built at class load does the reverse through parse
 * and isValid.
 */
package org.brarimex.editor.quicktools.services.items;

import java.util.HashMap;
import java.util.Map;

public enum QtTxlfStoringOption {

  // @formatter:off

  NEXT_TO_SOURCE("nextToSource"),
  /**
   * The string "insideSubfolder" differs from the constant name, so parse accepts only this
   * string, not "STRUCTURE_INSIDE_SUBFOLDER".
   */
  STRUCTURE_INSIDE_SUBFOLDER("insideSubfolder"),
  DO_NOT_CREATE("doNotCreate");

  // @formatter:on

  private static final Map<String, QtTxlfStoringOption> map = new HashMap<String, QtTxlfStoringOption>();

  static {
    for (QtTxlfStoringOption name : QtTxlfStoringOption.values()) {
      map.put(name.getName(), name);
    }
  }

  public static boolean isValid(String value) {
    return map.containsKey(value);
  }

  /**
   * Throws IllegalArgumentException for any string missing from the table, null included. Call
   * isValid first to avoid the exception.
   */
  public static QtTxlfStoringOption parse(String name) {
    QtTxlfStoringOption storingType = map.get(name);
    if (storingType == null) {
      throw new IllegalArgumentException("invalid option type");
    }
    return storingType;
  }

  private final String _name;

  private QtTxlfStoringOption(String name) {
    _name = name;
  }

  public String getName() {
    return _name;
  }

  @Override
  public String toString() {
    return _name;
  }
}
