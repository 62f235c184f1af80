/*
 * Signals analyzer service failures as a ViewableException. Each constructor passes its arguments
 * unchanged to the matching superclass constructor, so the message, the cause and the viewable
 * flag behave as the superclass defines.
 */
package org.brarimex.editor.project.analyzer.services;

import org.brarimex.editor.commons.services.ViewableException;

public class AnalyzerServiceException extends ViewableException {
  private static final long serialVersionUID = -5675295651392007590L;

  public AnalyzerServiceException() {
    super();
  }

  /**
   * The viewable flag is handed over unchanged, and its effect is decided by the superclass.
   */
  public AnalyzerServiceException(boolean viewable) {
    super(viewable);
  }

  public AnalyzerServiceException(String message) {
    super(message);
  }

  public AnalyzerServiceException(String message, boolean viewable) {
    super(message, viewable);
  }

  public AnalyzerServiceException(String message, Throwable cause) {
    super(message, cause);
  }

  public AnalyzerServiceException(String message, Throwable cause,
      boolean viewable) {
    super(message, cause, viewable);
  }

  public AnalyzerServiceException(Throwable cause) {
    super(cause);
  }

  public AnalyzerServiceException(Throwable cause, boolean viewable) {
    super(cause, viewable);
  }

  /**
   * Builds this exception from an existing ViewableException through the superclass constructor
   * that accepts one.
   */
  public AnalyzerServiceException(ViewableException exception) {
    super(exception);
  }
}
