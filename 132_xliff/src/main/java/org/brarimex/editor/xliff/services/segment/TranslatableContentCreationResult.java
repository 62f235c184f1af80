/*
 * Outcome of a content-creation call, in one of two shapes chosen by the constructor used. One
 * shape carries the created content and whether tag errors were fixed. The other carries two lists
 * of integer positions where tags had no closing pair or no reference.
 */
package org.brarimex.editor.xliff.services.segment;

import java.util.List;

import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;

public class TranslatableContentCreationResult {
  private TranslatableContent _cretedContent;
  private boolean _fixedTagErrors;
  private List<Integer> _noClosingPair;
  private List<Integer> _noRefTag;

  /**
   * Problem shape: the content stays null and fixedTagErrors is false.
   */
  public TranslatableContentCreationResult(List<Integer> noClosingPair,
      List<Integer> noRefTag) {
    this._noClosingPair = noClosingPair;
    this._noRefTag = noRefTag;
    this._fixedTagErrors = false;
  }

  /**
   * Success shape: both position lists stay null, so callers should check which shape they hold
   * before reading the lists.
   */
  public TranslatableContentCreationResult(TranslatableContent cretedContent,
      boolean fixedTagErrors) {
    this._cretedContent = cretedContent;
    this._fixedTagErrors = fixedTagErrors;
  }

  public TranslatableContent getCretedContent() {
    return _cretedContent;
  }

  public List<Integer> getNoClosingPair() {
    return _noClosingPair;
  }

  public List<Integer> getNoRefTag() {
    return _noRefTag;
  }

  public boolean isFixedTagErrors() {
    return _fixedTagErrors;
  }

  public void setFixedTagErrors(boolean fixedTagErrors) {
    _fixedTagErrors = fixedTagErrors;
  }
}
