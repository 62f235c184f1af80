/*
 * Holds options for a segment length check on top of the inherited test properties. There are six
 * int limits for length and for partial character and word expansion, plus boolean switches for
 * character and word expansion, a max-length attribute, strict character length and the two
 * exclude options. Every setter compares against the stored value, and only on a difference does
 * it store the argument and call setModified(true). All fields start at Java defaults, 0 or false.
 */
package org.brarimex.editor.transcheck.services.config.properties;

public class SegmentLengthTranscheckProperties extends TranscheckTestProperties {

  private boolean _charExpansion;
  private boolean _excludeContextMatches;
  private boolean _excludeExactMatches;
  private boolean _maxLenAttribute;
  /**
   * The int limits come in min and max pairs but are independent fields. Nothing here checks that
   * a minimum is no larger than its maximum, or that a value is non-negative.
   */
  private int _maxLength;
  private int _maxPartialCharExpansion;
  private int _maxPartialWordExpansion;
  private int _minLength;
  private int _minPartialCharExpansion;
  private int _minPartialWordExpansion;
  private boolean _strictCharLen;
  private boolean _wordExpansion;

  public int getMaxLength() {
    return (_maxLength);
  }

  public int getMaxPartialCharExpansion() {
    return (_maxPartialCharExpansion);
  }

  public int getMaxPartialWordExpansion() {
    return (_maxPartialWordExpansion);
  }

  public int getMinLength() {
    return (_minLength);
  }

  public int getMinPartialCharExpansion() {
    return (_minPartialCharExpansion);
  }

  public int getMinPartialWordExpansion() {
    return (_minPartialWordExpansion);
  }

  public boolean isCharExpansion() {
    return (_charExpansion);
  }

  public boolean isExcludeContextMatches() {
    return (_excludeContextMatches);
  }

  public boolean isExcludeExactMatches() {
    return (_excludeExactMatches);
  }

  public boolean isMaxLenAttribute() {
    return (_maxLenAttribute);
  }

  public boolean isStrictCharLen() {
    return (_strictCharLen);
  }

  public boolean isWordExpansion() {
    return (_wordExpansion);
  }

  public final void setCharExpansion(boolean charExpansion) {
    if (charExpansion != _charExpansion) {
      _charExpansion = charExpansion;
      setModified(true);
    }
  }

  public final void setExcludeContextMatches(boolean exludeContextMatches) {
    if (exludeContextMatches != _excludeContextMatches) {
      _excludeContextMatches = exludeContextMatches;
      setModified(true);
    }
  }

  public final void setExcludeExactMatches(boolean exludeExactMatches) {
    if (exludeExactMatches != _excludeExactMatches) {
      _excludeExactMatches = exludeExactMatches;
      setModified(true);
    }
  }

  public final void setMaxLenAttribute(boolean maxlenAttribute) {
    if (maxlenAttribute != _maxLenAttribute) {
      _maxLenAttribute = maxlenAttribute;
      setModified(true);
    }
  }

  /**
   * Example: with _maxLength at 0, setMaxLength(200) stores 200 and calls setModified(true). A
   * second setMaxLength(200) finds the value equal and does nothing.
   */
  public final void setMaxLength(int maxLength) {
    if (maxLength != _maxLength) {
      _maxLength = maxLength;
      setModified(true);
    }
  }

  public final void setMaxPartialCharExpansion(int maxPartialCharExpansion) {
    if (maxPartialCharExpansion != _maxPartialCharExpansion) {
      _maxPartialCharExpansion = maxPartialCharExpansion;
      setModified(true);
    }
  }

  public final void setMaxPartialWordExpansion(int maxPartialWordExpansion) {
    if (maxPartialWordExpansion != _maxPartialWordExpansion) {
      _maxPartialWordExpansion = maxPartialWordExpansion;
      setModified(true);
    }
  }

  /**
   * A minimum above the current maximum, such as 50 against a maximum of 40, is stored as given,
   * with no clamping or reordering.
   */
  public final void setMinLength(int minLength) {
    if (minLength != _minLength) {
      _minLength = minLength;
      setModified(true);
    }
  }

  public final void setMinPartialCharExpansion(int minPartialCharExpansion) {
    if (minPartialCharExpansion != _minPartialCharExpansion) {
      _minPartialCharExpansion = minPartialCharExpansion;
      setModified(true);
    }
  }

  public final void setMinPartialWordExpansion(int minPartialWordExpansion) {
    if (minPartialWordExpansion != _minPartialWordExpansion) {
      _minPartialWordExpansion = minPartialWordExpansion;
      setModified(true);
    }
  }

  public final void setStrictCharLen(boolean strictCharLen) {
    if (strictCharLen != _strictCharLen) {
      _strictCharLen = strictCharLen;
      setModified(true);
    }
  }

  public final void setWordExpansion(boolean wordExpansion) {
    if (wordExpansion != _wordExpansion) {
      _wordExpansion = wordExpansion;
      setModified(true);
    }
  }
}
