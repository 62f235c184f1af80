package org.brarimex.editor.webserver.servlets;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.AccessControlException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.authorisation.UserRole;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.webserver.services.ContextNotFoundException;
import org.brarimex.editor.webserver.services.FileDownloadService;
import org.brarimex.editor.webserver.services.FileDownloadServiceException;
import org.brarimex.editor.webserver.services.FileHolder;
import org.brarimex.editor.webserver.services.InternalServerException;
import org.brarimex.editor.webserver.services.ServiceNotFoundException;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public class FileDownloadServlet extends AbstractAuthorisationHttpServlet {

    private static final Logger LOG = LoggerFactory.getLogger(FileDownloadServlet.class);

    private static final long serialVersionUID = 6048393067481559403L;

    protected static final String DOWNLOAD = "/download/*";

    /**
     * When true, a missing service produces a retry response instead of an error response. It is
     * set through setHandleServiceUnavailable.
     */
    private boolean _handleServiceUnavailable;

    @Override
    public String getContextPath() {
        return DOWNLOAD;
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
     * Reads the role string from the service's "authorisedUserAccessRole" property and asks the
     * authorisation service whether the ContextHolder user has it. Because the user comes from
     * ContextHolder, this must run after putContextInContextHolder. A refusal logs the user's
     * actual role and throws AccessControlException, which commonGetPost's generic Exception
     * branch turns into an error message.
     */
    private void checkPrivileges(ServiceReference<FileDownloadService> ref) {
        String role = (String) ref.getProperty("authorisedUserAccessRole");
        UserContext context = ContextHolder.getContext();
        if (!getAuthorisationService().isAuthorised(UserRole.parse(role), context)) {
            LOG.error(String.format("User has role (%s), and doesn't have access to FileDownloadServlet.", //$NON-NLS-N$
                                    getAuthorisationService().getRole(context)));
            throw new AccessControlException("User is not authorised to access this action!");
        }
    }

    /**
     * Only two paths return before the final respond call: the successful download and the 500
     * response. Every other catch fills in message, show or retry and then falls through to a
     * single respondRetry or respondError call after finally. show stays false unless a
     * FileDownloadServiceException reports itself viewable.
     */
    private void commonGetPost(
                               final HttpServletRequest req, final HttpServletResponse resp, RequestType type)
            throws IOException {
        String message = null;
        boolean show = false;
        boolean retry = false;
        ServiceReference<FileDownloadService> ref = null;
        FileDownloadService fileDownloadService = null;
        try {
            String filter = createFilter(req);

            // A null reference is turned into ServiceNotFoundException, so it takes the same
            // retry-or-error path as an absent service.
            ref = extractSingleServiceReference(FileDownloadService.class, filter);
            if (ref == null) {
                throw new ServiceNotFoundException(String.format("No file download service found: %s", filter));
            }

            fileDownloadService = getService(ref);
            // The context is bound before checkPrivileges because that method reads the user from
            // ContextHolder. removeContextFromContextHolder in finally undoes the binding.
            putContextInContextHolder(getUserContextId(req));

            checkPrivileges(ref);

            Object config = createParameter(fileDownloadService, type, req.getParameterMap());

            FileHolder fileHolder = fileDownloadService.download(config);

            ServletUtils.fileDownloadRespondOk(resp, fileHolder);
            return;

        } catch (InvalidSyntaxException e) {
            LOG.error(e.getMessage(), e);
            message = String.format("Unable to find FileDownloadService [%s]", e.getLocalizedMessage()); //$NON-NLS-N$
        } catch (ContextNotFoundException e) {
            message = e.getLocalizedMessage();
            LOG.error(message);
            // The exception text is sent only when it is non-empty and the exception reports an
            // inappropriate context. Otherwise the generic NO_MATCHING_USER_CONTEXT_FOUND_VIEWABLE
            // text is sent with the 403.
            if (StringUtils.isEmpty(message) || !e.isInappropriateContextFound()) {
                message = NO_MATCHING_USER_CONTEXT_FOUND_VIEWABLE;
            }
            resp.sendError(HttpServletResponse.SC_FORBIDDEN, message);
        } catch (InternalServerException e) {
            LOG.error(e.getMessage(), e);
            message = e.getLocalizedMessage();
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message);
            return;
        } catch (InstantiationException | InvocationTargetException e) {
            LOG.error(e.getMessage(), e);
            message = String.format("Bad file download service parameters " +
                                    "[%s]", //$NON-NLS-N$
                                    e.getLocalizedMessage());
        } catch (IllegalAccessException | ClassNotFoundException e) {
            LOG.error(e.getMessage(), e);
            message = String.format("Unable to instanitate file download " +
                                    "service parameters [%s]", //$NON-NLS-N$
                                    e.getLocalizedMessage());
        } catch (FileDownloadServiceException e) {
            LOG.error(e.getMessage(), e);
            message = e.getLocalizedMessage();
            show = e.isViewable();
        } catch (ServiceNotFoundException e) {
            LOG.error(e.getMessage(), e);
            // message stays null here. Without the retry flag, respondError receives a null
            // message with show false.
            retry = isHandleServiceUnavailable();
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            message = e.getLocalizedMessage();
        } finally {
            // ungetService runs only when getService was reached and returned a service, so each
            // successful get is paired with one release.
            if ((ref != null) && (fileDownloadService != null)) {
                ungetService(ref);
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
     * Example: commandId=report gives "(commandId=report)". A missing parameter gives
     * "(commandId=null)", because String.format prints a null argument as null.
     */
    private String createFilter(final HttpServletRequest req) {
        return String.format("(%s=%s)", //$NON-NLS-N$
                             "commandId", escapeFilterValue(req.getParameter("commandId")));
    }

    /**
     * Backslash-escapes the four characters that have filter meaning in an OSGi (LDAP-style)
     * filter value, so the parameter matches only a literal commandId. Example: "a*(b)" becomes
     * "a\*\(b\)", which no longer acts as a wildcard and does not close the filter early.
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
     * Copies the request parameter map but leaves out each key that names a class property in any
     * segment. The caller's map is not modified.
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
     * Splits the property path on '.', '[', ']', '(' and ')' and flags any segment equal to
     * "class", ignoring case and surrounding spaces. Example: "file.Class.name" splits into
     * "file", "Class" and "name" and is flagged, while "classifier" is not. Dropping these keys
     * keeps BeanUtils.populate from following getClass() on the bean.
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
     * For GET, the parameter class is created with its no-argument constructor and filled from the
     * filtered request parameters. For POST, a "jsonData" parameter is required and its first
     * value is converted with JSONUtils. A missing value raises a viewable
     * FileDownloadServiceException, and any conversion failure is logged and rethrown as
     * FileDownloadServiceException with the original message.
     */
    private Object createParameter(
                                   final FileDownloadService fileDownloadService, RequestType type, Map<String, ?> map)
            throws IllegalAccessException, InvocationTargetException, FileDownloadServiceException,
            InstantiationException, ClassNotFoundException {

        Object parameter = null;

        if (type == RequestType.GET) {
            // The class name is resolved through the service's own class loader, so the parameter
            // class is loaded as the service sees it.
            parameter =
                      Class.forName(fileDownloadService.getParameterClass()
                                          .getName(),
                                    true, fileDownloadService.getClass()
                                                .getClassLoader())
                           .newInstance();

            BeanUtils.populate(parameter, withoutClassProperties(map));
        } else {
            Object data = map.get("jsonData");

            // Values in a servlet parameter map are String[]. An absent jsonData gives null, which
            // fails this check.
            if (!(data instanceof String[])) {
                throw new FileDownloadServiceException(Messages.getString("FileDownloadServlet.0"), true); //$NON-NLS-N$
            }

            // If jsonData is sent more than once, only its first value is used.
            String json = ((String[]) data)[0];

            try {
                parameter = JSONUtils.toBean(json, fileDownloadService.getParameterClass());
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
                throw new FileDownloadServiceException(e.getMessage());
            }
        }
        return parameter;
    }

    private boolean isHandleServiceUnavailable() {
        return _handleServiceUnavailable;
    }

    /**
     * GET and POST share commonGetPost. The RequestType passed in only decides how createParameter
     * builds the parameter bean.
     */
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
