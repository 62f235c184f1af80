/*
 * ViewableException subtype with the same constructors as SegmentProcessorException, each
 * delegating to the matching superclass constructor.
 */
package org.brarimex.editor.xliff.iteration;

import org.brarimex.editor.commons.services.ViewableException;

public class SegmentsProcessorException extends ViewableException {

    private static final long serialVersionUID = 3257193935270555460L;

    public SegmentsProcessorException() {
    }

    public SegmentsProcessorException(boolean viewable) {
        super(viewable);
    }

    public SegmentsProcessorException(String message) {
        super(message);
    }

    public SegmentsProcessorException(String message, boolean viewable) {
        super(message, viewable);
    }

    public SegmentsProcessorException(String message, Throwable cause) {
        super(message, cause);
    }

    public SegmentsProcessorException(String message, Throwable cause, boolean viewable) {
        super(message, cause, viewable);
    }

    public SegmentsProcessorException(Throwable cause) {
        super(cause);
    }

    public SegmentsProcessorException(Throwable cause, boolean viewable) {
        super(cause, viewable);
    }

    /**
     * Hands the whole exception to the superclass constructor, rather than copying only its
     * message and flag as SegmentProcessorException does.
     */
    public SegmentsProcessorException(ViewableException e) {
        super(e);
    }
}
