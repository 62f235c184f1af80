/*
 * Keeps the advanced tool's settings and tracks whether any of them changed since the flag was
 * last cleared. The settings are the lock and clear flags, a split mode with three split counts,
 * and the split and merge output choices. Every value setter compares the new value with the
 * stored one and sets the modified flag only on a real change. The constructor assigns defaults
 * through those same setters, which raises the flag, and then lowers it again at its end. Callers
 * read isModified() and reset it with clearModified() or setModified(false).
 */
package org.brarimex.editor.quicktools.services.items;

import org.brarimex.editor.project.services.QtApplicationConfigurationItem;

public class QtAdvancedConfigurationItem implements QtApplicationConfigurationItem {

  /**
   * Seeds all three split counts in the constructor, since an unset int field would otherwise
   * start at 0.
   */
  private static final int DEFAULT_SPLIT_VALUE = 2;

  private boolean _clearTarget;

  private boolean _lock100Matches;

  private boolean _lockContextMatches;

  private QtAdvancedMergeFileOption _mergeFileOption;

  private QtAdvancedMergeLocationOption _mergeLocationOption;

  private boolean _modified;

  private boolean _removeNotes;

  private QtAdvancedSplitFileOption _splitFileOption;

  private QtAdvancedSplitLocationOption _splitLocationOption;

  /**
   * The three counts are stored independently, so changing _splitFileOption leaves the other
   * counts untouched.
   */
  private int _splitTUsValue;

  private int _splitToPartsValue;

  private int _splitWordsValue;

  /**
   * Defaults that differ from the field's initial false, null or 0 mark the item modified. For
   * example, setSplitTUsValue(2) against the initial 0 does, while setLock100Matches(false)
   * changes nothing. This is why the last step resets the flag.
   */
  public QtAdvancedConfigurationItem() {
    setLock100Matches(false);
    setLockContextMatches(false);
    setClearTarget(false);
    setRemoveNotes(false);
    setSplitFileOption(QtAdvancedSplitFileOption.SPLIT_TUs);
    setSplitTUsValue(DEFAULT_SPLIT_VALUE);
    setSplitToPartsValue(DEFAULT_SPLIT_VALUE);
    setSplitWordsValue(DEFAULT_SPLIT_VALUE);
    setMergeFileOption(QtAdvancedMergeFileOption.CREATE_NEW);
    setSplitLocationOption(QtAdvancedSplitLocationOption.NEXT_TO_ORIGINAL);
    setMergeLocationOption(QtAdvancedMergeLocationOption.NEW_FOLDER);
    // Without this step a freshly built item would report isModified() as true.
    setModified(false);
  }

  @Override
  public void clearModified() {
    setModified(false);
  }

  public QtAdvancedMergeFileOption getMergeFileOption() {
    return _mergeFileOption;
  }

  public QtAdvancedMergeLocationOption getMergeLocationOption() {
    return _mergeLocationOption;
  }

  public QtAdvancedSplitFileOption getSplitFileOption() {
    return _splitFileOption;
  }

  public QtAdvancedSplitLocationOption getSplitLocationOption() {
    return _splitLocationOption;
  }

  public int getSplitToPartsValue() {
    return _splitToPartsValue;
  }

  public int getSplitTUsValue() {
    return _splitTUsValue;
  }

  public int getSplitWordsValue() {
    return _splitWordsValue;
  }

  public boolean isClearTarget() {
    return _clearTarget;
  }

  public boolean isLock100Matches() {
    return _lock100Matches;
  }

  public boolean isLockContextMatches() {
    return _lockContextMatches;
  }

  @Override
  public boolean isModified() {
    return _modified;
  }

  public boolean isRemoveNotes() {
    return _removeNotes;
  }

  public void setClearTarget(final boolean clearTarget) {
    // Setting the value already held leaves the flag as it is, so such a call never clears an
    // earlier change.
    if (clearTarget != _clearTarget) {
      _clearTarget = clearTarget;
      setModified(true);
    }
  }

  public void setLock100Matches(final boolean lock100Matches) {
    if (lock100Matches != _lock100Matches) {
      _lock100Matches = lock100Matches;
      setModified(true);
    }
  }

  public void setLockContextMatches(final boolean lockContextMatches) {
    if (lockContextMatches != _lockContextMatches) {
      _lockContextMatches = lockContextMatches;
      setModified(true);
    }
  }

  public void setMergeFileOption(final QtAdvancedMergeFileOption mergeFileOption) {
    // Enum values are compared by identity. A null argument is stored and counts as a change when
    // an option is currently set.
    if (mergeFileOption != _mergeFileOption) {
      _mergeFileOption = mergeFileOption;
      setModified(true);
    }
  }

  public void setMergeLocationOption(final QtAdvancedMergeLocationOption mergeLocationOption) {
    if (mergeLocationOption != _mergeLocationOption) {
      _mergeLocationOption = mergeLocationOption;
      setModified(true);
    }
  }

  /**
   * Final because the constructor calls it, which keeps an override from running before a subclass
   * is set up. It assigns unconditionally, so it can also clear the flag.
   */
  public final void setModified(final boolean modified) {
    _modified = modified;
  }

  public void setRemoveNotes(final boolean removeNotes) {
    if (removeNotes != _removeNotes) {
      _removeNotes = removeNotes;
      setModified(true);
    }
  }

  public void setSplitFileOption(final QtAdvancedSplitFileOption splitFileOption) {
    if (splitFileOption != _splitFileOption) {
      _splitFileOption = splitFileOption;
      setModified(true);
    }
  }

  public void setSplitLocationOption(final QtAdvancedSplitLocationOption splitLocationOption) {
    if (splitLocationOption != _splitLocationOption) {
      _splitLocationOption = splitLocationOption;
      setModified(true);
    }
  }

  /**
   * No range check is made here, so 0 or a negative count is stored as given.
   */
  public void setSplitToPartsValue(final int splitToPartsValue) {
    if (splitToPartsValue != _splitToPartsValue) {
      _splitToPartsValue = splitToPartsValue;
      setModified(true);
    }
  }

  public void setSplitTUsValue(final int splitTUsValue) {
    if (splitTUsValue != _splitTUsValue) {
      _splitTUsValue = splitTUsValue;
      setModified(true);
    }
  }

  public void setSplitWordsValue(final int splitWordsValue) {
    if (splitWordsValue != _splitWordsValue) {
      _splitWordsValue = splitWordsValue;
      setModified(true);
    }
  }
}
