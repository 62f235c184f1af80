/*
 * Wraps a caught exception in a caller-chosen ViewableException subtype through reflection,
 * keeping the original as the cause and using the supplied fallback message when the exception
 * gives none.
 */
package org.brarimex.editor.commons.desktop;

import java.lang.reflect.InvocationTargetException;

import org.brarimex.editor.commons.services.ExceptionConverterService;
import org.brarimex.editor.commons.services.ExceptionConverterServiceException;
import org.brarimex.editor.commons.services.ViewableException;

public class DesktopExceptionConverterService implements ExceptionConverterService {

  @Override
  public <T extends ViewableException> T convert(final Exception exception, final String alternativeMessage,
                                                 final Class<T> exceptionClass, final boolean viewable)
      throws ExceptionConverterServiceException {
    // This check sits outside the try, so the IllegalArgumentException reaches the caller as is
    // rather than wrapped.
    if (exception == null || exceptionClass == null) {
      throw new IllegalArgumentException("Can't convert exception to appropriate error!");
    }

    try {
      // The fallback is used only when the localized message is null, and it may itself be null.
      final String message = exception.getLocalizedMessage() == null ? alternativeMessage
                                                                     : exception.getLocalizedMessage();

      // The target class needs a public (String, Throwable, boolean) constructor, since
      // getConstructor finds only public ones.
      return exceptionClass.getConstructor(String.class, Throwable.class, boolean.class)
                           .newInstance(message, exception, viewable);

    } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException
        | NoSuchMethodException | SecurityException e) {
      // Any reflection failure, including an exception thrown inside the constructor, is rethrown
      // wrapped in ExceptionConverterServiceException.
      throw new ExceptionConverterServiceException(e);
    }
  }
}
