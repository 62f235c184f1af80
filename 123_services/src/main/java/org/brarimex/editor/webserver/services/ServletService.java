package org.brarimex.editor.webserver.services;

import javax.servlet.http.HttpServlet;

/**
 * A servlet that the web server registers under getContextPath().
 */
public interface ServletService {

    String getContextPath();

    HttpServlet getServlet();

    /**
     * A mandatory servlet must be present before the web server starts.
     */
    boolean isMandatory();

    /**
     * When true, a request for a command whose service is not (yet) registered is answered with a
     * retry response instead of an error.
     */
    void setHandleServiceUnavailable(boolean handleServiceUnavailable);

    /**
     * True when the client must not cache this servlet's responses.
     */
    boolean shouldDisableCache();
}
