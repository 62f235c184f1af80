package org.brarimex.editor.project.desktop.creation.tm.modify;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

/**
 * Request data for loading the modify-remote-TM dialog; it is a plain holder, and the controller
 * does all the validation.
 */
public class PcLoadModifyRemoteTmConnectionDialogParameter extends AbstractWuiControllerParameter {

  private List<String> _alreadyAddedTmIds;

  /**
   * Exposed as tmId through getTmId and setTmId, although the field is named currentTmId.
   */
  private String _currentTmId;

  private InitDialogData _initDialogData;

  /**
   * Kept as a string; the controller only requires it to be non-empty.
   */
  private String _priority;

  private String _projectSourceLocale;

  private List<String> _projectTargetLocales;

  /**
   * Defaults to false when the request does not set it.
   */
  private boolean _readOnly;

  public PcLoadModifyRemoteTmConnectionDialogParameter() {
    super();
  }

  /**
   * @return the alreadyAddedTmIds
   */
  public List<String> getAlreadyAddedTmIds() {
    return _alreadyAddedTmIds;
  }

  /**
   * @return the initDialogData
   */
  public InitDialogData getInitDialogData() {
    return _initDialogData;
  }

  public String getPriority() {
    return _priority;
  }

  /**
   * @return the projectSourceLocale
   */
  public String getProjectSourceLocale() {
    return _projectSourceLocale;
  }

  /**
   * @return the projectTargetLocales
   */
  public List<String> getProjectTargetLocales() {
    return _projectTargetLocales;
  }

  /**
   * @return the currentTmId
   */
  public String getTmId() {
    return _currentTmId;
  }

  /**
   * @return the readOnly
   */
  public boolean isReadOnly() {
    return _readOnly;
  }

  /**
   * @param alreadyAddedTmIds
   *          the alreadyAddedTmIds to set
   */
  public void setAlreadyAddedTmIds(List<String> alreadyAddedTmIds) {
    _alreadyAddedTmIds = alreadyAddedTmIds;
  }

  /**
   * @param initDialogData
   *          the initDialogData to set
   */
  public void setInitDialogData(InitDialogData initDialogData) {
    _initDialogData = initDialogData;
  }

  public void setPriority(String priority) {
    _priority = priority;
  }

  /**
   * @param projectSourceLocale
   *          the projectSourceLocale to set
   */
  public void setProjectSourceLocale(String projectSourceLocale) {
    _projectSourceLocale = projectSourceLocale;
  }

  /**
   * @param projectTargetLocales
   *          the projectTargetLocales to set
   */
  public void setProjectTargetLocales(List<String> projectTargetLocales) {
    _projectTargetLocales = projectTargetLocales;
  }

  /**
   * @param readOnly
   *          the readOnly to set
   */
  public void setReadOnly(boolean readOnly) {
    _readOnly = readOnly;
  }

  /**
   * @param tmId
   *          the currentTmId to set
   */
  public void setTmId(String tmId) {
    _currentTmId = tmId;
  }

}
