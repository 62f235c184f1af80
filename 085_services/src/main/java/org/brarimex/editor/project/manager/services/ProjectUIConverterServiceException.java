/*
 * ViewableException subtype with the same constructor set as the other project manager exceptions.
 * Each constructor forwards its message, cause, viewable flag or wrapped exception unchanged to
 * the superclass, so the class differs from them only by type and callers can catch it separately.
 */
package org.brarimex.editor.project.manager.services;

import org.brarimex.editor.commons.services.ViewableException;

public class ProjectUIConverterServiceException extends ViewableException {
  private static final long serialVersionUID = 4677459487206203944L;

  /**
   * Leaves the message and cause at the superclass defaults.
   */
  public ProjectUIConverterServiceException() {
    super();
  }

  public ProjectUIConverterServiceException(boolean viewable) {
    super(viewable);
  }

  public ProjectUIConverterServiceException(String message) {
    super(message);
  }

  public ProjectUIConverterServiceException(String message, boolean viewable) {
    super(message, viewable);
  }

  public ProjectUIConverterServiceException(String message, Throwable cause) {
    super(message, cause);
  }

  public ProjectUIConverterServiceException(String message, Throwable cause, boolean viewable) {
    super(message, cause, viewable);
  }

  public ProjectUIConverterServiceException(Throwable cause) {
    super(cause);
  }

  public ProjectUIConverterServiceException(Throwable cause, boolean viewable) {
    super(cause, viewable);
  }

  public ProjectUIConverterServiceException(ViewableException e) {
    super(e);
  }

}
