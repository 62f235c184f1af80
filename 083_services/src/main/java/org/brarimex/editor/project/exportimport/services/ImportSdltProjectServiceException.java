/*
 * Unchecked exception for the package import service. Extending RuntimeException means callers
 * need not catch it despite the throws clauses.
 */
package org.brarimex.editor.project.exportimport.services;

public class ImportSdltProjectServiceException extends RuntimeException {

  private static final long serialVersionUID = 6720088515236886119L;

  public ImportSdltProjectServiceException() {}

  public ImportSdltProjectServiceException(String message) {
    super(message);
  }

  public ImportSdltProjectServiceException(String message, Throwable cause) {
    super(message, cause);
  }

  public ImportSdltProjectServiceException(Throwable cause) {
    super(cause);
  }

}
