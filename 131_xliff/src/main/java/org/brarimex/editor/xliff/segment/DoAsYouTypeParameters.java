/*
 * Request data for the as-you-type controller: the document id, the segment's index ordinal and
 * the text to check.
 */
package org.brarimex.editor.xliff.segment;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class DoAsYouTypeParameters extends AbstractWuiControllerParameter {
  private String _docId;

  /**
   * Null until it is set; the controller rejects a null value with INDEX_ORDINAL_IS_NULL.
   */
  private Integer _indexOrdinal;

  /**
   * Passed to every service without any check.
   */
  private String _textToCheck;

  public String getDocId() {
    return _docId;
  }

  public Integer getIndexOrdinal() {
    return _indexOrdinal;
  }

  public String getTextToCheck() {
    return _textToCheck;
  }

  public void setDocId(String docId) {
    _docId = docId;
  }

  public void setIndexOrdinal(Integer indexOrdinal) {
    _indexOrdinal = indexOrdinal;
  }

  public void setTextToCheck(String textToCheck) {
    _textToCheck = textToCheck;
  }
}
