/*
 * Holds the options for a number check on top of the inherited test properties. These are two
 * exclude switches, whether a dash counts with a number, a separators config and a number-to-text
 * map each with its own enable switch, and flags for leading zeros and mathematical signs. The
 * three setters for the exclude and dash options compare with the stored value and call
 * setModified(true) only on a change. The setters from setNumberCheckEnableSeparators onward
 * assign their argument directly, with no comparison.
 */
package org.brarimex.editor.transcheck.services.config.properties;

import org.brarimex.tm3.transcheck.NumberCheckNumberToTextMap;
import org.brarimex.tm3.transcheck.NumberCheckSeparatorsConfig;

public class NumbersTranscheckProperties extends TranscheckTestProperties {

  private boolean _excludeContextMatches;
  private boolean _excludeExactMatches;
  private boolean _numbersIncludeDash;

  private boolean _numberCheckEnableSeparators;
  /**
   * The separators config and the number-to-text map start as null with no default object. A
   * reader can therefore see an enable switch set to true while the matching config is still null.
   */
  private NumberCheckSeparatorsConfig numberCheckSeparatorsConfig;
  private boolean _numberCheckEnableNumberToTextMap;
  private NumberCheckNumberToTextMap numberCheckNumberToTextMap;
  private boolean _numberCheckIgnoreLeadingZeros;
  private boolean _numberCheckMathematicalSigns;

  public boolean isExcludeContextMatches() {
    return (_excludeContextMatches);
  }

  public boolean isExcludeExactMatches() {
    return (_excludeExactMatches);
  }

  public boolean isNumbersIncludeDash() {
    return (_numbersIncludeDash);
  }

  public boolean isNumberCheckEnableSeparators() {
    return(_numberCheckEnableSeparators);
  }

  /**
   * Returns the stored object itself; this class does not copy it or track changes made through
   * it.
   */
  public NumberCheckSeparatorsConfig getNumberCheckSeparatorsConfig() {
    return(numberCheckSeparatorsConfig);
  }

  public boolean isNumberCheckEnableNumberToTextMap() {
    return(_numberCheckEnableNumberToTextMap);
  }

  public NumberCheckNumberToTextMap getNumberCheckNumberToTextMap() {
    return(numberCheckNumberToTextMap);
  }

  public boolean isNumberCheckIgnoreLeadingZeros() {
    return(_numberCheckIgnoreLeadingZeros);
  }

  public boolean isNumberCheckMathematicalSigns() {
    return(_numberCheckMathematicalSigns);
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

  public final void setNumbersIncludeDash(boolean numbersIncludeDash) {
    if (numbersIncludeDash != _numbersIncludeDash) {
      _numbersIncludeDash = numbersIncludeDash;
      setModified(true);
    }
  }

  public void setNumberCheckEnableSeparators(boolean numberCheckEnableSeparators) {
    this._numberCheckEnableSeparators = numberCheckEnableSeparators;
  }

  /**
   * Accepts null and replaces any earlier config. The enable switch is a separate field and is
   * left unchanged here.
   */
  public void setNumberCheckSeparatorsConfig(NumberCheckSeparatorsConfig numberCheckSeparatorsConfig) {
    this.numberCheckSeparatorsConfig = numberCheckSeparatorsConfig;
  }

  public void setNumberCheckEnableNumberToTextMap(boolean numberCheckEnableNumberToTextMap) {
    this._numberCheckEnableNumberToTextMap = numberCheckEnableNumberToTextMap;
  }

  /**
   * Accepts null and replaces any earlier map; the matching enable switch is not touched.
   */
  public void setNumberCheckNumberToTextMap(NumberCheckNumberToTextMap numberCheckNumberToTextMap) {
    this.numberCheckNumberToTextMap = numberCheckNumberToTextMap;
  }

  public void setNumberCheckIgnoreLeadingZeros(boolean numberCheckIgnoreLeadingZeros) {
    this._numberCheckIgnoreLeadingZeros = numberCheckIgnoreLeadingZeros;
  }

  public void setNumberCheckMathematicalSigns(boolean numberCheckMathematicalSigns) {
    this._numberCheckMathematicalSigns = numberCheckMathematicalSigns;
  }
}
