/*
 * Unchecked exception for statistics failures. Its four constructors mirror those of
 * RuntimeException, so callers need not declare or catch it.
 */
package org.brarimex.editor.project.services.statistics;

public class TranslationStatisticsServiceException extends RuntimeException {

    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the class shape
     * stays compatible.
     */
    private static final long serialVersionUID = -405349339369843981L;

    public TranslationStatisticsServiceException() {
    }

    public TranslationStatisticsServiceException(String message) {
	super(message);
    }

    public TranslationStatisticsServiceException(String message,
	    Throwable cause) {
	super(message, cause);
    }

    public TranslationStatisticsServiceException(Throwable cause) {
	super(cause);
    }
}
