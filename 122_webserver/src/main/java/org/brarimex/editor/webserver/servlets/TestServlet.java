/*
 * Test endpoint that echoes a query value with a checksum appended, or serves a static HTML page
 * when no commandId is given. With commandId=testId, doGetImplementation picks testParam2 over
 * testParam and passes that parameter's values to testRequest. testRequest writes the first value
 * followed by StringUtils.checkSum of it, and for testParam2 also the Base64 of the system user.
 * Any other commandId, or testId without either parameter, sets the headers but writes no body.
 * POST is rejected and caching is left enabled.
 */
package org.brarimex.editor.webserver.servlets;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.brarimex.editor.commons.utils.EncryptUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.commons.utils.SystemUtils;
import org.slf4j.Logger;

public class TestServlet extends AbstractHttpServlet {

    private static final long serialVersionUID = -887436784378367348L;

    protected static final String TEST = "/test/*";

    @Override
    public String getContextPath() {
        return TEST;
    }

    @Override
    public boolean isMandatory() {
        return false;
    }

    @Override
    public void setHandleServiceUnavailable(boolean handle) {
        // nothing to do for this servlet
    }

    @Override
    public boolean shouldDisableCache() {
        return false;
    }

    /**
     * Only a non-empty String[] is accepted; anything else, including an empty array, prints the
     * error line. The writer is closed on every path.
     */
    private void testRequest(PrintWriter writer, Object object, boolean includeSystemUser) {
        if (object instanceof String[]) {
            String[] str = (String[]) object;

            if (str.length > 0) {
                // The checksum is appended with no separator; for testParam=abc the line is "abc"
                // directly followed by its checksum.
                String response = str[0] + StringUtils.checkSum(str[0]);
                if (includeSystemUser) {
                    response = response + EncryptUtils.encodeBase64(SystemUtils.getSystemUser());
                }
                writer.println(response);
            } else {
                writer.println("error - wrong parameter");
            }
        } else {
            writer.println("error - wrong parameter");
        }

        writer.close();
    }

    @Override
    protected void doGetImplementation(HttpServletRequest req,
                                       HttpServletResponse resp) throws ServletException, IOException {
        Map<String, String[]> map = req.getParameterMap();
        String[] commandId = map.get("commandId");

        if (commandId != null) {
            resp.setContentType("text/plain");
            // nosniff keeps browsers from reading the echoed text as some other content type.
            resp.setHeader("X-Content-Type-Options", "nosniff");
            // Only the first commandId value is checked, and testParam2 takes precedence when both
            // parameters are present.
            if (commandId.length > 0 && commandId[0].equals("testId")) {
                if (map.containsKey("testParam2")) {
                    boolean includeSystemUser = true;
                    testRequest(resp.getWriter(), map.get("testParam2"), includeSystemUser);
                } else if (map.containsKey("testParam")) {
                    boolean includeSystemUser = false;
                    testRequest(resp.getWriter(), map.get("testParam"), includeSystemUser);
                }
            }
        } else {
            PrintWriter pw = resp.getWriter();
            pw.println("<html>");
            pw.println("<head><title>Servlet Demo</title></head>");
            pw.println("<body>");
            pw.println("<h1>Test servlet!!!</h1>");
            pw.println("</body></html>");

            pw.close();
        }
    }

    @Override
    protected void doPostImplementation(HttpServletRequest req,
                                        HttpServletResponse resp) throws ServletException, IOException {
        throw new ServletException("Not supported POST request");
    }

    @Override
    protected Logger getLog() {
        return null;
    }

    @Override
    protected void requestChecker(HttpServletRequest req) throws ServletException {
        // nothing to do for this servlet
    }
}
