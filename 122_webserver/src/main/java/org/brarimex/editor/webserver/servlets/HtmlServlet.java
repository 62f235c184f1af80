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
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.webserver.services.ContextNotFoundException;
import org.brarimex.editor.webserver.services.HtmlControllerResult;
import org.brarimex.editor.webserver.services.HtmlControllerService;
import org.brarimex.editor.webserver.services.HtmlControllerServiceException;
import org.brarimex.editor.webserver.services.InternalServerException;
import org.brarimex.editor.webserver.services.ServiceNotFoundException;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public class HtmlServlet extends AbstractHttpServlet {

    /**
     * Resolved once when the class is loaded. It is the viewable message used when a POST has no
     * jsonData.
     */
    private static final String INVALID_JSON_DATA_VIEWABLE = Messages.getString("HtmlServlet.0"); //$NON-NLS-N$

    private static final Logger LOG = LoggerFactory.getLogger(HtmlServlet.class);

    private static final long serialVersionUID = -2757498010272507980L;

    protected static final String HTML = "/html/*";

    /**
     * When true, a missing service produces a retry response instead of an error response.
     */
    private boolean _handleServiceUnavailable;

    @Override
    public String getContextPath() {
        return HTML;
    }

    @Override
    public boolean isMandatory() {
        return false;
    }

    @Override
    public void setHandleServiceUnavailable(boolean handleServiceUnavailable) {
        _handleServiceUnavailable = handleServiceUnavailable;
    }

    @Override
    public boolean shouldDisableCache() {
        return true;
    }

    /**
     * Only two paths return early: success and the 500 response. Every other catch records
     * message, show or retry for the single respond call after finally. show stays false unless an
     * HtmlControllerServiceException reports itself viewable.
     */
    private void commonGetPost(
                               final HttpServletRequest req, final HttpServletResponse resp, RequestType type)
            throws IOException {

        String message = null;
        boolean show = false;
        boolean retry = false;
        ServiceReference<HtmlControllerService> ref = null;
        HtmlControllerService htmlService = null;
        HtmlControllerResult result = null;

        try {
            String filter = createFilter(req);

            ref = extractSingleServiceReference(HtmlControllerService.class, filter);
            // A null reference is turned into ServiceNotFoundException, so it follows the
            // retry-or-error path.
            if (ref == null) {
                throw new ServiceNotFoundException(String.format("Cannot find unique html controller service: %s", filter));
            }

            htmlService = getService(ref);
            putContextInContextHolder(getUserContextId(req));

            Object htmlControllerParam = createParameter(htmlService, type, req.getParameterMap());

            result = htmlService.load(htmlControllerParam);
            ServletUtils.loadLargeContentRespond(resp, result.getHtmlStream());
            // complete runs only after the whole stream has been written, so an exception while
            // streaming skips it. The stream itself is still closed in finally.
            htmlService.complete(result);
            return;
        } catch (InvalidSyntaxException e) {
            LOG.error(e.getMessage(), e);
            message = String.format("Unable to find HtmlControllerService [%s]", e.getLocalizedMessage()); //$NON-NLS-N$
        } catch (ContextNotFoundException e) {
            message = e.getLocalizedMessage();
            LOG.error(message);
            // The exception text is sent only when it is non-empty and the exception reports an
            // inappropriate context. Otherwise the generic text is sent with the 403.
            if (StringUtils.isEmpty(message) || !e.isInappropriateContextFound()) {
                message = NO_MATCHING_USER_CONTEXT_FOUND_VIEWABLE;
            }
            resp.sendError(HttpServletResponse.SC_FORBIDDEN, message);
        } catch (InternalServerException e) {
            LOG.error(e.getMessage(), e);
            message = e.getLocalizedMessage();
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message);
            return;
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            LOG.error(e.getMessage(), e);
            message = String.format("Unable to instanitate HtmlControllerParameter [%s]", e.getLocalizedMessage()); //$NON-NLS-N$
        } catch (InvocationTargetException | ClassCastException e) {
            LOG.error(e.getMessage(), e);
            message = String.format("Bad HtmlControllerParameter [%s]", e.getLocalizedMessage()); //$NON-NLS-N$
        } catch (HtmlControllerServiceException e) {
            LOG.error(e.getMessage(), e);
            message = e.getLocalizedMessage();
            show = e.isViewable();
        } catch (ServiceNotFoundException e) {
            LOG.error(e.getMessage(), e);
            // message stays null, so without the retry flag respondError gets a null message.
            retry = isHandleServiceUnavailable();
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            message = e.getLocalizedMessage();
        } finally {
            if ((ref != null) && (htmlService != null)) {
                ungetService(ref);
            }

            // result is non-null only if load returned. Its stream is then closed on success and
            // on failure alike, after complete on the success path.
            if (result != null) {
                result.getHtmlStream()
                      .close();
            }
            removeContextFromContextHolder();
        }

        if (retry) {
            ServletUtils.respondRetry(resp, req);
        } else {
            ServletUtils.respondError(resp, message, show);
        }
    }

    /**
     * Example: commandId=home gives "(commandId=home)". A missing parameter gives
     * "(commandId=null)".
     */
    private String createFilter(final HttpServletRequest req) {
        return String.format("(%s=%s)", //$NON-NLS-N$
                             "commandId", escapeFilterValue(req.getParameter("commandId")));
    }

    /**
     * Backslash-escapes the backslash, '*', '(' and ')' characters, so "a*(b)" becomes "a\*\(b\)"
     * and matches only that literal value in the OSGi filter.
     */
    private static String escapeFilterValue(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if ((c == '\\') || (c == '*') || (c == '(') || (c == ')')) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Returns a new map without any key that has a class segment. The request's own map is not
     * changed.
     */
    private static Map<String, Object> withoutClassProperties(Map<String, ?> map) {
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            if (!referencesClassProperty(entry.getKey())) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    /**
     * Splits on '.', '[', ']', '(' and ')' and matches "class" in any case after trimming.
     * Example: "x[0].CLASS" is flagged, while "classic" is not. Removing such keys keeps
     * BeanUtils.populate from reaching getClass() on the bean.
     */
    private static boolean referencesClassProperty(String name) {
        if (name == null) {
            return false;
        }
        for (String segment : name.split("[.\\[\\]()]")) {
            if ("class".equalsIgnoreCase(segment.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * For GET, the parameter class is loaded through the service's class loader, created with its
     * no-argument constructor and populated from the filtered parameters. For POST, the first
     * jsonData value is converted with JSONUtils, and any conversion failure is logged and
     * rethrown as HtmlControllerServiceException.
     */
    private Object createParameter(
                                   final HtmlControllerService htmlService, RequestType type, Map<String, ?> map)
            throws IllegalAccessException, InvocationTargetException, HtmlControllerServiceException,
            InstantiationException, ClassNotFoundException, ClassCastException {

        Object parameter = null;

        if (type == RequestType.GET) {
            parameter =
                      Class.forName(htmlService.getParameterClass()
                                          .getName(),
                                    true, htmlService.getClass()
                                                .getClassLoader())
                           .newInstance();

            BeanUtils.populate(parameter, withoutClassProperties(map));
        } else {
            Object data = map.get("jsonData");

            // Parameter map values are String[], so a missing jsonData is null and raises the
            // viewable error.
            if (!(data instanceof String[])) {
                throw new HtmlControllerServiceException(INVALID_JSON_DATA_VIEWABLE, true);
            }

            // If jsonData repeats, only its first value is converted.
            String json = ((String[]) data)[0];

            try {
                parameter = JSONUtils.toBean(json, htmlService.getParameterClass());
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
                throw new HtmlControllerServiceException(e.getMessage());
            }
        }

        return parameter;
    }

    private boolean isHandleServiceUnavailable() {
        return _handleServiceUnavailable;
    }

    @Override
    protected void doGetImplementation(
                                       final HttpServletRequest req, final HttpServletResponse resp)
            throws ServletException, IOException {
        commonGetPost(req, resp, RequestType.GET);
    }

    @Override
    protected void doPostImplementation(
                                        final HttpServletRequest req, final HttpServletResponse resp)
            throws ServletException, IOException {
        commonGetPost(req, resp, RequestType.POST);
    }

    @Override
    protected Logger getLog() {
        return LOG;
    }
}
