/*
 * A ViewableException for TM migration failures. Each constructor passes its message, its optional
 * cause and its optional viewable flag straight to the superclass.
 */
package org.brarimex.editor.tm.services;

import org.brarimex.editor.commons.services.ViewableException;

public class TmMigratorServiceException extends ViewableException {

    private static final long serialVersionUID = 4327190517765112389L;

    /**
     * The forms without a viewable argument leave that flag to whatever ViewableException's own
     * constructors set.
     */
    public TmMigratorServiceException(String message) {
        super(message);
    }

    public TmMigratorServiceException(String message, boolean viewable) {
        super(message, viewable);
    }

    public TmMigratorServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public TmMigratorServiceException(String message, Throwable cause, boolean viewable) {
        super(message, cause, viewable);
    }
}
