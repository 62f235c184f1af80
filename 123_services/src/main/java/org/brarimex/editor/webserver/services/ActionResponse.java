package org.brarimex.editor.webserver.services;

/**
 * Result of an ActionService: the id of the process it started (sent back to the client) and an
 * optional cookie for the response.
 */
public class ActionResponse {

    /**
     * Null until setCookieDescriptor is called; only the process id is fixed at construction.
     */
    private CookieDescriptor _cookieDescriptor;

    private final String _processId;

    public ActionResponse(String processId) {
        _processId = processId;
    }

    public CookieDescriptor getCookieDescriptor() {
        return _cookieDescriptor;
    }

    public String getProcessId() {
        return _processId;
    }

    public void setCookieDescriptor(CookieDescriptor cookieDescriptor) {
        _cookieDescriptor = cookieDescriptor;
    }
}
