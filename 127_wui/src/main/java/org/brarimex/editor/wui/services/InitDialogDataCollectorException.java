/*
 * Exception type for the dialog-data collector. Each constructor forwards its arguments unchanged
 * to the matching ViewableException constructor, so message, cause and the messageOnly flag behave
 * exactly as in the parent class.
 */
package org.brarimex.editor.wui.services;

import org.brarimex.editor.commons.services.ViewableException;

public class InitDialogDataCollectorException extends ViewableException {

    /**
     * A fixed serialVersionUID keeps serialized instances compatible as long as the class shape
     * allows it.
     */
    private static final long serialVersionUID = -5532463013530153943L;

    public InitDialogDataCollectorException() {

        super();
    }

    /**
     * The messageOnly flag is passed through unchanged; its meaning is defined by
     * ViewableException.
     */
    public InitDialogDataCollectorException(boolean messageOnly) {

        super(messageOnly);
    }

    public InitDialogDataCollectorException(String message) {

        super(message);
    }

    public InitDialogDataCollectorException(String message, boolean messageOnly) {

        super(message, messageOnly);
    }

    public InitDialogDataCollectorException(String message, Throwable cause) {

        super(message, cause);
    }

    public InitDialogDataCollectorException(String message, Throwable cause, boolean messageOnly) {

        super(message, cause, messageOnly);
    }

    public InitDialogDataCollectorException(Throwable cause) {

        super(cause);
    }

    public InitDialogDataCollectorException(Throwable cause, boolean messageOnly) {

        super(cause, messageOnly);
    }

    /**
     * Builds this exception from an existing ViewableException, for rethrowing under the
     * collector's own type.
     */
    public InitDialogDataCollectorException(ViewableException viewableException) {

        super(viewableException);
    }

}
