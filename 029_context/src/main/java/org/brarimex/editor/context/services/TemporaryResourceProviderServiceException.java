/*
 * Error type for the temporary resource provider. Each constructor passes its arguments unchanged
 * to the matching ViewableException constructor, including the viewable flag where one is given.
 */
package org.brarimex.editor.context.services;

import org.brarimex.editor.commons.services.ViewableException;

public class TemporaryResourceProviderServiceException extends ViewableException {

    /**
     * Fixed so that instances serialized under this value still deserialize; changing it makes
     * such streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = -1864450688554978433L;

    public TemporaryResourceProviderServiceException() {
        super();
    }

    public TemporaryResourceProviderServiceException(boolean viewable) {
        super(viewable);
    }

    public TemporaryResourceProviderServiceException(String message) {
        super(message);
    }

    public TemporaryResourceProviderServiceException(String message, boolean viewable) {
        super(message, viewable);
    }

    public TemporaryResourceProviderServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public TemporaryResourceProviderServiceException(String message, Throwable cause, boolean viewable) {
        super(message, cause, viewable);
    }

    public TemporaryResourceProviderServiceException(Throwable cause) {
        super(cause);
    }

    public TemporaryResourceProviderServiceException(Throwable cause, boolean viewable) {
        super(cause, viewable);
    }

    /**
     * Builds from another ViewableException, leaving how it is copied to the superclass.
     */
    public TemporaryResourceProviderServiceException(ViewableException exception) {
        super(exception);
    }

}
