/*
 * Wraps one TmConnectionDescriptor as an EventParameter; the descriptor is set once through the
 * constructor and can only be read afterward, since its setter is private.
 */
package org.brarimex.editor.tm.actions;

import org.brarimex.editor.actions.services.sequence.EventParameter;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;

public class ImportIntoNewTmEventParam implements EventParameter {

  private TmConnectionDescriptor _descriptor;

  public ImportIntoNewTmEventParam(TmConnectionDescriptor descriptor) {
    setDescriptor(descriptor);
  }

  public TmConnectionDescriptor getDescriptor() {
    return _descriptor;
  }

  private void setDescriptor(TmConnectionDescriptor descriptor) {
    _descriptor = descriptor;
  }
}
