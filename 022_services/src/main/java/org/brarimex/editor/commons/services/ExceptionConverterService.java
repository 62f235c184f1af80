/*
 * Declares one generic conversion from any exception into a chosen ViewableException subtype.
 */
package org.brarimex.editor.commons.services;

public interface ExceptionConverterService
{
	<T extends ViewableException> T convert(Exception exception, String message, Class<T> klass, boolean useRootCauseMessage) throws ExceptionConverterServiceException;
}
