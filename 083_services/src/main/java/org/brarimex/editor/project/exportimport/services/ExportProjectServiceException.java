/*
 * Exception for failures of ExportProjectService.export, built on ViewableException. Each
 * constructor hands its message, cause and viewable flag straight to the matching superclass
 * constructor and adds no state of its own.
 */
package org.brarimex.editor.project.exportimport.services;

import org.brarimex.editor.commons.services.ViewableException;

public class ExportProjectServiceException extends ViewableException {

  private static final long serialVersionUID = -2905819924207920669L;

  /**
   * Relies on the superclass no-argument constructor.
   */
  public ExportProjectServiceException() {
  }

  public ExportProjectServiceException(boolean viewable) {
    super(viewable);
  }

  public ExportProjectServiceException(String message) {
    super(message);
  }

  public ExportProjectServiceException(String message, boolean viewable) {
    super(message, viewable);
  }

  public ExportProjectServiceException(String message, Throwable cause) {
    super(message, cause);
  }

  public ExportProjectServiceException(String message, Throwable cause, boolean viewable) {
    super(message, cause, viewable);
  }

  public ExportProjectServiceException(Throwable cause) {
    super(cause);
  }

  public ExportProjectServiceException(Throwable cause, boolean viewable) {
    super(cause, viewable);
  }

  /**
   * Passing e to super selects the superclass constructor that best matches a ViewableException
   * argument.
   */
  public ExportProjectServiceException(ViewableException e) {
    super(e);
  }

}
