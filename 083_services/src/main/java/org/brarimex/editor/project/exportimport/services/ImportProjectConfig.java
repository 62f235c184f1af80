/*
 * Mutable settings bean for ImportProjectService.importProject. It holds the package file to read,
 * the target project, an xliff directory, two update-mode enums, conversion and terminology flags,
 * callbacks for glossary and TM connection data, and a progress monitor. It does no validation or
 * defaulting: object fields start null, flags start false, and both enum options start null until
 * set.
 */
package org.brarimex.editor.project.exportimport.services;

import java.io.File;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.project.services.MlProject;

public class ImportProjectConfig {

  /**
   * Chooses between creating a new project and updating one. Code that reads the option must
   * handle null, because the field has no initial value.
   */
  public enum ProjectUpdateOption {
    CREATE_NEW, UPDATE;
  }

  /**
   * Separates updating only the xliff entries already present from updating them and also adding
   * new ones.
   */
  public enum XliffUpdateOption {
    ONLY_UPDATE_EXISTING, UPDATE_AND_ADD_NEW;
  }

  private boolean _convertTxmlToTxlf;
  /**
   * Both overrider fields have the same shape, override overloads returning boolean plus a skip
   * method, and each stays null when no callback is set.
   */
  private GlossaryConnectionDataOverrider _glossaryConnectionDataOverrider;
  private boolean _importRemoteTerminologyAsReadonly;
  private boolean _mandatoryRemoteUrlObfuscation;
  private MlProject _mlProject;
  private ProcessMonitor _processMonitor;
  private File _projectPackage;
  private ProjectUpdateOption _projectUpdateOption;
  /**
   * Its accessors call it TmDescriptorOverrider, but its type is TmConnectionDataOverrider.
   */
  private TmConnectionDataOverrider _tmDescriptorOverrider;
  private File _xliffDir;
  private XliffUpdateOption _xliffUpdateOption;

  public GlossaryConnectionDataOverrider getGlossaryConnectionDataOverrider() {
    return _glossaryConnectionDataOverrider;
  }

  public MlProject getMlProject() {
    return _mlProject;
  }

  public ProcessMonitor getProcessMonitor() {
    return _processMonitor;
  }

  public File getProjectPackage() {
    return _projectPackage;
  }

  public ProjectUpdateOption getProjectUpdateOption() {
    return _projectUpdateOption;
  }

  public TmConnectionDataOverrider getTmDescriptorOverrider() {
    return _tmDescriptorOverrider;
  }

  public File getXliffDir() {
    return _xliffDir;
  }

  public XliffUpdateOption getXliffUpdateOption() {
    return _xliffUpdateOption;
  }

  public boolean isConvertTxmlToTxlf() {
    return _convertTxmlToTxlf;
  }

  public boolean isImportRemoteTerminologyAsReadonly() {
    return _importRemoteTerminologyAsReadonly;
  }

  public boolean isMandatoryRemoteUrlObfuscation() {
    return _mandatoryRemoteUrlObfuscation;
  }

  public void setConvertTxmlToTxlf(boolean convertTxmlToTxlf) {
    this._convertTxmlToTxlf = convertTxmlToTxlf;
  }

  public void setGlossaryConnectionDataOverrider(GlossaryConnectionDataOverrider glossaryConnectionDataOverrider) {
    this._glossaryConnectionDataOverrider = glossaryConnectionDataOverrider;
  }

  public void setImportRemoteTerminologyAsReadonly(boolean importRemoteTerminologyAsReadonly) {
    this._importRemoteTerminologyAsReadonly = importRemoteTerminologyAsReadonly;
  }

  public void setMandatoryRemoteUrlObfuscation(boolean obfuscateRemoteUrl) {
    this._mandatoryRemoteUrlObfuscation = obfuscateRemoteUrl;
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

  public void setProjectUpdateOption(ProjectUpdateOption projectUpdateOption) {
    this._projectUpdateOption = projectUpdateOption;
  }

  public void setTmDescriptorOverrider(TmConnectionDataOverrider tmDescriptorOverrider) {
    this._tmDescriptorOverrider = tmDescriptorOverrider;
  }

  public void setXliffDir(File xliffDir) {
    this._xliffDir = xliffDir;
  }

  public void setXliffUpdateOption(XliffUpdateOption xliffUpdateOption) {
    this._xliffUpdateOption = xliffUpdateOption;
  }
}
