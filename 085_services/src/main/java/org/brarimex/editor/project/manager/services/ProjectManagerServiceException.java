/*
 * Checked exception thrown by ProjectManagerService operations such as opening, closing,
 * activating, creating or loading projects. Every constructor forwards its arguments unchanged to
 * ViewableException, and the boolean overloads pass the viewable flag along with the message and
 * cause.
 */
package org.brarimex.editor.project.manager.services;

import org.brarimex.editor.commons.services.ViewableException;

public class ProjectManagerServiceException extends ViewableException {
  private static final long serialVersionUID = -2976194307579734335L;

  public ProjectManagerServiceException() {
    super();
  }

  public ProjectManagerServiceException(boolean viewable) {
    super(viewable);
  }

  public ProjectManagerServiceException(String message) {
    super(message);
  }

  public ProjectManagerServiceException(String message, boolean viewable) {
    super(message, viewable);
  }

  public ProjectManagerServiceException(String message, Throwable cause) {
    super(message, cause);
  }

  public ProjectManagerServiceException(String message, Throwable cause, boolean viewable) {
    super(message, cause, viewable);
  }

  public ProjectManagerServiceException(Throwable cause) {
    super(cause);
  }

  public ProjectManagerServiceException(Throwable cause, boolean viewable) {
    super(cause, viewable);
  }

  /**
   * Wraps another ViewableException by handing it to the superclass constructor.
   */
  public ProjectManagerServiceException(ViewableException e) {
    super(e);
  }

}
