/*
 * Immutable pair of a property name and its error message, each stored exactly as given, including
 * null.
 */
package org.brarimex.editor.mastersettings.model;

public class SingleInvalidProperty {

  private final String _errorMessage;

  private final String _propertyName;

  public SingleInvalidProperty(String propertyName, String errorMessage) {
    _propertyName = propertyName;
    _errorMessage = errorMessage;
  }

  public String getErrorMessage() {
    return _errorMessage;
  }

  public String getPropertyName() {
    return _propertyName;
  }
}
