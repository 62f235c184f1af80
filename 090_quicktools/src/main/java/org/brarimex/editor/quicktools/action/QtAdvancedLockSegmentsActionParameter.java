/*
 * Adds two lock options to the inherited file IDs; QtAdvancedLockSegmentsAction rejects a request
 * where both options are false.
 */
package org.brarimex.editor.quicktools.action;

public class QtAdvancedLockSegmentsActionParameter extends AbstractAdvancedActionParameter {

  /**
   * Both flags are passed straight to LockXliffService.lock together with the resolved file paths.
   */
  private boolean _lock100Matches;
  private boolean _lockContextMatches;

  public boolean isLock100Matches() {
    return _lock100Matches;
  }

  public boolean isLockContextMatches() {
    return _lockContextMatches;
  }

  /**
   * @param lock100Matches
   *            the lock100Matches to set
   */
  public void setLock100Matches(boolean lock100Matches) {
    this._lock100Matches = lock100Matches;
  }

  /**
   * @param lockContextMatches
   *            the lockContextMatches to set
   */
  public void setLockContextMatches(boolean lockContextMatches) {
    this._lockContextMatches = lockContextMatches;
  }

}
