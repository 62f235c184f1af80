/*
 * Per-project TM options, made of two option groups owned by the item, a word count configuration
 * and one flag. The constructor writes factory defaults through the groups' setters and only then
 * calls clearModified, so a fresh item reports unmodified. isModified combines the item's own flag
 * with both groups' flags, and clearModified resets all three. That pairing relies on the groups
 * always being the same instances, which the final fields guarantee.
 */
package org.brarimex.editor.tm.services;

import java.util.ArrayList;
import java.util.Objects;

import org.brarimex.editor.project.services.MlProjectConfigurationItem;
import org.brarimex.tm3.api.configuration.attributes.FilenameValue;
import org.brarimex.tm3.api.configuration.segmenter.WordCountConfiguration;

/**
 * Per-project TM options: the leverage options, the cleanup options and the word count
 * configuration. It is modified when its own values or either option group changed since the last
 * clearModified. A new item holds the factory defaults and starts unmodified.
 */
public class TmOptionsConfigurationItem implements MlProjectConfigurationItem {

  /**
   * The starting fuzzy threshold the constructor puts into the leverage options. Callers may
   * change it there later.
   */
  public static final int DEFAULT_FUZZY_TRESHOLD = 75;

  public static final int DEFAULT_INTERNAL_FUZZY_VALUE = 75;

  /**
   * The starting result-size bound the constructor sets on the leverage options.
   */
  public static final int DEFAULT_MAX_RESULT_SIZE = 100;

  /**
   * Final and created inline, so the constructor's defaults, isModified and clearModified all act
   * on the same group objects.
   */
  private final CleanupOptions _cleanupOptions = new CleanupOptions();

  private final LeverageOptions _leverageOptions = new LeverageOptions();

  private boolean _modified;

  private boolean _newConfigurationEnabled;

  /**
   * Not final: setWordCountConfiguration can replace it, and it also accepts null.
   */
  private WordCountConfiguration _wordCountConfiguration = new WordCountConfiguration();

  public TmOptionsConfigurationItem() {
    LeverageOptions leverageOptions = getLeverageOptions();
    leverageOptions.setFuzzyTreshold(DEFAULT_FUZZY_TRESHOLD);
    leverageOptions.setAnalyzeBy(AnalyzeByType.WORDS);
    leverageOptions.setCalculateInternalFuzzy(true);
    leverageOptions.setInternalFuzzyValue(DEFAULT_INTERNAL_FUZZY_VALUE);
    leverageOptions.setCopySourceOnNoMatch(true);
    leverageOptions.setCopySourceOption(CopySourceType.TEXT_PLAC);
    leverageOptions.setMaxResultSize(DEFAULT_MAX_RESULT_SIZE);
    leverageOptions.setTuUpdateOption(TuUpdateOption.OVERWRITE);
    // Each list option starts as its own empty ArrayList, so no two options share one list.
    leverageOptions.setIgnoreStateQualifier(new ArrayList<>());
    leverageOptions.setReadCRCsExceptions(new ArrayList<>());
    leverageOptions.setPriorityLeverageAttributes(new ArrayList<>());
    leverageOptions.setTuCompareAttributes(new ArrayList<>());
    leverageOptions.setCopySourceTokens(new ArrayList<>());
    leverageOptions.setCountableTokens(new ArrayList<>());

    CleanupOptions cleanupOptions = getCleanupOptions();
    cleanupOptions.setWriteCRCsExceptions(new ArrayList<>());
    cleanupOptions.setWriteUneditedAlignedTUsWithState(new ArrayList<>());
    cleanupOptions.setWriteUneditedClientProvidedWithState(new ArrayList<>());
    cleanupOptions.setFilenameValue(FilenameValue.ORIGINAL);

    // Must stay last. The setters above may have flagged the groups as modified, and this resets
    // them so a new item reads as unmodified.
    clearModified();
  }

  /**
   * Clears this item's flag and those of both option groups.
   */
  @Override
  public void clearModified() {
    _modified = false;
    getLeverageOptions().clearModified();
    getCleanupOptions().clearModified();
  }

  public CleanupOptions getCleanupOptions() {
    return _cleanupOptions;
  }

  public LeverageOptions getLeverageOptions() {
    return _leverageOptions;
  }

  public WordCountConfiguration getWordCountConfiguration() {
    return _wordCountConfiguration;
  }

  @Override
  public boolean isModified() {
    // The groups are asked too, since their setters record changes in their own flags, not in
    // _modified.
    return _modified || getLeverageOptions().isModified() || getCleanupOptions().isModified();
  }

  public boolean isNewConfigurationEnabled() {
    return _newConfigurationEnabled;
  }

  public void setNewConfigurationEnabled(boolean newConfigurationEnabled) {
    // Only a real change raises the flag, so setting the same value twice leaves the item
    // unmodified.
    if (_newConfigurationEnabled != newConfigurationEnabled) {
      _newConfigurationEnabled = newConfigurationEnabled;
      _modified = true;
    }
  }

  public void setWordCountConfiguration(WordCountConfiguration wordCountConfiguration) {
    // Objects.equals allows null on either side. Whether a replacement counts as a change depends
    // on WordCountConfiguration's equals.
    if (!Objects.equals(_wordCountConfiguration, wordCountConfiguration)) {
      _wordCountConfiguration = wordCountConfiguration;
      _modified = true;
    }
  }
}
