/*
 * Exception declared by every SegmentUpdaterService method except its two getters. Each
 * constructor passes its arguments unchanged to the matching ViewableException constructor, so the
 * viewable flag, message and cause handling all come from that base class.
 */
package org.brarimex.editor.xliff.services.segment;

import org.brarimex.editor.commons.services.ViewableException;

public class SegmentUpdaterException extends ViewableException {

  /**
   * Fixed serial id, so serialized instances stay readable while the class shape is unchanged.
   */
  private static final long serialVersionUID = -2791899783546828644L;

  public SegmentUpdaterException() {
    super();
  }

  public SegmentUpdaterException(boolean viewable) {
    super(viewable);
  }

  public SegmentUpdaterException(String message) {
    super(message);
  }

  public SegmentUpdaterException(String message, boolean viewable) {
    super(message, viewable);
  }

  public SegmentUpdaterException(String message, Throwable cause) {
    super(message, cause);
  }

  public SegmentUpdaterException(String message, Throwable cause,
    boolean viewable) {
    super(message, cause, viewable);
  }

  public SegmentUpdaterException(Throwable cause) {
    super(cause);
  }

  public SegmentUpdaterException(Throwable cause, boolean viewable) {
    super(cause, viewable);
  }

  /**
   * Converts any other ViewableException into this type through the base class.
   */
  public SegmentUpdaterException(ViewableException exception) {
    super(exception);
  }
}
