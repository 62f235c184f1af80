/*
 * Output of a spellcheck operation, extending the generic processor result. It holds the error
 * hits, the ignored hits, and the segments that were changed. Only the updated-segment list is
 * created up front. Both hit lists are null until they are set.
 */
package org.brarimex.editor.xliff.services.spellcheck;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.findreplace.IteratableProcessorResult;

public class IteratableSpellcheckResult extends IteratableProcessorResult {

  private List<SpellcheckHit> _errorHit;
  private List<SpellcheckHit> _ignoredHit;
  private List<DocumentSegmentHolder> _updatedSegments;

  /**
   * Makes sure addUpdatedSegment always has a list to append to.
   */
  public IteratableSpellcheckResult() {
    setUpdatedSegments(new ArrayList<DocumentSegmentHolder>());
  }

  /**
   * Appends to the live list without removing duplicates, so one holder added twice appears twice.
   */
  public void addUpdatedSegment(DocumentSegmentHolder indexOrdinal) {
    getUpdatedSegments().add(indexOrdinal);
  }

  public List<SpellcheckHit> getErrorHit() {
    return _errorHit;
  }

  public List<SpellcheckHit> getIgnoredHit() {
    return _ignoredHit;
  }

  public List<DocumentSegmentHolder> getUpdatedSegments() {
    return _updatedSegments;
  }

  public void setErrorHit(List<SpellcheckHit> hits) {
    this._errorHit = hits;
  }

  public void setIgnoredHit(List<SpellcheckHit> ignoredHit) {
    this._ignoredHit = ignoredHit;
  }

  private void setUpdatedSegments(List<DocumentSegmentHolder> updatedSegments) {
    this._updatedSegments = updatedSegments;
  }
}
