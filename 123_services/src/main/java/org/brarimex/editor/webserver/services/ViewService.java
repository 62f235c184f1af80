package org.brarimex.editor.webserver.services;

import java.util.Map;

/**
 * Renders a controller's model to the response text; looked up by its "viewName" service property.
 */
public interface ViewService {

    /**
     * Returns the whole response text built from a controller's model.
     */
    String render(Map<?, ?> model) throws ViewServiceException;
}
