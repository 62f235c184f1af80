package org.brarimex.editor.blacklist.mvc.remote;

import org.brarimex.editor.blacklist.mvc.AbstractLoadBlacklistDialogParameters;

/**
 * POJO class to handle the parameter data needed for the Load Modify Remote Blacklist Dialog functionality
 */

public class LoadModifyRemoteBlacklistDialogParameters extends AbstractLoadBlacklistDialogParameters {

  /**
   * Identifies the blacklist to modify; the controller rejects a null or empty value.
   */
  private String _blacklistId;

  public String getBlacklistId() {
    return _blacklistId;
  }

  public void setBlacklistId(String blacklistId) {
    _blacklistId = blacklistId;
  }
}
