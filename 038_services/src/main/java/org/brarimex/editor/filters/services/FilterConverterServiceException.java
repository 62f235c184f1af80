package org.brarimex.editor.filters.services;

import org.brarimex.editor.commons.services.ViewableException;

/**
 * Passes every argument unchanged to ViewableException, so its flags and message behave the same
 * way here.
 */
public class FilterConverterServiceException extends ViewableException {

  private static final long serialVersionUID = -4206794770905566258L;

  public FilterConverterServiceException() {
    super();
  }

  public FilterConverterServiceException(boolean arg0) {
    super(arg0);
  }

  public FilterConverterServiceException(String arg0) {
    super(arg0);
  }

  public FilterConverterServiceException(String arg0, boolean arg1) {
    super(arg0, arg1);
  }

  public FilterConverterServiceException(String arg0, Throwable arg1) {
    super(arg0, arg1);
  }

  public FilterConverterServiceException(String arg0, Throwable arg1, boolean arg2) {
    super(arg0, arg1, arg2);
  }

  public FilterConverterServiceException(Throwable arg0) {
    super(arg0);
  }

  public FilterConverterServiceException(Throwable arg0, boolean arg1) {
    super(arg0, arg1);
  }

  public FilterConverterServiceException(ViewableException e) {
    super(e);
  }
}
