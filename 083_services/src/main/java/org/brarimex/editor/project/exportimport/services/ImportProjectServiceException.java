/*
 * Exception for import service failures, built on ViewableException. Each constructor forwards its
 * message, cause and viewable flag unchanged to the matching superclass constructor.
 */
package org.brarimex.editor.project.exportimport.services;

import org.brarimex.editor.commons.services.ViewableException;

public class ImportProjectServiceException extends ViewableException {

  private static final long serialVersionUID = 8825321039207808329L;

  /**
   * Relies on the superclass no-argument constructor.
   */
  public ImportProjectServiceException() {
  }

  public ImportProjectServiceException(boolean viewable) {
    super(viewable);
  }

  public ImportProjectServiceException(String message) {
    super(message);
  }

  public ImportProjectServiceException(String message, boolean viewable) {
    super(message, viewable);
  }

  public ImportProjectServiceException(String message, Throwable cause) {
    super(message, cause);
  }

  public ImportProjectServiceException(String message, Throwable cause, boolean viewable) {
    super(message, cause, viewable);
  }

  public ImportProjectServiceException(Throwable cause) {
    super(cause);
  }

  public ImportProjectServiceException(Throwable cause, boolean viewable) {
    super(cause, viewable);
  }

  /**
   * Passing e to super selects the superclass constructor that best matches a ViewableException
   * argument.
   */
  public ImportProjectServiceException(ViewableException e) {
    super(e);
  }

}
