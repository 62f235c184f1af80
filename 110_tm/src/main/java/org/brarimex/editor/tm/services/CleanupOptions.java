/*
 * Holds cleanup options as change-tracked settings: a CleanupAttributes object, a FilenameValue, a
 * CRC flag with a list of exceptions, and a set of flags for unedited content, two of them paired
 * with lists of XLIFF target states. Every setter compares the new value with the current one and,
 * only on a difference, stores it and sets the modified flag; clearModified or setModified(false)
 * resets it. All booleans start false and all object fields null until set.
 */
package org.brarimex.editor.tm.services;

import java.util.List;
import java.util.Objects;

import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;
import org.brarimex.tm3.api.configuration.attributes.CleanupAttributes;
import org.brarimex.tm3.api.configuration.attributes.FilenameValue;

public class CleanupOptions implements ConfigurationItem {

  /**
   * Null until a non-null value is set; setCleanupAttributes ignores null, so once set it cannot
   * be cleared back.
   */
  private CleanupAttributes _cleanupAttributes;
  /**
   * Unlike the list and attribute fields, this one can be reset to null, because setFilenameValue
   * has no null guard.
   */
  private FilenameValue _filenameValue;
  private boolean _modified;
  private boolean _writeCRCs;
  /**
   * Stored as the caller's list itself, not a copy, so later edits to that list change these
   * options without setting the modified flag.
   */
  private List<String> _writeCRCsExceptions;
  private boolean _writeUneditedAligned;
  private List<XliffTargetStateEnum> _writeUneditedAlignedTUsWithState;
  private boolean _writeUneditedAutopropagatedFuzzy;
  private boolean _writeUneditedClientProvided;
  private List<XliffTargetStateEnum> _writeUneditedClientProvidedWithState;
  private boolean _writeUneditedContextMatches;
  private boolean _writeUneditedExactMatches;
  private boolean _writeUneditedFuzzy;
  private boolean _writeUneditedMt;

  @Override
  public void clearModified() {
    setModified(false);
  }

  public CleanupAttributes getCleanupAttributes() {
    return _cleanupAttributes;
  }

  public FilenameValue getFilenameValue() {
    return _filenameValue;
  }

  public List<String> getWriteCRCsExceptions() {
    return _writeCRCsExceptions;
  }

  public List<XliffTargetStateEnum> getWriteUneditedAlignedTUsWithState() {
    return _writeUneditedAlignedTUsWithState;
  }

  public List<XliffTargetStateEnum> getWriteUneditedClientProvidedWithState() {
    return _writeUneditedClientProvidedWithState;
  }

  public boolean isModified() {
    return _modified;
  }

  public boolean isWriteCRCs() {
    return _writeCRCs;
  }

  public boolean isWriteUneditedAligned() {
    return _writeUneditedAligned;
  }

  public boolean isWriteUneditedAutopropagatedFuzzy() {
    return _writeUneditedAutopropagatedFuzzy;
  }

  public boolean isWriteUneditedClientProvided() {
    return _writeUneditedClientProvided;
  }

  public boolean isWriteUneditedContextMatches() {
    return _writeUneditedContextMatches;
  }

  public boolean isWriteUneditedExactMatches() {
    return _writeUneditedExactMatches;
  }

  public boolean isWriteUneditedFuzzy() {
    return _writeUneditedFuzzy;
  }

  public boolean isWriteUneditedMt() {
    return _writeUneditedMt;
  }

  /**
   * Equality uses Objects.equals, so an equal but distinct CleanupAttributes instance is not
   * stored and leaves the flag unchanged; null is ignored outright.
   */
  public void setCleanupAttributes(CleanupAttributes cleanupAttributes) {
    if (cleanupAttributes != null
        && !Objects.equals(getCleanupAttributes(), cleanupAttributes)) {
      _cleanupAttributes = cleanupAttributes;
      setModified(true);
    }
  }

  public void setFilenameValue(final FilenameValue filenameValue) {
    // Objects.equals treats two nulls as equal, so setting null when already null changes nothing,
    // while null over an existing value stores null and sets the flag.
    if (!Objects.equals(getFilenameValue(), filenameValue)) {
      _filenameValue = filenameValue;
      setModified(true);
    }
  }

  /**
   * Public here, so callers can also force the flag to true without changing any value.
   */
  public void setModified(boolean modified) {
    _modified = modified;
  }

  public void setWriteCRCs(boolean writeCRCs) {
    if (writeCRCs != isWriteCRCs()) {
      _writeCRCs = writeCRCs;
      setModified(true);
    }
  }

  public void setWriteCRCsExceptions(List<String> writeCRCsExceptions) {
    // List equality is element by element in order: replacing [a, b] with another [a, b] list does
    // nothing, while [b, a] is stored and sets the flag. A null list is ignored.
    if (writeCRCsExceptions != null
        && !Objects.equals(getWriteCRCsExceptions(), writeCRCsExceptions)) {
      _writeCRCsExceptions = writeCRCsExceptions;
      setModified(true);
    }
  }

  public void setWriteUneditedAligned(boolean writeUneditedAligned) {
    if (isWriteUneditedAligned() != writeUneditedAligned) {
      _writeUneditedAligned = writeUneditedAligned;
      setModified(true);
    }
  }

  /**
   * Same rule as the CRC exceptions: null is ignored and an equal list of states is not stored.
   */
  public void setWriteUneditedAlignedTUsWithState(List<XliffTargetStateEnum> writeUneditedAlignedTUsWithState) {
    if (writeUneditedAlignedTUsWithState != null
        && !Objects.equals(getWriteUneditedAlignedTUsWithState(),
            writeUneditedAlignedTUsWithState)) {
      _writeUneditedAlignedTUsWithState = writeUneditedAlignedTUsWithState;
      setModified(true);
    }
  }

  public void setWriteUneditedAutopropagatedFuzzy(boolean writeUneditedAutopropagatedFuzzy) {
    if (isWriteUneditedAutopropagatedFuzzy() != writeUneditedAutopropagatedFuzzy) {
      _writeUneditedAutopropagatedFuzzy = writeUneditedAutopropagatedFuzzy;
      setModified(true);
    }
  }

  public void setWriteUneditedClientProvided(boolean writeUneditedClientProvided) {
    if (isWriteUneditedClientProvided() != writeUneditedClientProvided) {
      _writeUneditedClientProvided = writeUneditedClientProvided;
      setModified(true);
    }
  }

  /**
   * Null is ignored and an equal list of states leaves both the field and the flag unchanged.
   */
  public void setWriteUneditedClientProvidedWithState(List<XliffTargetStateEnum> writeUneditedClientProvidedWithState) {
    if (writeUneditedClientProvidedWithState != null
        && !Objects.equals(getWriteUneditedClientProvidedWithState(),
            writeUneditedClientProvidedWithState)) {
      _writeUneditedClientProvidedWithState = writeUneditedClientProvidedWithState;
      setModified(true);
    }
  }

  public void setWriteUneditedContextMatches(boolean writeUneditedContextMatches) {
    if (isWriteUneditedContextMatches() != writeUneditedContextMatches) {
      _writeUneditedContextMatches = writeUneditedContextMatches;
      setModified(true);
    }
  }

  public void setWriteUneditedExactMatches(boolean writeUneditedExactMatches) {
    if (isWriteUneditedExactMatches() != writeUneditedExactMatches) {
      _writeUneditedExactMatches = writeUneditedExactMatches;
      setModified(true);
    }
  }

  public void setWriteUneditedFuzzy(boolean writeUneditedFuzzy) {
    if (isWriteUneditedFuzzy() != writeUneditedFuzzy) {
      _writeUneditedFuzzy = writeUneditedFuzzy;
      setModified(true);
    }
  }

  /**
   * Each boolean setter compares with the getter's current value, so the flag is raised only on an
   * actual flip, such as false to true.
   */
  public void setWriteUneditedMt(boolean writeUneditedMt) {
    if (isWriteUneditedMt() != writeUneditedMt) {
      _writeUneditedMt = writeUneditedMt;
      setModified(true);
    }
  }
}
