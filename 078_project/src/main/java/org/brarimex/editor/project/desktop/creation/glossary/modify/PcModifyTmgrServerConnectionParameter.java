/*
 * Carries the request for editing a server glossary connection: the connect dialog id, the id of
 * the glossary being edited and the ids already added to the project, the glossary's name, URL,
 * source and target locale codes and read-only flag, and the project's source and target locale
 * codes. Fields are plain values with no validation of their own;
 * PcModifyTmgrServerConnectionAction.checkParameter checks them.
 */
package org.brarimex.editor.project.desktop.creation.glossary.modify;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcModifyTmgrServerConnectionParameter
  extends AbstractProgressActionParameter {

  /**
   * Returned by reference, so the action's removal of the current id also changes the list held
   * here.
   */
  private List<String> _alreadyAddedGlossaryIds;
  private String _currentGlossaryId;
  private String _dialogId;
  private String _glossarySourceLocale;
  private String _glossaryTargetLocale;
  private String _name;
  private String _projectSourceLocale;
  /**
   * Each entry is a locale code string that the action validates with Locale.checkLocale.
   */
  private List<String> _projectTargetLocales;

  /**
   * Defaults to false when never set.
   */
  private boolean _readOnly;
  private String _url;

  public List<String> getAlreadyAddedGlossaryIds() {
    return _alreadyAddedGlossaryIds;
  }

  public String getCurrentGlossaryId() {
    return _currentGlossaryId;
  }

  public String getDialogId() {
    return _dialogId;
  }

  public String getGlossarySourceLocale() {
    return _glossarySourceLocale;
  }

  public String getGlossaryTargetLocale() {
    return _glossaryTargetLocale;
  }

  public String getName() {
    return _name;
  }

  public String getProjectSourceLocale() {
    return _projectSourceLocale;
  }

  public List<String> getProjectTargetLocales() {
    return _projectTargetLocales;
  }

  public String getUrl() {
    return _url;
  }

  public boolean isReadOnly() {
    return _readOnly;
  }

  public void setAlreadyAddedGlossaryIds(List<String> alreadyAddedGlossaryIds) {
    _alreadyAddedGlossaryIds = alreadyAddedGlossaryIds;
  }

  public void setCurrentGlossaryId(String currentGlossaryId) {
    _currentGlossaryId = currentGlossaryId;
  }

  public void setDialogId(String dialogId) {
    _dialogId = dialogId;
  }

  public void setGlossarySourceLocale(String glossarySourceLocale) {
    _glossarySourceLocale = glossarySourceLocale;
  }

  public void setGlossaryTargetLocale(String glossaryTargetLocale) {
    _glossaryTargetLocale = glossaryTargetLocale;
  }

  public void setName(String name) {
    _name = name;
  }

  public void setProjectSourceLocale(String projectSourceLocale) {
    _projectSourceLocale = projectSourceLocale;
  }

  public void setProjectTargetLocales(List<String> projectTargetLocales) {
    _projectTargetLocales = projectTargetLocales;
  }

  public void setReadOnly(boolean readOnly) {
    _readOnly = readOnly;
  }

  public void setUrl(String url) {
    _url = url;
  }
}
