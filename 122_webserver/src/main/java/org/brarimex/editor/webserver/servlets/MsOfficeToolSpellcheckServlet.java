/*
 * Serves the spellcheck endpoint. It hands GET query parameters to a RemoteSupportToolService
 * found in the OSGi registry under commandId spellcheckTool, then writes the service's result map
 * back as JSON. A GET goes through commonGetPost: provideServiceReference finds the reference,
 * getService obtains the service, createParameter builds the service's own parameter bean from the
 * query, and processRequest produces the result. Once a service has been obtained it is released
 * in a finally block. Every failure except a missing service becomes a JSON error with a localized
 * message; POST is refused.
 */
package org.brarimex.editor.webserver.servlets;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.webserver.services.InternalServerException;
import org.brarimex.editor.webserver.services.RemoteSupportToolService;
import org.brarimex.editor.webserver.services.RemoteSupportToolServiceException;
import org.brarimex.editor.webserver.services.ServiceNotFoundException;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MsOfficeToolSpellcheckServlet extends AbstractHttpServlet {

    private static final String ACCEPTED_CHANGE = "acceptedChange";

    private static final String MISSPELED_WORD = "misspeledWord";

    /**
     * Placeholder that getParameter returns instead of the text to check, the accepted change or
     * the misspelled word.
     */
    private static final String MASK = "**********";

    private static final String TEXT_TO_CHECK = "textToCheck";

    /**
     * Localized text sent as the error message for every caught failure except
     * ServiceNotFoundException.
     */
    private static final String MISSING_LANGUAGE_TOOL_PACK_ERROR = Messages
            .getString("MsOfficeToolSpellcheckServlet.0");

    private static final long serialVersionUID = 1206317686155177494L;

    private static final Logger LOG = LoggerFactory.getLogger(MsOfficeToolSpellcheckServlet.class);

    protected static final String SPELLCHECK_TOOL = "/spellcheck/*";

    /**
     * Value that the registry filter matches against the commandId service property.
     */
    protected static final String SPELLCHECK_TOOL_COMMAND_ID = "spellcheckTool";

    @Override
    public String getContextPath() {
        return SPELLCHECK_TOOL;
    }

    @Override
    public boolean isMandatory() {
        return false;
    }

    /**
     * The flag is ignored, so this servlet keeps no service-unavailable handling state.
     */
    @Override
    public void setHandleServiceUnavailable(boolean handleServiceUnavailable) {
    }

    @Override
    public boolean shouldDisableCache() {
        return true;
    }

    private void commonGetPost(HttpServletRequest req, HttpServletResponse resp, RequestType type) throws IOException {
        // The result starts as an empty map. On ServiceNotFoundException, errorMessage stays null,
        // so the client gets an ok response built from this empty map rather than an error.
        Map<String, Object> result = new HashMap<String, Object>();
        String errorMessage = null;

        ServiceReference<RemoteSupportToolService> reference = null;
        RemoteSupportToolService msOfficeToolSpellcheckService = null;

        try {
            reference = provideServiceReference();
            msOfficeToolSpellcheckService = getService(reference);

            Object parameter = createParameter(msOfficeToolSpellcheckService, type, req.getParameterMap());
            result = msOfficeToolSpellcheckService.processRequest(parameter);
        } catch (InternalServerException e) {
            LOG.error(e.getMessage(), e);

            errorMessage = MISSING_LANGUAGE_TOOL_PACK_ERROR;
        } catch (RemoteSupportToolServiceException e) {
            LOG.error(e.getMessage(), e);

            errorMessage = MISSING_LANGUAGE_TOOL_PACK_ERROR;
        } catch (ServiceNotFoundException e) {
            LOG.error(e.getMessage(), e);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);

            errorMessage = MISSING_LANGUAGE_TOOL_PACK_ERROR;
        } finally {
            // The guard releases a reference only after getService has returned a service for it.
            if (reference != null && msOfficeToolSpellcheckService != null) {
                ungetService(reference);
            }
        }

        if (errorMessage != null) {
            ServletUtils.respondError(resp, errorMessage, true);
        } else {
            // JSONUtils.putAll turns the service's result map into the string that becomes the
            // message field of the ok JSON.
            ServletUtils.respondOk(resp, JSONUtils.putAll(result));
        }
    }

    private ServiceReference<RemoteSupportToolService> provideServiceReference() throws InvalidSyntaxException {
        // A null reference means no registered service matched the filter. It is turned into
        // ServiceNotFoundException so that commonGetPost can treat this case apart from the
        // others.
        ServiceReference<RemoteSupportToolService> reference = extractSingleServiceReference(
                RemoteSupportToolService.class, createServiceFilter());

        if (reference == null) {
            throw new ServiceNotFoundException("No MsOfficeToolSpellcheckService found");
        }

        return reference;
    }

    private String createServiceFilter() {
        // Yields the OSGi filter (commandId=spellcheckTool).
        return String.format("(%s=%s)", "commandId", SPELLCHECK_TOOL_COMMAND_ID);
    }

    /**
     * Builds the request bean only for GET; for any other type it returns null.
     */
    private Object createParameter(RemoteSupportToolService service, RequestType type, Map<String, ? extends Object> map)
            throws IllegalAccessException, InvocationTargetException, RemoteSupportToolServiceException,
            InstantiationException, ClassNotFoundException {

        Object parameter = null;

        if (type == RequestType.GET) {
            // Loads the parameter class by name through the service's class loader and creates it
            // with its no-argument constructor, so the class is resolved where the service lives.
            parameter = Class.forName(service.getParameterClass().getName(), true, service.getClass().getClassLoader())
                    .newInstance();

            // BeanUtils copies each request parameter onto the bean property with the same name,
            // converting the String[] values to the property types.
            BeanUtils.populate(parameter, map);
        }

        return parameter;
    }

    @Override
    protected void doGetImplementation(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        commonGetPost(req, resp, RequestType.GET);
    }

    @Override
    protected void doPostImplementation(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        // Only GET is served; a POST always ends in a ServletException.
        throw new ServletException("Not supported POST request");
    }

    @Override
    protected Logger getLog() {
        return LOG;
    }

    /**
     * No extra request validation is done for this endpoint.
     */
    @Override
    protected void requestChecker(HttpServletRequest req) throws ServletException {
    }

    // Text-bearing parameters are masked instead of returning their values
    @Override
    protected String getParameter(HttpServletRequest req, String name) {
        return name.equals(TEXT_TO_CHECK) || name.equals(ACCEPTED_CHANGE) || name.equals(MISSPELED_WORD) ? MASK
                : req.getParameter(name);
    }
}
