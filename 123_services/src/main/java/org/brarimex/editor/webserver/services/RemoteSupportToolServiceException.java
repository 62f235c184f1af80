/*
 * Builds a failed remote tool request from a message alone, so it is viewable only if
 * ViewableException's default for a bare message makes it so.
 */
package org.brarimex.editor.webserver.services;

import org.brarimex.editor.commons.services.ViewableException;

/**
 * Failure of a RemoteSupportToolService request.
 */
public class RemoteSupportToolServiceException extends ViewableException {
    private static final long serialVersionUID = 2974412330716052385L;

    public RemoteSupportToolServiceException(String message) {
        super(message);
    }
}
