package org.brarimex.editor.webserver.services;

import org.brarimex.editor.commons.services.ViewableException;

/**
 * Failure of a FileDownloadService; the servlet shows its message to the user only when it is viewable.
 */
public class FileDownloadServiceException extends ViewableException {
    /**
     * A fixed value keeps serialized instances readable across builds of this class.
     */
    private static final long serialVersionUID = -7368121093477281641L;

    /**
     * Constructors without a viewable flag take ViewableException's default visibility.
     */
    public FileDownloadServiceException(String message) {
        super(message);
    }

    public FileDownloadServiceException(String message, boolean viewable) {
        super(message, viewable);
    }

    public FileDownloadServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public FileDownloadServiceException(Throwable cause) {
        super(cause);
    }

    public FileDownloadServiceException(Throwable cause, boolean viewable) {
        super(cause, viewable);
    }
}
