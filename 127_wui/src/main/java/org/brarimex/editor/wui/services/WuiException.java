/*
 * General exception for this module. Every constructor forwards its arguments unchanged to the
 * matching ViewableException constructor, including the messageOnly flag and the variant that
 * copies an existing ViewableException.
 */
package org.brarimex.editor.wui.services;

import org.brarimex.editor.commons.services.ViewableException;

public class WuiException extends ViewableException {

    /**
     * A fixed serialVersionUID keeps serialization compatible across builds of the same class
     * shape.
     */
    private static final long serialVersionUID = -3671589496591770240L;

    public WuiException() {

        super();
    }

    public WuiException(boolean messageOnly) {

        super(messageOnly);
    }

    public WuiException(String message) {

        super(message);
    }

    public WuiException(String message, boolean messageOnly) {

        super(message, messageOnly);
    }

    public WuiException(String message, Throwable cause) {

        super(message, cause);
    }

    public WuiException(String message, Throwable cause, boolean messageOnly) {

        super(message, cause, messageOnly);
    }

    public WuiException(Throwable cause) {

        super(cause);
    }

    public WuiException(Throwable cause, boolean messageOnly) {

        super(cause, messageOnly);
    }

    public WuiException(ViewableException viewableException) {

        super(viewableException);
    }

}
