/*
 * Exception that processSegment implementations throw, passed up unchanged through iterate. Every
 * constructor hands its message, cause and viewable flag to the matching ViewableException
 * constructor.
 */
package org.brarimex.editor.xliff.iteration;

import org.brarimex.editor.commons.services.ViewableException;

public class SegmentProcessorException extends ViewableException {

    private static final long serialVersionUID = 5322920711556656118L;

    public SegmentProcessorException() {
    }

    public SegmentProcessorException(boolean viewable) {
        super(viewable);
    }

    public SegmentProcessorException(String message) {
        super(message);
    }

    public SegmentProcessorException(String message, boolean viewable) {
        super(message, viewable);
    }

    public SegmentProcessorException(String message, Throwable cause) {
        super(message, cause);
    }

    public SegmentProcessorException(String message, Throwable cause, boolean viewable) {
        super(message, cause, viewable);
    }

    public SegmentProcessorException(Throwable cause) {
        super(cause);
    }

    public SegmentProcessorException(Throwable cause, boolean viewable) {
        super(cause, viewable);
    }

    /**
     * Copies only the localized message and the viewable flag; the given exception is not kept as
     * the cause.
     */
    public SegmentProcessorException(ViewableException e) {
        this(e.getLocalizedMessage(), e.isViewable());
    }

}
