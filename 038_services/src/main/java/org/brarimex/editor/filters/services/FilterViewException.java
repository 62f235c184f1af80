/*
 * Reports a failure in preparing filter data for the view, as when FilterViewUtils gets a null
 * item. It forwards each constructor argument to ViewableException and, like it, needs no throws
 * clause.
 */
package org.brarimex.editor.filters.services;

import org.brarimex.editor.commons.services.ViewableException;

public class FilterViewException extends ViewableException {

  /**
   * Fixed so that serialized instances stay compatible while the class shape stays the same.
   */
  private static final long serialVersionUID = -4361082200036419182L;

  public FilterViewException() {
    super();
  }

  public FilterViewException(boolean viewable) {
    super(viewable);
  }

  public FilterViewException(String msg) {
    super(msg);
  }

  public FilterViewException(String msg, boolean viewable) {
    super(msg, viewable);
  }

  public FilterViewException(String msg, Throwable t) {
    super(msg, t);
  }

  public FilterViewException(String msg, Throwable t, boolean viewable) {
    super(msg, t, viewable);
  }

  public FilterViewException(Throwable t) {
    super(t);
  }

  public FilterViewException(Throwable t, boolean viewable) {
    super(t, viewable);
  }

  public FilterViewException(ViewableException e) {
    super(e);
  }
}
