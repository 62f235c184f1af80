/*
 * Checked exception raised by ProjectManagerCreatorService.createProjectManager when a project
 * manager cannot be built. Each constructor only forwards its message, cause, viewable flag or
 * wrapped ViewableException to ViewableException and adds no state of its own.
 */
package org.brarimex.editor.project.manager.services;

import org.brarimex.editor.commons.services.ViewableException;

public class ProjectManagerCreatorException extends ViewableException {
  private static final long serialVersionUID = 2623629473011349481L;

  /**
   * Passes nothing on, so the message and cause keep the superclass defaults.
   */
  public ProjectManagerCreatorException() {
  }

  public ProjectManagerCreatorException(boolean viewable) {
    super(viewable);
  }

  public ProjectManagerCreatorException(String message) {
    super(message);
  }

  public ProjectManagerCreatorException(String message, boolean viewable) {
    super(message, viewable);
  }

  public ProjectManagerCreatorException(String message, Throwable cause) {
    super(message, cause);
  }

  public ProjectManagerCreatorException(String message, Throwable cause, boolean viewable) {
    super(message, cause, viewable);
  }

  public ProjectManagerCreatorException(Throwable cause) {
    super(cause);
  }

  public ProjectManagerCreatorException(Throwable cause, boolean viewable) {
    super(cause, viewable);
  }

  public ProjectManagerCreatorException(ViewableException e) {
    super(e);
  }

}
