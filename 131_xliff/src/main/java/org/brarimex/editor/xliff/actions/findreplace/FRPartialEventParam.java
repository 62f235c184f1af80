/*
 * Carries the document holders delivered with a tabActivated event. FRPartialActionSequencer casts
 * the event parameter to this type and resets the holders' find/replace data.
 */
package org.brarimex.editor.xliff.actions.findreplace;

import java.util.List;

import org.brarimex.editor.actions.services.sequence.EventParameter;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;

/**
 * Parameter of a caller's event
 */
public class FRPartialEventParam implements EventParameter {
  /**
   * Holders used in the search/replace
   */
  private final List<XliffDocumentHolderExtended> _xliffDocumentHolders;

  /**
   * Stores the given list reference without copying.
   */
  public FRPartialEventParam(
      List<XliffDocumentHolderExtended> xliffDocumentHolders) {
    super();
    this._xliffDocumentHolders = xliffDocumentHolders;
  }

  public List<XliffDocumentHolderExtended> getXliffDocumentHolders() {
    return _xliffDocumentHolders;
  }
}
