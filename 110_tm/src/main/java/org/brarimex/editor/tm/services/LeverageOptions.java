/*
 * Holds the settings for a leverage run as plain fields with getters and setters, and tracks
 * whether any of them changed since the last clearModified call. Each setter writes only when the
 * new value differs from the current one, then raises the modified flag, so storing an equal value
 * leaves the object clean. Most object and list setters ignore null, so those fields cannot be
 * reset to null once set. setAnalyzeBy, setTuUpdateOption and setTokenizationConfiguration do
 * accept null. Lists are kept by reference, so edits made through a returned list change the
 * options without raising the flag.
 */
package org.brarimex.editor.tm.services;

import java.util.List;
import java.util.Objects;

import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.brarimex.tm3.api.configuration.attributes.LeverageAttributes;
import org.brarimex.tm3.api.configuration.attributes.priority.PriorityLeverageAttribute;
import org.brarimex.tm3.api.configuration.leverage.compare.TuAttributeCompareConfiguration;
import org.brarimex.tm3.api.configuration.tokenization.TokenizationConfiguration;

/**
 * Represents all options for leverage operations
 *
 */
public class LeverageOptions implements ConfigurationItem {

  /**
   * Starts as null; setAnalyzeBy compares it by reference with !=, not with equals.
   */
  private AnalyzeByType _analyzeBy;

  private boolean _calculateInternalFuzzy;

  private boolean _copySourceOnNoMatch;

  private CopySourceType _copySourceOption;

  /**
   * Starts at 0, like the other int fields, until its setter stores another value.
   */
  private int _fuzzyTreshold;

  /**
   * Null until a non-null list is set; the list is stored as passed, not copied.
   */
  private List<XliffTargetStateQualifierEnum> _ignoreStateQualifier;

  private boolean _includeInternalMatchesAsTmMatches;

  private int _internalFuzzyValue;

  private LeverageAttributes _leverageAttributes;

  private int _maxResultSize;

  /**
   * Dirty flag: raised by each value setter on an actual change, and lowered only through
   * clearModified or a direct setModified(false).
   */
  private boolean _modified;

  private List<PriorityLeverageAttribute> _priorityLeverageAttributes;

  private boolean _readCRCs;

  private List<String> _readCRCsExceptions;

  private List<TuAttributeCompareConfiguration> _tuCompareAttributes;

  private TuUpdateOption _tuUpdateOption;

  private TokenizationConfiguration _tokenizationConfiguration;

  private List<String> _copySourceTokens;

  private List<String> _countableTokens;

  private int _leverageTokenMinScore;

  private boolean _doLeverageToken;

  @Override
  public void clearModified() {
    // Resets only the flag; the stored option values are left as they are.
    setModified(false);

  }

  public AnalyzeByType getAnalyzeBy() {
    return _analyzeBy;
  }

  public CopySourceType getCopySourceOption() {
    return _copySourceOption;
  }

  public int getFuzzyTreshold() {
    return _fuzzyTreshold;
  }

  public List<XliffTargetStateQualifierEnum> getIgnoreStateQualifier() {
    return _ignoreStateQualifier;
  }

  public int getInternalFuzzyValue() {
    return _internalFuzzyValue;
  }

  public LeverageAttributes getLeverageAttributes() {
    return _leverageAttributes;
  }

  public int getMaxResultSize() {
    return _maxResultSize;
  }

  public List<PriorityLeverageAttribute> getPriorityLeverageAttributes() {
    return _priorityLeverageAttributes;
  }

  public List<String> getReadCRCsExceptions() {
    return _readCRCsExceptions;
  }

  public List<TuAttributeCompareConfiguration> getTuCompareAttributes() {
    return _tuCompareAttributes;
  }

  public TuUpdateOption getTuUpdateOption() {
    return _tuUpdateOption;
  }

  public boolean isCalculateInternalFuzzy() {
    return _calculateInternalFuzzy;
  }

  public boolean isCopySourceOnNoMatch() {
    return _copySourceOnNoMatch;
  }

  public boolean isIncludeInternalMatchesAsTmMatches() {
    return _includeInternalMatchesAsTmMatches;
  }

  @Override
  public boolean isModified() {
    return _modified;
  }

  public boolean isReadCRCs() {
    return _readCRCs;
  }

  public void setAnalyzeBy(AnalyzeByType analyzeBy) {
    // Null is accepted here: passing null while a value is stored clears it and marks the options
    // modified.
    if (getAnalyzeBy() != analyzeBy) {
      _analyzeBy = analyzeBy;
      setModified(true);
    }
  }

  public void setCalculateInternalFuzzy(boolean calculateInternalFuzzy) {
    if (isCalculateInternalFuzzy() != calculateInternalFuzzy) {
      _calculateInternalFuzzy = calculateInternalFuzzy;
      setModified(true);
    }
  }

  public void setCopySourceOnNoMatch(boolean copySourceOnNoMatch) {
    if (isCopySourceOnNoMatch() != copySourceOnNoMatch) {
      _copySourceOnNoMatch = copySourceOnNoMatch;
      setModified(true);
    }
  }

  public void setCopySourceOption(CopySourceType copySourceOption) {
    // Null is ignored, so once a copy source option is stored it can be replaced but never
    // cleared.
    if (copySourceOption != null && getCopySourceOption() != copySourceOption) {
      _copySourceOption = copySourceOption;
      setModified(true);
    }
  }

  public void setFuzzyTreshold(int fuzzyTreshold) {
    if (getFuzzyTreshold() != fuzzyTreshold) {
      _fuzzyTreshold = fuzzyTreshold;
      setModified(true);
    }
  }

  public void setIgnoreStateQualifier(
      List<XliffTargetStateQualifierEnum> ignoreStateQualifier) {
    // Objects.equals uses List.equals here, so contents are compared in order: replacing [A, B]
    // with a new list [A, B] changes nothing, while [B, A] is stored and marks the options
    // modified.
    if (ignoreStateQualifier != null
        && !Objects.equals(getIgnoreStateQualifier(), ignoreStateQualifier)) {
      _ignoreStateQualifier = ignoreStateQualifier;
      setModified(true);
    }
  }

  public void setIncludeInternalMatchesAsTmMatches(
      boolean includeInternalMatchesAsTmMatches) {
    if (isIncludeInternalMatchesAsTmMatches() != includeInternalMatchesAsTmMatches) {
      _includeInternalMatchesAsTmMatches = includeInternalMatchesAsTmMatches;
      setModified(true);
    }
  }

  public void setInternalFuzzyValue(int internalFuzzyValue) {
    if (getInternalFuzzyValue() != internalFuzzyValue) {
      _internalFuzzyValue = internalFuzzyValue;
      setModified(true);
    }
  }

  public void setLeverageAttributes(LeverageAttributes leverageAttributes) {
    if (leverageAttributes != null
        && !Objects.equals(getLeverageAttributes(), leverageAttributes)) {
      _leverageAttributes = leverageAttributes;
      setModified(true);
    }
  }

  public void setMaxResultSize(int maxResultSize) {
    if (getMaxResultSize() != maxResultSize) {
      _maxResultSize = maxResultSize;
      setModified(true);
    }
  }

  /**
   * Public and unchecked, so callers can raise or lower the flag without any value changing.
   */
  public void setModified(boolean modified) {
    _modified = modified;
  }

  public void setPriorityLeverageAttributes(
      List<PriorityLeverageAttribute> priorityLeverageAttributes) {
    if (priorityLeverageAttributes != null && !Objects.equals(
        getPriorityLeverageAttributes(), priorityLeverageAttributes)) {
      _priorityLeverageAttributes = priorityLeverageAttributes;
      setModified(true);
    }
  }

  public void setReadCRCs(boolean readCRCs) {
    if (readCRCs != isReadCRCs()) {
      _readCRCs = readCRCs;
      setModified(true);
    }
  }

  public void setReadCRCsExceptions(List<String> readCRCsExceptions) {
    if (readCRCsExceptions != null
        && !Objects.equals(getReadCRCsExceptions(), readCRCsExceptions)) {
      _readCRCsExceptions = readCRCsExceptions;
      setModified(true);
    }
  }

  public void setTuCompareAttributes(
      List<TuAttributeCompareConfiguration> tuCompareAttributes) {
    if (tuCompareAttributes != null
        && !Objects.equals(getTuCompareAttributes(), tuCompareAttributes)) {
      _tuCompareAttributes = tuCompareAttributes;
      setModified(true);
    }
  }

  public void setTuUpdateOption(TuUpdateOption tuUpdateOption) {
    // Unlike most object setters, this one lets null through, so a stored value can be cleared,
    // which marks the options modified.
    if (!Objects.equals(_tuUpdateOption, tuUpdateOption)) {
      _tuUpdateOption = tuUpdateOption;
      setModified(true);
    }
  }

  public List<String> getCopySourceTokens() {
    return _copySourceTokens;
  }

  public List<String> getCountableTokens() {
    return _countableTokens;
  }

  public int getLeverageTokenMinScore() {
    return _leverageTokenMinScore;
  }

  public TokenizationConfiguration getTokenizationConfiguration() {
    return _tokenizationConfiguration;
  }

  public boolean isDoLeverageToken() {
    return _doLeverageToken;
  }

  public void setCopySourceTokens(List<String> copySourceTokens) {
    // Null is ignored; a list with the same elements in the same order leaves the flag untouched.
    if (copySourceTokens != null
        && !Objects.equals(getCopySourceTokens(), copySourceTokens)) {
      _copySourceTokens = copySourceTokens;
      setModified(true);
    }
  }

  public void setDoLeverageToken(boolean doLeverageToken) {
    if (isDoLeverageToken() != doLeverageToken) {
      _doLeverageToken = doLeverageToken;
      setModified(true);
    }
  }

  public void setLeverageTokenMinScore(int leverageTokenMinScore) {
    // A plain int compare, so setting the current score again, for example 0 on fresh options,
    // does not mark them modified.
    if (getLeverageTokenMinScore() != leverageTokenMinScore) {
      _leverageTokenMinScore = leverageTokenMinScore;
      setModified(true);
    }
  }

  public void setTokenizationConfiguration(
      TokenizationConfiguration tokenizationConfiguration) {
    // Also accepts null, so the tokenization configuration can be cleared; configurations that are
    // equal by their equals leave the flag untouched.
    if (!Objects.equals(tokenizationConfiguration,
        getTokenizationConfiguration())) {
      _tokenizationConfiguration = tokenizationConfiguration;
      setModified(true);
    }
  }

  public void setCountableTokens(List<String> countableTokens) {
    if (countableTokens != null
        && !Objects.equals(getCountableTokens(), countableTokens)) {
      _countableTokens = countableTokens;
      setModified(true);
    }
  }

}
