package org.brarimex.editor.webserver.services;

/**
 * A controller that ends the user context of the request once it has handled it.
 */
public interface ContextDestroyer extends ControllerService {

    /**
     * Called after the request is handled; userContextId names the context that ends.
     */
    void destroy(Object parameter, String userContextId);
}
