/*
 * Exception raised by TM service operations. Its constructors forward combinations of message,
 * cause and formatMessage to ViewableException. It adds one flag, limitWarning, which only the
 * three-argument message constructor sets and which is false for every other constructor.
 */
package org.brarimex.editor.tm.services;

import org.brarimex.editor.commons.services.ViewableException;

public class TmServiceException extends ViewableException {

    private static final long serialVersionUID = -8600511928537765942L;

    private boolean _limitWarning;

    public TmServiceException() {
        super();
    }

    public TmServiceException(boolean formatMessage) {
        super(formatMessage);
    }

    public TmServiceException(String message) {
        super(message);
    }

    public TmServiceException(String message, boolean formatMessage) {
        super(message, formatMessage);
    }

    public TmServiceException(String message, boolean formatMessage, boolean limitWarning) {
        super(message, formatMessage);
        _limitWarning = limitWarning;
    }

    public TmServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public TmServiceException(String message, Throwable cause, boolean formatMessage) {
        super(message, cause, formatMessage);
    }

    public TmServiceException(Throwable cause) {
        super(cause);
    }

    public TmServiceException(Throwable cause, boolean formatMessage) {
        super(cause, formatMessage);
    }

    /**
     * Passes the other exception to the parent constructor. Its limit flag is not copied, even
     * when it is a TmServiceException.
     */
    public TmServiceException(ViewableException e) {
        super(e);
    }

    public boolean isLimitWarning() {
        return _limitWarning;
    }

}
