/*
 * Spellcheck result for a continuous pass, adding a cursor position and an error total to the base
 * result.
 */
package org.brarimex.editor.xliff.services.spellcheck;

import org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition;

public class SpellcheckContinuousResult extends IteratableSpellcheckResult {

  private IndexCursorPosition _position;
  /**
   * Stays 0, and the position stays null, until the service sets them.
   */
  private int _totalErrors;

  public IndexCursorPosition getPosition() {
    return _position;
  }

  public int getTotalErrors() {
    return _totalErrors;
  }

  public void setPosition(IndexCursorPosition position) {
    this._position = position;
  }

  public void setTotalErrors(int totalErrors) {
    this._totalErrors = totalErrors;
  }
}
