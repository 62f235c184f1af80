/*
 * Exception type for report operations. Every constructor forwards its arguments to the matching
 * ViewableException constructor, and the optional viewable flag is passed through unchanged.
 */
package org.brarimex.editor.project.report.services;

import org.brarimex.editor.commons.services.ViewableException;

public class ReportException extends ViewableException {

    private static final long serialVersionUID = 4054402889944856034L;

    public ReportException() {
    }

    public ReportException(boolean viewable) {
        super(viewable);
    }

    public ReportException(String message) {
        super(message);
    }

    public ReportException(String message, boolean viewable) {
        super(message, viewable);
    }

    public ReportException(String message, Throwable cause) {
        super(message, cause);
    }

    public ReportException(String message, Throwable cause, boolean viewable) {
        super(message, cause, viewable);
    }

    public ReportException(Throwable cause) {
        super(cause);
    }

    public ReportException(Throwable cause, boolean viewable) {
        super(cause, viewable);
    }

    /**
     * Wraps another ViewableException by handing it to the superclass constructor, which decides
     * what is taken over from it.
     */
    public ReportException(ViewableException e) {
        super(e);
    }
}
