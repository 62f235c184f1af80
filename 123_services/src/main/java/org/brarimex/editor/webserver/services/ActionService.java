package org.brarimex.editor.webserver.services;

/**
 * A command run by the action servlet, looked up by its "commandId" service property. The servlet
 * builds an instance of getParameterClass() from the request and passes it to execute.
 */
public interface ActionService {

    /**
     * Returns the id of the process it started, and possibly a cookie for the response.
     */
    ActionResponse execute(Object parameter) throws ActionServiceException;

    Class<?> getParameterClass();
}
