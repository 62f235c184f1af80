/*
 * Iteration parameter adding one flag, which the processor copies into every segment update as its
 * unconfirmed value.
 */
package org.brarimex.editor.xliff.actions;

public class UnconfirmSegmentAllParameter extends IterationActionParameter {
  private boolean _unconfirmStatus;

  public boolean isUnconfirmStatus() {
    return _unconfirmStatus;
  }

  public void setUnconfirmStatus(boolean unconfirmStatus) {
    _unconfirmStatus = unconfirmStatus;
  }
}
