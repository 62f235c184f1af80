/*
 * Exception type built on ViewableException. Each constructor forwards its message, cause and
 * viewable flag unchanged to the matching superclass constructor.
 */
package org.brarimex.editor.project.exportimport.services;

import org.brarimex.editor.commons.services.ViewableException;

public class ProjectExchangerException extends ViewableException {

  private static final long serialVersionUID = -251924405037909298L;

  /**
   * Relies on the superclass no-argument constructor.
   */
  public ProjectExchangerException() {
  }

  public ProjectExchangerException(boolean viewable) {
    super(viewable);
  }

  public ProjectExchangerException(String message) {
    super(message);
  }

  public ProjectExchangerException(String message, boolean viewable) {
    super(message, viewable);
  }

  public ProjectExchangerException(String message, Throwable cause) {
    super(message, cause);
  }

  public ProjectExchangerException(String message, Throwable cause, boolean viewable) {
    super(message, cause, viewable);
  }

  public ProjectExchangerException(Throwable cause) {
    super(cause);
  }

  public ProjectExchangerException(Throwable cause, boolean viewable) {
    super(cause, viewable);
  }

  /**
   * Passing e to super selects the superclass constructor that best matches a ViewableException
   * argument.
   */
  public ProjectExchangerException(ViewableException e) {
    super(e);
  }

}
