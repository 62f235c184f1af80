/*
 * Mutable holder that pairs a project path with an error message; both stay null until their
 * setters are called.
 */
package org.brarimex.editor.project.services;

public class BadProject {

   private String _errorMessage;

   private String _path;

   public String getErrorMessage() {
      return _errorMessage;
   }

   public String getPath() {
      return _path;
   }

   public void setErrorMessage(String errorMessage) {
      _errorMessage = errorMessage;
   }

   public void setPath(String path) {
      _path = path;
   }
}
