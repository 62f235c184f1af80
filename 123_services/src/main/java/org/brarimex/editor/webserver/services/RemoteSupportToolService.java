package org.brarimex.editor.webserver.services;

import java.util.Map;

/**
 * A helper tool outside the program (the spell check servlet's), reached per request.
 */
public interface RemoteSupportToolService {

    void disconnect();

    Class<?> getParameterClass();

    /**
     * Returns the tool's answer as a map; parameter is of getParameterClass().
     */
    Map<String, Object> processRequest(Object parameter) throws RemoteSupportToolServiceException;
}
