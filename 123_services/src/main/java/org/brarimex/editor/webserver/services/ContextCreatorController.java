package org.brarimex.editor.webserver.services;

/**
 * A controller that creates the user context the following commands run in.
 */
public interface ContextCreatorController extends ControllerService {

    /**
     * Returns the new user context (the context part's UserContext; typed by the caller, so that
     * this API needs no part above it). virtualSessionId is null when a context already exists for
     * the request.
     */
    <C> C createContext(Object parameter, String httpSessionId, String virtualSessionId,
            String httpRemoteAddress) throws ControllerServiceException;
}
