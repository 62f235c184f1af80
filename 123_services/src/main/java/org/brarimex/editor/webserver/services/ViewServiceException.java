package org.brarimex.editor.webserver.services;

import org.brarimex.editor.commons.services.ViewableException;

/**
 * Failure of a ViewService while rendering a model.
 */
public class ViewServiceException extends ViewableException {
    private static final long serialVersionUID = 4023195580132871530L;

    /**
     * Message only, so visibility takes ViewableException's default.
     */
    public ViewServiceException(String message) {
        super(message);
    }
}
