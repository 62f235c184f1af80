/*
 * Exception for glossary service failures, built on ViewableException. Every constructor forwards
 * its arguments unchanged to the matching superclass constructor.
 */
package org.brarimex.editor.glossary.services;

import org.brarimex.editor.commons.services.ViewableException;

public class GlossaryServiceException extends ViewableException {

  private static final long serialVersionUID = 3696611803803630348L;

  /**
   * Create an empty exception
   */
  public GlossaryServiceException() {
    super();
  }

  /**
   * Create with error message or code
   */
  public GlossaryServiceException(String errorMessage) {
    super(errorMessage);
  }

  /**
   * Create with error message or code and embedded exception
   */
  public GlossaryServiceException(String errorMessage, Throwable t) {
    super(errorMessage, t);
  }

  /**
   * The viewable flag is passed through to ViewableException, either alone here or together with a
   * message or cause in the overloads below.
   */
  public GlossaryServiceException(boolean viewable) {
    super(viewable);
  }

  public GlossaryServiceException(Throwable t) {
    super(t);
  }

  public GlossaryServiceException(String errorMessage, boolean viewable) {
    super(errorMessage, viewable);
  }

  public GlossaryServiceException(String errorMessage, Throwable t, boolean viewable) {
    super(errorMessage, t, viewable);
  }

  public GlossaryServiceException(Throwable t, boolean viewable) {
    super(t, viewable);
  }

  /**
   * Builds from another ViewableException through the superclass constructor that takes one.
   */
  public GlossaryServiceException(ViewableException e) {
    super(e);
  }
}
