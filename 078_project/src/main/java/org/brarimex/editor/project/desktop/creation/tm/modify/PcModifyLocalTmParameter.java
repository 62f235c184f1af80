package org.brarimex.editor.project.desktop.creation.tm.modify;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

/**
 * Request data for modifying a local TM in the project creation dialog; PcModifyLocalTmAction
 * validates it.
 */
public class PcModifyLocalTmParameter extends AbstractProgressActionParameter {

  /**
   * Must not be null, but may be empty; the duplicate-name check then has nothing to compare
   * against.
   */
  private List<String> _alreadyAddedTmIds;

  private String _dialogId;

  /**
   * Has to be a value accepted by TmPriority.isValid; it is converted into a primary flag.
   */
  private String _priority;

  private String _projectSourceLocale;

  private List<String> _projectTargetLocales;

  private boolean _readOnly;

  /**
   * Identifies the TM to replace in the registry, and is skipped when names are compared for
   * duplicates.
   */
  private String _tmId;

  /**
   * The new symbolic name, which must be non-empty and unique per target locale among the other
   * added TMs.
   */
  private String _tmName;

  public PcModifyLocalTmParameter() {
    super();
  }

  /**
   * @return the alreadyAddedTmIds
   */
  public List<String> getAlreadyAddedTmIds() {
    return _alreadyAddedTmIds;
  }

  /**
   * @return the dialogId
   */
  public String getDialogId() {
    return _dialogId;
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
   * @return the tmId
   */
  public String getTmId() {
    return _tmId;
  }

  /**
   * @return the tmName
   */
  public String getTmName() {
    return _tmName;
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
   * @param dialogId
   *          the dialogId to set
   */
  public void setDialogId(String dialogId) {
    _dialogId = dialogId;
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
   *          the tmId to set
   */
  public void setTmId(String tmId) {
    _tmId = tmId;
  }

  /**
   * @param tmName
   *          the tmName to set
   */
  public void setTmName(String tmName) {
    _tmName = tmName;
  }

}
