/*
 * Enumerates analyzer update options, each holding a display string fetched from Messages once,
 * when the enum class initializes.
 */
package org.brarimex.editor.project.analyzer.services;

public enum AnalyzerUpdateOption {
  APPEND(Messages.getString("AnalyzerUpdateOption.0")),
  DONTADDTOTM(Messages.getString("AnalyzerUpdateOption.4")),
  DONTOVERWRITE(Messages.getString("AnalyzerUpdateOption.3")),
  OVERWRITE(Messages.getString("AnalyzerUpdateOption.1")),
  OVERWRITE_WHEN_IDENTICAL_ATTRIBUTES(
      Messages.getString("AnalyzerUpdateOption.2"));

  public static AnalyzerUpdateOption parse(String value) {
    for (AnalyzerUpdateOption enumType : values()) {
      // Compares against the constant name, because toString is not overridden, not against the
      // display text; a null or unmatched value returns null.
      if (enumType.toString().equals(value)) {
        return enumType;
      }
    }
    return null;
  }

  private final String _display;

  private AnalyzerUpdateOption(String display) {
    _display = display;
  }

  public String getDisplay() {
    return _display;
  }
}
