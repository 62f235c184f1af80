/*
 * Holds the request fields read by ModifyRemoteGlossaryAction: which glossary and project to
 * change, the connection type, the new URL, API key or credentials, the read-only and selected
 * flags, and the dialog to close afterwards.
 */
package org.brarimex.editor.glossary.actions;

public class ModifyRemoteGlossaryActionParameter extends AbstractAddOrModifyGlossaryActionParameter {

  /**
   * Combined into the URL for non-HTTP descriptors when not empty, and required when the stored
   * descriptor is WFA.
   */
  private String _apiKey;
  private String _blProjectId;
  /**
   * The value "gl" makes the action select the BL project by _blProjectId; any other value,
   * including null, selects it by _targetLocale.
   */
  private String _connectionType;
  /**
   * Id of the dialog the action closes after a successful change.
   */
  private String _dialogId;
  private String _glossaryId;
  private boolean _readOnly;
  private String _remotePassword;
  private String _remoteUsername;
  private boolean _selected;
  private String _targetLocale;
  private String _url;

  public String getApiKey() {
    return _apiKey;
  }

  public String getBlProjectId() {
    return _blProjectId;
  }

  public String getConnectionType() {
    return _connectionType;
  }

  public String getDialogId() {
    return _dialogId;
  }

  public String getGlossaryId() {
    return _glossaryId;
  }

  public String getRemotePassword() {
    return _remotePassword;
  }

  public String getRemoteUsername() {
    return _remoteUsername;
  }

  public String getTargetLocale() {
    return _targetLocale;
  }

  public String getUrl() {
    return _url;
  }

  public boolean isReadOnly() {
    return _readOnly;
  }

  public boolean isSelected() {
    return _selected;
  }

  public void setApiKey(String apiKey) {
    _apiKey = apiKey;
  }

  public void setBlProjectId(String blProjectId) {
    _blProjectId = blProjectId;
  }

  public void setConnectionType(String connectionType) {
    _connectionType = connectionType;
  }

  public void setDialogId(String dialogId) {
    _dialogId = dialogId;
  }

  public void setGlossaryId(String glossaryId) {
    _glossaryId = glossaryId;
  }

  public void setReadOnly(boolean readOnly) {
    _readOnly = readOnly;
  }

  public void setRemotePassword(String remotePassword) {
    _remotePassword = remotePassword;
  }

  public void setRemoteUsername(String remoteUsername) {
    _remoteUsername = remoteUsername;
  }

  public void setSelected(boolean selected) {
    _selected = selected;
  }

  public void setTargetLocale(String targetLocale) {
    _targetLocale = targetLocale;
  }

  public void setUrl(String url) {
    _url = url;
  }
}
