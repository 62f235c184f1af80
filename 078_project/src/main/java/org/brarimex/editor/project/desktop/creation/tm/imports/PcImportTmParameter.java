/*
 * Carries one TM import request between the import dialog, PcImportTmAction and
 * PcImportIntoNewTmSequencer. The same instance is reused: before resubmitting it to the action,
 * the sequencer rewrites its TM id, policy, read-only permission, new-TM flag and server data.
 */
package org.brarimex.editor.project.desktop.creation.tm.imports;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcImportTmParameter extends AbstractProgressActionParameter {

  /**
   * When true, the action clears a read-only TM's flag for the import and sets it back afterwards;
   * the sequencer sets it for TMs it creates.
   */
  private boolean _allowImportToReadonlyTm;

  /**
   * Forwarded, with the locales and primary TM ids, into the new-TM dialog's data; the action
   * itself does not read it.
   */
  private List<String> _alreadyAddedTmIds;

  private boolean _clearBeforeImport;

  /**
   * Identifies the import dialog that is closed after a successful direct import or at the start
   * of the new-TM sequence.
   */
  private String _dialogId;

  /**
   * Selects the sequence branch in longProcess and makes the TM id and policy checks optional.
   */
  private boolean _importIntoNewTm;

  private String _importPath;

  /**
   * Parsed with ETuImportOption.getType; the sequencer fills it with the string form of
   * UpdateOption.APPEND.
   */
  private String _importPolicy;

  /**
   * Parsed with ETmImportType.parse; the extension that type supports must match importPath.
   */
  private String _importType;

  private List<String> _primaryTmIds;

  private String _projectSourceLocale;

  private List<String> _projectTargetLocales;

  private String _tmId;

  public List<String> getAlreadyAddedTmIds() {
    return _alreadyAddedTmIds;
  }

  public String getDialogId() {
    return _dialogId;
  }

  public String getImportPath() {
    return _importPath;
  }

  public String getImportPolicy() {
    return _importPolicy;
  }

  public String getImportType() {
    return _importType;
  }

  public List<String> getPrimaryTmIds() {
    return _primaryTmIds;
  }

  public String getProjectSourceLocale() {
    return _projectSourceLocale;
  }

  public List<String> getProjectTargetLocales() {
    return _projectTargetLocales;
  }

  public String getTmId() {
    return _tmId;
  }

  public boolean isAllowImportToReadonlyTm() {
    return _allowImportToReadonlyTm;
  }

  public boolean isClearBeforeImport() {
    return _clearBeforeImport;
  }

  public boolean isImportIntoNewTm() {
    return _importIntoNewTm;
  }

  public void setAllowImportToReadonlyTm(boolean allowImportToReadonlyTm) {
    _allowImportToReadonlyTm = allowImportToReadonlyTm;
  }

  public void setAlreadyAddedTmIds(List<String> alreadyAddedTmIds) {
    _alreadyAddedTmIds = alreadyAddedTmIds;
  }

  public void setClearBeforeImport(boolean clearBeforeImport) {
    _clearBeforeImport = clearBeforeImport;
  }

  public void setDialogId(String dialogId) {
    _dialogId = dialogId;
  }

  public void setImportIntoNewTm(boolean importIntoNewTm) {
    _importIntoNewTm = importIntoNewTm;
  }

  public void setImportPath(String importPath) {
    _importPath = importPath;
  }

  public void setImportPolicy(String importPolicy) {
    _importPolicy = importPolicy;
  }

  public void setImportType(String importType) {
    _importType = importType;
  }

  public void setPrimaryTmIds(List<String> primaryTmIds) {
    _primaryTmIds = primaryTmIds;
  }

  public void setProjectSourceLocale(String projectSourceLocale) {
    _projectSourceLocale = projectSourceLocale;
  }

  public void setProjectTargetLocales(List<String> projectTargetLocales) {
    _projectTargetLocales = projectTargetLocales;
  }

  public void setTmId(String tmId) {
    _tmId = tmId;
  }
}
