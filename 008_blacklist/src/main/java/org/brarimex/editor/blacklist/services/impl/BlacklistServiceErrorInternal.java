/*
 * Pairs an error's message and signature with the action to take and the id of the blacklist
 * concerned. All three values are set once in the constructor and only read afterwards.
 */
package org.brarimex.editor.blacklist.services.impl;

import org.brarimex.editor.blacklist.services.BlacklistServiceErrorHolder;

public class BlacklistServiceErrorInternal {

  private final BlacklistServiceErrorHolder _blacklistServiceErrorHolder;
  private final BlacklistServiceErrorActionType _action;
  private final String _blacklistId;

  public BlacklistServiceErrorInternal(BlacklistServiceErrorActionType action,
      String blacklistId,
      String message,
      String signature) {
    _action = action;
    _blacklistId = blacklistId;
    // Message and signature are kept only inside the holder, not as separate fields.
    _blacklistServiceErrorHolder = new BlacklistServiceErrorHolder(message, signature);
  }

  public BlacklistServiceErrorActionType getAction() {
    return _action;
  }

  public String getBlacklistId() {
    return _blacklistId;
  }

  public BlacklistServiceErrorHolder getBlacklistServiceErrorHolder() {
    return _blacklistServiceErrorHolder;
  }
}
