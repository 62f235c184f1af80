/*
 * Exception type for glossary migration failures, built on ViewableException. Each constructor
 * passes its arguments straight to the matching superclass constructor, so a message, a cause and
 * the viewable flag can be set in any combination.
 */
package org.brarimex.editor.glossary.services;

import org.brarimex.editor.commons.services.ViewableException;

public class GlossaryMigratorServiceException extends ViewableException {

  private static final long serialVersionUID = -2791899783546828644L;

  public GlossaryMigratorServiceException() {}

  public GlossaryMigratorServiceException(boolean viewable) {
    super(viewable);
  }

  public GlossaryMigratorServiceException(String message) {
    super(message);
  }

  public GlossaryMigratorServiceException(String message, boolean viewable) {
    super(message, viewable);
  }

  public GlossaryMigratorServiceException(String message, Throwable cause) {
    super(message, cause);
  }

  public GlossaryMigratorServiceException(String message, Throwable cause, boolean viewable) {
    super(message, cause, viewable);
  }

  public GlossaryMigratorServiceException(Throwable cause) {
    super(cause);
  }

  public GlossaryMigratorServiceException(Throwable cause, boolean viewable) {
    super(cause, viewable);
  }

  /**
   * Builds from another ViewableException by handing it to the superclass constructor that takes
   * one.
   */
  public GlossaryMigratorServiceException(ViewableException e) {
    super(e);
  }
}
