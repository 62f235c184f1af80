/*
 * Holds the dialog id, server URL, API key and glossary locale codes for the connection test, as
 * plain fields with no validation. The action requires dialogId and checks the rest in
 * areFieldsValid.
 */
package org.brarimex.editor.project.desktop.creation.glossary.modify;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcTestModifiedGlossaryAnywhereServerConnectionParameter
  extends AbstractProgressActionParameter {

  /**
   * Combined with the URL by WfaGlossaryUrlHelper to form the connection string.
   */
  private String _apiKey;
  private String _dialogId;
  private String _glossarySourceLocale;
  private String _glossaryTargetLocale;
  private String _url;

  public String getApiKey() {
    return _apiKey;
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

  public String getUrl() {
    return _url;
  }

  public void setApiKey(String apiKey) {
    _apiKey = apiKey;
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

  public void setUrl(String url) {
    _url = url;
  }
}
