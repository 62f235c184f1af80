/*
 * Immutable record of one spellchecked span, given by offset and length. A span is either an error
 * with suggested replacements or a span the user chose to ignore. The two static factories are the
 * only way to create hits, so the ignored flag and whether suggestions are present always match.
 */
package org.brarimex.editor.xliff.services.spellcheck;

import java.util.Arrays;

public class SpellcheckHit {

  /**
   * Stores the suggestions array itself, so the caller should not change it after creating the
   * hit.
   */
  public static SpellcheckHit CreateErrorHit(int offset, int length,
          String[] suggestions) {
    return new SpellcheckHit(offset, length, suggestions, false);
  }

  /**
   * Ignored hits never carry suggestions, so getSuggestions returns null for them.
   */
  public static SpellcheckHit CreateIgnoredHit(int offset, int length) {
    return new SpellcheckHit(offset, length, null, true);
  }

  private final boolean _ignored;
  private final int _length;
  private final int _offset;
  private final String[] _suggestions;

  private SpellcheckHit(int offset, int length, String[] suggestions,
          boolean ignored) {
    this._length = length;
    this._offset = offset;
    this._suggestions = suggestions;
    this._ignored = ignored;
  }

  /**
   * All four fields must match, and suggestions are compared by content, so two error hits with
   * the same span and equal arrays are equal. Two ignored hits match when their null arrays meet.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    SpellcheckHit other = (SpellcheckHit) obj;
    if (_ignored != other._ignored)
      return false;
    if (_length != other._length)
      return false;
    if (_offset != other._offset)
      return false;
    if (!Arrays.equals(_suggestions, other._suggestions))
      return false;
    return true;
  }

  public int getLength() {
    return _length;
  }

  public int getOffset() {
    return _offset;
  }

  /**
   * Returns the internal array. Changing it alters equals and hashCode for this hit.
   */
  public String[] getSuggestions() {
    return _suggestions;
  }

  /**
   * Uses the same fields as equals, so equal hits hash alike. For an ignored hit with offset 3 and
   * length 4: 31+1231=1262, 31*1262+4=39126, 31*39126+3=1212909, and 31*1212909+0=37600179.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + (_ignored ? 1231 : 1237);
    result = prime * result + _length;
    result = prime * result + _offset;
    result = prime * result + Arrays.hashCode(_suggestions);
    return result;
  }

  public boolean isIgnored() {
    return _ignored;
  }
}
