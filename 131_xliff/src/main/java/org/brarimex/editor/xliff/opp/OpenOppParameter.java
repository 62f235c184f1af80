/*
 * Carries the request for OpenOppAction: the target document id, the segment's index ordinal, and
 * whether surrounding translated segments go with the preview.
 */
package org.brarimex.editor.xliff.opp;

import org.brarimex.editor.xliff.commons.actions.AbstractXliffActionParameter;

public class OpenOppParameter extends AbstractXliffActionParameter {

  private String _docId;

  private boolean _includeTranslatedSegments;

  /**
   * A primitive int, so an unset value reads as 0. checkParameter does not validate it.
   */
  private int _indexOrdinal;

  public OpenOppParameter() {
  }

  public String getDocId() {
    return _docId;
  }

  public int getIndexOrdinal() {
    return _indexOrdinal;
  }

  public boolean isIncludeTranslatedSegments() {
    return _includeTranslatedSegments;
  }

  public void setDocId(final String docId) {
    _docId = docId;
  }

  public void setIncludeTranslatedSegments(
      final boolean includeTranslatedSegments) {
    _includeTranslatedSegments = includeTranslatedSegments;
  }

  public void setIndexOrdinal(final int indexOrdinal) {
    _indexOrdinal = indexOrdinal;
  }

}
