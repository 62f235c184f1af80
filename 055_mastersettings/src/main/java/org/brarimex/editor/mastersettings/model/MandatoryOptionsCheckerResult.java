/*
 * Accumulates SingleInvalidProperty entries in a list that starts empty and keeps them in the
 * order addInvalidProperty receives them.
 */
package org.brarimex.editor.mastersettings.model;

import java.util.ArrayList;
import java.util.List;

public class MandatoryOptionsCheckerResult {

  private final List<SingleInvalidProperty> _invalidProperties;

  public MandatoryOptionsCheckerResult() {
    _invalidProperties = new ArrayList<SingleInvalidProperty>();
  }

  public void addInvalidProperty(
      SingleInvalidProperty invalidProperty) {
    _invalidProperties.add(invalidProperty);
  }

  /**
   * Returns the internal list itself, so a caller's changes to it also change this result.
   */
  public List<SingleInvalidProperty> getInvalidProperties() {
    return _invalidProperties;
  }
}
