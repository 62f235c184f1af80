/*
 * Exception declared by SegmentPreparatorService.prepareSegment(SegmentPreparatorConfig). Each
 * constructor passes its arguments straight to ViewableException and adds no state of its own.
 */
package org.brarimex.editor.xliff.services.segment;

import org.brarimex.editor.commons.services.ViewableException;

public class SegmentPreparatorException extends ViewableException {

	private static final long serialVersionUID = -7411698410828178582L;

    /**
     * Relies on the implicit no-argument super() call and sets no message, cause or viewable flag.
     */
    public SegmentPreparatorException() {
        
    }

    public SegmentPreparatorException(boolean viewable) {
        super(viewable);
    }

    public SegmentPreparatorException(String message) {
        super(message);
    }

    public SegmentPreparatorException(String message, boolean viewable) {
        super(message, viewable);
    }

    public SegmentPreparatorException(String message, Throwable cause) {
        super(message, cause);
    }

    public SegmentPreparatorException(String message, Throwable cause, boolean viewable) {
        super(message, cause, viewable);
    }

    public SegmentPreparatorException(Throwable cause) {
        super(cause);
    }

    public SegmentPreparatorException(Throwable cause, boolean viewable) {
        super(cause, viewable);
    }

    /**
     * Lets a ViewableException raised elsewhere be rethrown as this type through the superclass
     * constructor.
     */
    public SegmentPreparatorException(ViewableException exception) {
        super(exception);
    }
}
