/*
 * Signals a failed filter conversion and forwards every argument unchanged to ViewableException.
 * FilterConverterServiceImpl overrides interface methods that declare no exception and adds this
 * type to their throws clause, which Java allows only for an unchecked exception. So callers need
 * no catch and no throws clause of their own.
 */
package org.brarimex.editor.filters.services;

import org.brarimex.editor.commons.services.ViewableException;

public class FilterConverterServiceException extends ViewableException {

  /**
   * Fixed so that serialized instances stay compatible while the class shape stays the same.
   */
  private static final long serialVersionUID = -4206794770905566258L;

  public FilterConverterServiceException() {
    super();
  }

  public FilterConverterServiceException(boolean viewable) {
    super(viewable);
  }

  public FilterConverterServiceException(String msg) {
    super(msg);
  }

  public FilterConverterServiceException(String msg, boolean viewable) {
    super(msg, viewable);
  }

  public FilterConverterServiceException(String msg, Throwable t) {
    super(msg, t);
  }

  public FilterConverterServiceException(String msg, Throwable t, boolean viewable) {
    super(msg, t, viewable);
  }

  public FilterConverterServiceException(Throwable t) {
    super(t);
  }

  public FilterConverterServiceException(Throwable t, boolean viewable) {
    super(t, viewable);
  }

  public FilterConverterServiceException(ViewableException e) {
    super(e);
  }
}
