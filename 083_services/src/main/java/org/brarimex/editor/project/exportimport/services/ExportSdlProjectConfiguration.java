/*
 * Settings bean for ExportSdltProjectService. It holds the project, a progress monitor and three
 * path strings: a temporary destination, the final destination and an existing project file. All
 * fields start null. Unlike ExportProjectServiceConfig, no default monitor is set here, so
 * getMonitor returns null until setMonitor is called.
 */
package org.brarimex.editor.project.exportimport.services;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.project.services.MlProject;

public class ExportSdlProjectConfiguration {

  /**
   * Paths are kept as plain strings and are neither checked nor normalized here.
   */
  private String _temporaryExportDestinationPath;
  private String _exportDestinationPath;
  private MlProject _mlProject;
  private ProcessMonitor _monitor;
  private String _originalSdlProjectFilePath;

  public String getExportDestinationPath() {
    return _exportDestinationPath;
  }

  public MlProject getMlProject() {
    return _mlProject;
  }

  public ProcessMonitor getMonitor() {
    return _monitor;
  }

  public String getOriginalSdlProjectFilePath() {
    return _originalSdlProjectFilePath;
  }

  public String getTemporaryExportDestinationPath() {
    return _temporaryExportDestinationPath;
  }

  public void setExportDestinationPath(String exportDestinationPath) {
    this._exportDestinationPath = exportDestinationPath;
  }

  public void setMlProject(MlProject mlProject) {
    this._mlProject = mlProject;
  }

  public void setMonitor(ProcessMonitor monitor) {
    this._monitor = monitor;
  }

  public void setOriginalSdlProjectFilePath(String originalSdlProjectFilePath) {
    this._originalSdlProjectFilePath = originalSdlProjectFilePath;
  }

  public void setTemporaryExportDestinationPath(String temporaryExportDestinationPath) {
    this._temporaryExportDestinationPath = temporaryExportDestinationPath;
  }

}
