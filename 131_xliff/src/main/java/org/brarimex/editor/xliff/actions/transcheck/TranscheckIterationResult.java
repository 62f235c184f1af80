/*
 * Extends the iteration results with a list of segment holders that were updated. Both
 * constructors start that list empty, so addUpdatedSegment can append straight away. The
 * no-argument constructor passes null for every base value.
 */
package org.brarimex.editor.xliff.actions.transcheck;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.xliff.iteration.IterationResults;
import org.brarimex.editor.xliff.iteration.SegmentProcessResult;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;

public class TranscheckIterationResult extends IterationResults {

  private List<DocumentSegmentHolder> _updatedSegments;

  public TranscheckIterationResult() {
    this(null, null, null, null, null);
  }

  public TranscheckIterationResult(SegmentProcessResult segmentProcessResult, Integer startingSegmentIndex,
                                   Integer endingSegmentIndex, Integer currentSegmentIndex,
                                   String restrictionMessage) {
    super(segmentProcessResult, startingSegmentIndex, endingSegmentIndex, currentSegmentIndex, restrictionMessage);
    setUpdatedSegments(new ArrayList<DocumentSegmentHolder>());
  }

  public void addUpdatedSegment(DocumentSegmentHolder segmentHolder) {
    getUpdatedSegments().add(segmentHolder);
  }

  /**
   * Returns the field itself, so a caller adding to or clearing this list changes the stored list.
   */
  public List<DocumentSegmentHolder> getUpdatedSegments() {
    return _updatedSegments;
  }

  private void setUpdatedSegments(List<DocumentSegmentHolder> updatedSegments) {
    _updatedSegments = updatedSegments;
  }

}
