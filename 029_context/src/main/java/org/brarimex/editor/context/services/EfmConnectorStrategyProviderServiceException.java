/*
 * Error type for the strategy provider. Each constructor forwards its arguments unchanged to the
 * matching ViewableException constructor, including the viewable flag where one is given.
 */
package org.brarimex.editor.context.services;

import org.brarimex.editor.commons.services.ViewableException;

public class EfmConnectorStrategyProviderServiceException extends ViewableException {

    /**
     * Fixed so that instances serialized under this value can still be deserialized; changing it
     * makes such streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = -4206794770905566238L;

    public EfmConnectorStrategyProviderServiceException() {
        super();
    }

    public EfmConnectorStrategyProviderServiceException(boolean viewable) {
        super(viewable);
    }

    public EfmConnectorStrategyProviderServiceException(String message) {
        super(message);
    }

    public EfmConnectorStrategyProviderServiceException(String message, boolean viewable) {
        super(message, viewable);
    }

    public EfmConnectorStrategyProviderServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public EfmConnectorStrategyProviderServiceException(String message, Throwable cause, boolean viewable) {
        super(message, cause, viewable);
    }

    public EfmConnectorStrategyProviderServiceException(Throwable cause) {
        super(cause);
    }

    public EfmConnectorStrategyProviderServiceException(Throwable cause, boolean viewable) {
        super(cause, viewable);
    }

    /**
     * Builds from another ViewableException, leaving how it is copied to the superclass.
     */
    public EfmConnectorStrategyProviderServiceException(ViewableException exception) {
        super(exception);
    }

}
