/*
 * Settings bean for ImportSdltProjectService.importSdltProject. It names the package file to read,
 * the target project and a progress monitor; all three start null and are stored as given.
 */
package org.brarimex.editor.project.exportimport.services;

import java.io.File;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.project.services.MlProject;

public class ImportSdltProjectConfig {

  private MlProject _mlProject;
  /**
   * No default monitor is installed here, unlike ExportProjectServiceConfig.
   */
  private ProcessMonitor _processMonitor;
  private File _projectPackage;

  public MlProject getMlProject() {
    return _mlProject;
  }

  public ProcessMonitor getProcessMonitor() {
    return _processMonitor;
  }

  public File getProjectPackage() {
    return _projectPackage;
  }

  public void setMlProject(MlProject mlProject) {
    this._mlProject = mlProject;
  }

  public void setProcessMonitor(ProcessMonitor processMonitor) {
    this._processMonitor = processMonitor;
  }

  public void setProjectPackage(File projectPackage) {
    this._projectPackage = projectPackage;
  }

}
