/*
 * Unchecked exception for that export service. Because it extends RuntimeException, the throws
 * clause on exportSdlProject does not force callers to catch it.
 */
package org.brarimex.editor.project.exportimport.services;

public class ExportSdltProjectServiceException extends RuntimeException {

  private static final long serialVersionUID = 3600516466989810507L;

  public ExportSdltProjectServiceException() {}

  public ExportSdltProjectServiceException(String message) {
    super(message);
  }

  public ExportSdltProjectServiceException(String message, Throwable throwable) {
    super(message, throwable);
  }

  public ExportSdltProjectServiceException(Throwable throwable) {
    super(throwable);
  }

}
