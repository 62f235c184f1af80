/*
 * Holds the quick-open file paths; null or empty means the user picks files, and a single entry
 * may hold semicolon-separated paths.
 */
package org.brarimex.editor.project.desktop.quick;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QuickOpenTxlfParameter extends AbstractProgressActionParameter {
   private String[] _filePaths;

   public String[] getFilePaths() {
      return _filePaths;
   }

   public void setFilePaths(String[] filePaths) {
      _filePaths = filePaths;
   }
}
