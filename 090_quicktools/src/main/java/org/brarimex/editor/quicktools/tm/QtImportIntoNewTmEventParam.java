/*
 * Immutable event payload that carries the id of a newly created TM to the import sequencer.
 */
package org.brarimex.editor.quicktools.tm;

import org.brarimex.editor.actions.services.sequence.EventParameter;

public class QtImportIntoNewTmEventParam implements EventParameter {
  private final String _tmId;

  public QtImportIntoNewTmEventParam(String tmId) {
    _tmId = tmId;
  }

  public String getTmId() {
    return _tmId;
  }

}
