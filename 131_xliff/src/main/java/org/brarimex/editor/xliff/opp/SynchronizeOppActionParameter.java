/*
 * Holds the document id and a nullable segment index ordinal for SynchronizeOppAction. The
 * accessors are synchronized, so a value set on one thread is seen by another thread reading
 * through them.
 */
package org.brarimex.editor.xliff.opp;

import org.brarimex.editor.xliff.commons.actions.AbstractXliffActionParameter;

public class SynchronizeOppActionParameter extends
    AbstractXliffActionParameter {

  private String _docId;

  /**
   * Boxed, so a missing ordinal stays null, which checkParameter turns into the viewable error.
   */
  private Integer _indexOrdinal;

  public SynchronizeOppActionParameter() {
  }

  public synchronized String getDocId() {
    return _docId;
  }

  public synchronized Integer getIndexOrdinal() {
    return _indexOrdinal;
  }

  public synchronized void setDocId(final String docId) {
    _docId = docId;
  }

  public synchronized void setIndexOrdinal(final Integer indexOrdinal) {
    _indexOrdinal = indexOrdinal;
  }

}
