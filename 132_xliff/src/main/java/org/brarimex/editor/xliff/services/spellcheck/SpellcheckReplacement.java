/*
 * Mutable replacement text paired with an offset and length span, which the spellcheck config
 * collects in its replacement list.
 */
package org.brarimex.editor.xliff.services.spellcheck;

public class SpellcheckReplacement {

  private int _length;
  private int _offset;
  private String _replacementText;

  /**
   * The argument order is text, offset, length, unlike SpellcheckHit's factories, which take
   * offset before length.
   */
  public SpellcheckReplacement(String replacementText, int offset, int length) {
    this._replacementText = replacementText;
    this._offset = offset;
    this._length = length;
  }

  public int getLength() {
    return _length;
  }

  public int getOffset() {
    return _offset;
  }

  public String getReplacementText() {
    return _replacementText;
  }

  public void setLength(int length) {
    this._length = length;
  }

  public void setOffset(int offset) {
    this._offset = offset;
  }

  public void setReplacementText(String replacement) {
    this._replacementText = replacement;
  }
}
