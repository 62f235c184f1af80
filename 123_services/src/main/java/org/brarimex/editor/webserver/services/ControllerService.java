package org.brarimex.editor.webserver.services;

/**
 * A command run by the dispatcher servlet, looked up by its "commandId" service property. The
 * servlet builds an instance of getParameterClass() from the request and passes it to handle.
 */
public interface ControllerService {

    Class<?> getParameterClass();

    /**
     * The parameter is an instance of getParameterClass(). The result names the ViewService that
     * renders the model.
     */
    ModelAndView handle(Object parameter) throws ControllerServiceException;
}
