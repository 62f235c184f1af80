/*
 * Maps TU import option strings to constants, each carrying a localized description and the
 * UpdateOption it corresponds to, so a stored string can be turned into an update rule.
 */
package org.brarimex.editor.tm.services;

import org.brarimex.tm3.api.UpdateOption;

public enum ETuImportOption {
  APPEND("append", Messages.getString("ETuImportOption.0"), UpdateOption.APPEND), 
  DONTOVERWRITE("notOverwrite", Messages.getString("ETuImportOption.1"), UpdateOption.DONTOVERWRITE), 
  OVERWRITE_VALUE("overwrite", Messages.getString("ETuImportOption.2"), UpdateOption.OVERWRITE), 
  OVERWRITE_WHEN_IDENTICAL_ATTRIBUTES("attrOverwrite", Messages.getString("ETuImportOption.3"), UpdateOption.OVERWRITE_WHEN_IDENTICAL_ATTRIBUTES);

  /**
   * Scans the constants comparing values case-insensitively, so "OVERWRITE" yields
   * OVERWRITE_VALUE; an unknown string or null matches nothing and falls back to APPEND instead of
   * failing.
   */
  public static ETuImportOption getType(String option) {
    for (ETuImportOption importOption : ETuImportOption.values()) {
      if (importOption.getValue().equalsIgnoreCase(option)) {
        return importOption;
      }
    }
    return APPEND;
  }

  private final String _description;
  private final UpdateOption _updateOption;

  private final String _value;

  private ETuImportOption(String value, String description, UpdateOption updateOption) {
    _value = value;
    _description = description;
    _updateOption = updateOption;
  }

  public String getDescription() {
    return _description;
  }

  public UpdateOption getUpdateOption() {
    return _updateOption;
  }

  public String getValue() {
    return _value;
  }
}
