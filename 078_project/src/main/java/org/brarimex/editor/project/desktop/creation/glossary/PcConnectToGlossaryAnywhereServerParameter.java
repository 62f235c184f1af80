/*
 * Mutable holder for one connect request, naming the glossary, its server and locales, and the
 * project's locales and already added glossaries. Setters store what they receive without checks;
 * PcConnectToGlossaryAnywhereServerAction.checkParameter validates the values before use.
 */
package org.brarimex.editor.project.desktop.creation.glossary;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcConnectToGlossaryAnywhereServerParameter extends AbstractProgressActionParameter {

  /**
   * Registry ids compared against the new glossary by URL and name; the list must be non-null but
   * may be empty.
   */
  private List<String> _alreadyAddedGlossaryIds;

  /**
   * Joined with _url into one connection string when the descriptor is created.
   */
  private String _apiKey;

  /**
   * Id of the connect dialog that is closed after a successful connection.
   */
  private String _dialogId;

  private String _glossarySourceLocale;

  private String _glossaryTargetLocale;

  private String _name;

  private String _projectSourceLocale;

  /**
   * Each code must pass Locale.checkLocale, and the list must not be null or empty.
   */
  private List<String> _projectTargetLocales;

  /**
   * Passed unchanged to createWfaGlossaryDescriptor.
   */
  private boolean _readOnly;

  private String _url;

  public List<String> getAlreadyAddedGlossaryIds() {
    return _alreadyAddedGlossaryIds;
  }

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
