/*
 * Carries the values submitted by the remote-blacklist modify dialog to
 * QtModifyBlacklistServerConnectionAction: the blacklist id, the new name, target locale code and
 * URL, and the dialog id to close. All fields are plain strings; the action validates them, e.g.
 * the locale with Locale.checkLocale.
 */
package org.brarimex.editor.quicktools.blacklist.modify;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtModifyBlacklistServerConnectionParameter extends AbstractProgressActionParameter {

  private String _blacklistId;

  private String _blacklistName;

  /**
   * A locale code string, turned into a Locale only by the action.
   */
  private String _blacklistTargetLocale;

  private String _blacklistUrl;

  private String _dialogId;

  public String getBlacklistId() {
    return _blacklistId;
  }

  public String getBlacklistName() {
    return _blacklistName;
  }

  public String getBlacklistTargetLocale() {
    return _blacklistTargetLocale;
  }

  public String getBlacklistUrl() {
    return _blacklistUrl;
  }

  public String getDialogId() {
    return _dialogId;
  }

  public void setBlacklistId(String blacklistId) {
    _blacklistId = blacklistId;
  }

  public void setBlacklistName(String blacklistName) {
    _blacklistName = blacklistName;
  }

  public void setBlacklistTargetLocale(String blacklistTargetLocale) {
    _blacklistTargetLocale = blacklistTargetLocale;
  }

  public void setBlacklistUrl(String blacklistUrl) {
    _blacklistUrl = blacklistUrl;
  }

  public void setDialogId(String dialogId) {
    _dialogId = dialogId;
  }

}
