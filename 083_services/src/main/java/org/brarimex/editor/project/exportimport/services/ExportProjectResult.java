/*
 * Carries the list of files that an export created. The list is set once through the constructor
 * and is stored and returned as the same reference, without being copied.
 */
package org.brarimex.editor.project.exportimport.services;

import java.io.File;
import java.util.List;

public class ExportProjectResult {

  private List<File> _createdBilingualGlpFiles;

  public ExportProjectResult(List<File> createdFiles) {
    setCreatedBilingualGlpFiles(createdFiles);
  }

  public List<File> getCreatedBilingualGlpFiles() {
    return _createdBilingualGlpFiles;
  }

  private void setCreatedBilingualGlpFiles(List<File> createFiles) {
    this._createdBilingualGlpFiles = createFiles;
  }
}
