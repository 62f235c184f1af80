package org.brarimex.editor.webserver.services;

/**
 * A command of the HTML servlet, looked up by its "commandId" service property: load gives the
 * page, complete is called once it was sent.
 */
public interface HtmlControllerService {

    /**
     * Receives the same result that load returned, after its stream was sent.
     */
    void complete(HtmlControllerResult result);

    Class<?> getParameterClass();

    HtmlControllerResult load(Object parameter) throws HtmlControllerServiceException;
}
