/*
 * Import outcome made of an error kind and an error flag.
 */
package org.brarimex.editor.project.exportimport.services;

public class ImportProjectResult {

  private boolean _errorOccured;
  private ImportProjectErrorEnum _errorType;

  public ImportProjectErrorEnum getErrorType() {
    return _errorType;
  }

  public boolean isErrorOccured() {
    return _errorOccured;
  }

  /**
   * Any call, even with null, also raises the error flag, and nothing clears it, so isErrorOccured
   * stays true once an error type is set.
   */
  public void setErrorType(ImportProjectErrorEnum errorType) {
    this._errorType = errorType;
    setErrorOccured(true);
  }

  private void setErrorOccured(boolean errorOccured) { //NOSONAR
    this._errorOccured = errorOccured;
  }
}
