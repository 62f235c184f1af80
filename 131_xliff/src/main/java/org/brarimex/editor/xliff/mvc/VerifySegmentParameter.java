package org.brarimex.editor.xliff.mvc;

import org.brarimex.editor.xliff.commons.mvc.AbstactXliffSegmentControllerParameters;

/**
 * Request data for verifying one segment; the index ordinal comes from the parent class.
 */
public class VerifySegmentParameter extends AbstactXliffSegmentControllerParameters {

  /**
   * Tells the controller whether the segment is open in the editor, which chooses how the view is
   * refreshed.
   */
  private boolean _segmentOpened;

  /**
   * When true, the controller does nothing.
   */
  private boolean _segmentVerified;

  /**
   * @return the segmentOpened
   */
  public boolean isSegmentOpened() {
    return _segmentOpened;
  }

  /**
   * @return the segmentVerified
   */
  public boolean isSegmentVerified() {
    return _segmentVerified;
  }

  /**
   * @param segmentOpened the segmentOpened to set
   */
  public void setSegmentOpened(boolean segmentOpened) {
    _segmentOpened = segmentOpened;
  }

  /**
   * @param segmentVerified the segmentVerified to set
   */
  public void setSegmentVerified(boolean segmentVerified) {
    _segmentVerified = segmentVerified;
  }

}
