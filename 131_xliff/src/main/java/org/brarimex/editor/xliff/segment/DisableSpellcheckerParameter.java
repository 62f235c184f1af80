/*
 * Request data carrying the id of the document whose spellchecker is switched off.
 */
package org.brarimex.editor.xliff.segment;

public class DisableSpellcheckerParameter {
  private String _docId;

  public String getDocId() {
    return _docId;
  }

  public void setDocId(String docId) {
    _docId = docId;
  }
}
