package org.brarimex.editor.filters.services;

import org.brarimex.editor.commons.services.ViewableException;

/**
 * Unchecked like its parent, since prepareAllAvailableFilters throws it without declaring it.
 */
public class FilterViewException extends ViewableException {

  private static final long serialVersionUID = -4361082200036419182L;

  public FilterViewException() {
    super();
  }

  public FilterViewException(boolean arg0) {
    super(arg0);
  }

  public FilterViewException(String arg0) {
    super(arg0);
  }

  public FilterViewException(String arg0, boolean arg1) {
    super(arg0, arg1);
  }

  public FilterViewException(String arg0, Throwable arg1) {
    super(arg0, arg1);
  }

  public FilterViewException(String arg0, Throwable arg1, boolean arg2) {
    super(arg0, arg1, arg2);
  }

  public FilterViewException(Throwable arg0) {
    super(arg0);
  }

  public FilterViewException(Throwable arg0, boolean arg1) {
    super(arg0, arg1);
  }

  public FilterViewException(ViewableException e) {
    super(e);
  }
}
