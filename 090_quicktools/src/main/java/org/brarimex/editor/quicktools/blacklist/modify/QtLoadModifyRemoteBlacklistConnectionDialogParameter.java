/*
 * Holds the request data for loading the remote-blacklist modify dialog: the blacklist id, which
 * the controller rejects when empty, and the InitDialogData it returns in the model unchanged.
 */
package org.brarimex.editor.quicktools.blacklist.modify;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class QtLoadModifyRemoteBlacklistConnectionDialogParameter extends AbstractWuiControllerParameter {
  private String _blacklistId;
  private InitDialogData _initDialogData;

  public String getBlacklistId() {
    return _blacklistId;
  }

  public InitDialogData getInitDialogData() {
    return _initDialogData;
  }

  public void setBlacklistId(String blacklistId) {
    _blacklistId = blacklistId;
  }

  public void setInitDialogData(InitDialogData initDialogData) {
    _initDialogData = initDialogData;
  }
}
