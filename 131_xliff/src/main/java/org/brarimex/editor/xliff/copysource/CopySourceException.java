/*
 * A checked exception for copy-source failures: each constructor passes its message, cause and
 * viewable flag straight to ViewableException without adding any behaviour.
 */
package org.brarimex.editor.xliff.copysource;

import org.brarimex.editor.commons.services.ViewableException;

public class CopySourceException extends ViewableException {

  private static final long serialVersionUID = -7423733619319553534L;

  public CopySourceException() {
    super();
  }

  public CopySourceException(boolean viewable) {
    super(viewable);
  }

  public CopySourceException(String message) {
    super(message);
  }

  public CopySourceException(String message, boolean viewable) {
    super(message, viewable);
  }

  public CopySourceException(String message, Throwable throwable) {
    super(message, throwable);
  }

  public CopySourceException(String message, Throwable throwable, boolean viewable) {
    super(message, throwable, viewable);
  }

  public CopySourceException(Throwable throwable) {
    super(throwable);
  }

  public CopySourceException(Throwable throwable, boolean viewable) {
    super(throwable, viewable);
  }

  /**
   * Builds from another ViewableException; how its data is carried over is up to the superclass.
   */
  public CopySourceException(ViewableException e) {
    super(e);
  }

}
