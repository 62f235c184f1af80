/*
 * Carries the inputs of a progress action that tests a connection to a remote blacklist: the
 * dialog it was started from, the target locale as a string and the URL.
 */
package org.brarimex.editor.quicktools.blacklist;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtTestConnectToRemoteBlacklistParameter extends AbstractProgressActionParameter {
  private String _dialogId;
  private String _targetLocale;
  private String _url;

  public String getDialogId() {
    return _dialogId;
  }

  public String getTargetLocale() {
    return _targetLocale;
  }

  public String getUrl() {
    return _url;
  }

  public void setDialogId(String dialogId) {
    _dialogId = dialogId;
  }

  public void setTargetLocale(String targetLocale) {
    _targetLocale = targetLocale;
  }

  public void setUrl(String url) {
    _url = url;
  }
}
