/*
 * Exception declared by every IteratableSpellcheckService method. Each constructor forwards
 * unchanged to the matching ViewableException constructor, so the viewable flag and cause handling
 * live in that base class.
 */
package org.brarimex.editor.xliff.services.spellcheck;

import org.brarimex.editor.commons.services.ViewableException;

public class IteratableSpellcheckException extends ViewableException {

  /**
   * Fixed serial id, so serialized instances remain compatible while the fields stay the same.
   */
  private static final long serialVersionUID = 7726932513702105933L;

  public IteratableSpellcheckException() {
    super();
  }

  public IteratableSpellcheckException(boolean viewable) {
    super(viewable);
  }

  public IteratableSpellcheckException(String message) {
    super(message);
  }

  public IteratableSpellcheckException(String message, boolean viewable) {
    super(message, viewable);
  }

  public IteratableSpellcheckException(String message, Throwable cause) {
    super(message, cause);
  }

  public IteratableSpellcheckException(String message, Throwable cause,
                                       boolean viewable) {
    super(message, cause, viewable);
  }

  public IteratableSpellcheckException(Throwable cause) {
    super(cause);
  }

  public IteratableSpellcheckException(Throwable cause,
                                       boolean viewable) {
    super(cause, viewable);
  }

  /**
   * Turns another ViewableException into this type through the base class.
   */
  public IteratableSpellcheckException(ViewableException exception) {
    super(exception);
  }
}
