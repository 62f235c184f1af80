/*
 * Template for the editor's servlets. doGet and doPost each log the start of the request, tagging
 * the MDC with username and context id, then run the desktop token check, delegate to the abstract
 * doGetImplementation or doPostImplementation, and finally log the elapsed time and clear the MDC.
 * The class also resolves the user context id from the HTTP session id plus a virtual id taken
 * from the path info, moves contexts into and out of the thread-bound ContextHolder, and wraps
 * OSGi service lookup through ServiceUtils and the bundle context. The context manager and token
 * checker are bound through add and remove hooks and are read and written only through
 * synchronized accessors.
 */
package org.brarimex.editor.webserver.servlets;

import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.context.services.UserContextManager;
import org.brarimex.editor.osgi.ServiceUtils;
import org.brarimex.editor.webserver.Activator;
import org.brarimex.editor.webserver.services.ContextNotFoundException;
import org.brarimex.editor.webserver.services.ServletService;
import org.brarimex.editor.workbench.services.RequestTokenCheckerService;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.MDC;

/**
 * Initial class for implementing the initial structure of starting a servlet. Make a servlet extend from this for
 * proper initiation of handling context etc.
 * 
 */
public abstract class AbstractHttpServlet extends HttpServlet implements ServletService {

    /**
     * Tells subclasses whether request parameters come from the query string (GET) or from a
     * posted JSON field (POST).
     */
    protected enum RequestType {
        GET, POST
    }
    // Constants
    private static final int VIRTUAL_SESSIONID_SIZE = 40;

    protected static final int INTERNAL_SERVER_ERR = 500;
    /**
     * Status used when no matching user context exists (403 Forbidden).
     */
    protected static final int NO_CONTEXT_FOUND_ERR = 403;

    protected static final String NO_MATCHING_USER_CONTEXT_FOUND_VIEWABLE = Messages
            .getString("AbstractHttpServlet.1");
    protected static final String PARAMETER_JSON_DATA = "jsonData";

    /**
     * Header carrying the token that requestChecker validates in desktop mode.
     */
    protected static final String REQUEST_DESKTOP_TOKEN_HEADER = "desktopToken";

    protected static final String CONTENT_SECURITY_POLICY_HEADER = "Content-Security-Policy";

    protected static final String HTTP_REMOTE_ADDRESS_HEADER = "X-FORWARDED-FOR";

    // Instance Variables
    private UserContextManager _contextManager;
    /**
     * Must be bound before requests arrive when desktop mode is on, because requestChecker calls
     * it without a null check.
     */
    private RequestTokenCheckerService _requestTokenCheckerService;

    private synchronized RequestTokenCheckerService getRequestTokenCheckerService() {
        return _requestTokenCheckerService;
    }

    /**
     * Final method for the end of a log string.
     * 
     * @param req
     *            -> {@link HttpServletRequest} object to be used in logging
     * @param startTimeServlet
     *            -> long
     */
    private void logEnd(final HttpServletRequest req, long startTimeServlet) {
        // Elapsed time is reported against the commandId parameter. The finally block clears the
        // MDC entries set in logStart even if logging fails, so they do not carry over to the next
        // request handled on this thread.
        final Logger log = getLog();
        try {
            if (log != null && log.isInfoEnabled()) {
                final long processingTime = System.currentTimeMillis() - startTimeServlet;
                log.info(String.format("Servlet (%s) processing time %d ms", req.getParameter("commandId"), //$NON-NLS-1$ //$NON-NLS-2$
                        processingTime));
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error(e.getMessage(), e);
            }

            // Rethrown unchanged; the try block throws no checked exceptions, so only unchecked
            // ones can reach this point.
            throw e;
        } finally {
            MDC.clear();
        }
    }

    /**
     * Default method for the initial log string of a user request
     * 
     * @param req
     *            -> {@link HttpServletRequest} to be used in the function
     * @return long
     */
    private long logStart(final HttpServletRequest req) {
        final Logger log = getLog();
        try {

            // Resolving the context needs the context manager to be bound. The MDC keys set below
            // tag every log line written for this request on this thread.
            final String userContextId = getUserContextId(req);
            UserContext context = getContextManager().getContext(userContextId);

            if (context != null) {
                if (context.getUsername() != null) {
                    MDC.put("username", context.getUsername());
                }
                if (context.getUserContextId() != null) {
                    MDC.put("contextId", context.getUserContextId());
                }
            }

            // The clock starts after the context lookup, so the time spent on the lookup is not
            // counted in the reported processing time.
            final long startTimeServlet = System.currentTimeMillis();

            if (log != null && log.isInfoEnabled()) {
                final StringBuilder sb = new StringBuilder();

                final Enumeration<String> names = req.getParameterNames();
                while (names.hasMoreElements()) {
                    final String name = names.nextElement();
                    // Goes through the overridable getParameter so that subclasses can change what
                    // gets logged. For example, ?commandId=save&x=1 gives "commandId : save\tx :
                    // 1\t".
                    final String value = getParameter(req, name);

                    sb.append(name);
                    sb.append(" "); //$NON-NLS-1$
                    sb.append(":"); //$NON-NLS-1$
                    sb.append(" "); //$NON-NLS-1$
                    sb.append(value);
                    sb.append("\t"); //$NON-NLS-1$
                }

                log.info(sb.toString());
            }
            return startTimeServlet;
        } catch (Exception e) {
            if (log != null) {
                log.error(e.getMessage(), e);
            }

            throw e;
        }
    }

    /**
     * Returns the value of a request parameter as written to the request log.
     * 
     * @param req
     * @param parameterName
     * 
     * @return the parameter value as a {@link String}
     */
    protected String getParameter(final HttpServletRequest req, String parameterName) {
        // Only the first value of a multi-valued parameter is logged, since
        // HttpServletRequest.getParameter returns just the first value.
        return req.getParameter(parameterName);
    }

    private synchronized void setContextManager(final UserContextManager contextManager) {
        _contextManager = contextManager;
    }

    private synchronized void setRequestTokenCheckerService(
            RequestTokenCheckerService requestTokenCheckerService) {
        _requestTokenCheckerService = requestTokenCheckerService;
    }

    protected void addRequestTokenCheckerService(
            RequestTokenCheckerService requestTokenCheckerService) {
        this.setRequestTokenCheckerService(requestTokenCheckerService);
    }

    protected void addUserContextManager(final UserContextManager userContextManager) {
        this.setContextManager(userContextManager);
    }

    /**
     * Creates a session when none exists yet and returns its id.
     */
    protected String createHttpSession(HttpServletRequest req) {
        final HttpSession session = req.getSession(true);
        return session.getId();
    }

    @Override
    protected void doGet(final HttpServletRequest req, final HttpServletResponse resp)
            throws ServletException, IOException {

        // The order matters: logging and the token check run before any subclass code, and logEnd
        // is reached only when everything before it completes without throwing.
        final long startTimeServlet = logStart(req);

        requestChecker(req);

        doGetImplementation(req, resp);

        this.logEnd(req, startTimeServlet);
    }

    protected abstract void doGetImplementation(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException;

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {

        final long startTimeServlet = logStart(req);

        requestChecker(req);

        doPostImplementation(req, resp);

        this.logEnd(req, startTimeServlet);
    }

    protected abstract void doPostImplementation(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException;

    /**
     * Returns the reference only when exactly one service matches the LDAP filter. Zero matches or
     * several matches are logged and give null, so callers must handle null.
     */
    protected final <S> ServiceReference<S> extractSingleServiceReference(final Class<S> clasz,
            final String filter) throws InvalidSyntaxException {
        final Collection<ServiceReference<S>> serviceReferences =
                ServiceUtils.getServiceReferences(clasz, filter, Activator.getContext());
        ServiceReference<S> ref = null;
        if (serviceReferences == null || serviceReferences.isEmpty()) {
            getLog().error("No service found for filter: {}", filter); //$NON-NLS-1$
        } else {
            final int count = serviceReferences.size();
            if (count > 1) {
                getLog().error("{} services found for the filter: {}", count, filter); //$NON-NLS-1$
            } else {
                ref = serviceReferences.iterator().next();
            }
        }

        return ref;
    }

    /**
     * @return UserContextManager - The context manager of the servlet.
     */
    protected synchronized UserContextManager getContextManager() {
        return _contextManager;
    }

    /**
     * Return the non-virtual session id from the request.
     * 
     * @param req
     * @return String
     */
    protected String getHttpSessionId(HttpServletRequest req) {
        // Passing false avoids creating a session just to read its id; when there is no session,
        // the result is null.
        final HttpSession session = req.getSession(false);
        return session != null ? session.getId() : null;
    }

    @Override
    public HttpServlet getServlet() {
        return this;
    }

    protected abstract Logger getLog();

    /**
     * Returns a service instance.
     */
    @SuppressWarnings("unchecked")
    protected final <S> S getService(final ServiceReference<S> serviceReference) {
        return ServiceUtils.getService(serviceReference, Activator.getContext());
    }

    /**
     * Retrieves the id of the user context as stored in the context manager.
     * 
     * @param req
     * @return String - The user context id.
     */
    protected String getUserContextId(final HttpServletRequest req) {
        // Combines the real session id, which may be null, with the virtual id from the path; the
        // context manager decides how the two map to a context id.
        return getContextManager().getContextId(getHttpSessionId(req), getVirtualContextId(req));
    }

    /**
     * Return the virtual context id from the request.
     * 
     * @param req
     * @return String
     */
    protected String getVirtualContextId(HttpServletRequest req) {
        String virtualContextId = req.getPathInfo();
        // Drops the leading slash and keeps at most 40 characters. For example, "/abc" gives
        // substring(1, min(4, 41)) = "abc", and "/abc/x" gives "abc/x" because later slashes are
        // not cut. Null path info, or path info without a leading slash, is returned unchanged.
        if (StringUtils.isNotEmpty(virtualContextId) && virtualContextId.startsWith("/")) { //$NON-NLS-1$
            virtualContextId = virtualContextId.substring(1,
                    Math.min(virtualContextId.length(), VIRTUAL_SESSIONID_SIZE + 1));
        }
        return virtualContextId;
    }

    protected void putContextInContextHolder(String userContextId)
            throws ContextNotFoundException {
        // A null result becomes a ContextNotFoundException flagged false, which ActionServlet
        // answers with its generic 403 message.
        final UserContext context = getContextManager().getActiveContext(userContextId, true);
        if (context == null) {
            throw new ContextNotFoundException("No registered context found", false);
        }

        final Logger log = getLog();
        // The warning fires when an earlier request on this thread left a context behind; the new
        // context replaces it either way.
        if (log != null && log.isWarnEnabled() && ContextHolder.getContext() != null) {
            log.warn(String.format(
                    "ContextHolder will overwrite containing context[userContextId:%s] with context[userContextId:%s]", //$NON-NLS-1$
                    ContextHolder.getContext().getUserContextId(), context.getUserContextId()));
        }

        ContextHolder.setContext(context);
    }

    /**
     * Removes the user context from the context holder.
     */
    protected void removeContextFromContextHolder() {
        ContextHolder.clearContext();
    }

    protected void removeRequestTokenCheckerService(
            RequestTokenCheckerService requestTokenCheckerService) {
        // As with the other hooks, clears the field only when the departing service is the one
        // currently held.
        if (requestTokenCheckerService.equals(this.getRequestTokenCheckerService())) {
            this.setRequestTokenCheckerService(null);
        }
    }

    protected void removeUserContextManager(UserContextManager userContextManager) {
        if (userContextManager.equals(this.getContextManager())) {
            this.setContextManager(null);
        }
    }

    /**
     * Validates the token header only in desktop builds; otherwise every request passes. A failure
     * surfaces from doGet or doPost as a ServletException.
     */
    protected void requestChecker(HttpServletRequest req) throws ServletException {
        // check session token
        if (DevelopmentFeatureSwitch.IS_DESKTOP && !getRequestTokenCheckerService()
                .isSessionTokenValid(req.getHeader(REQUEST_DESKTOP_TOKEN_HEADER))) {
            throw new ServletException("Invalid request error.");
        }
    }

    /**
     * Ungets the service instance.
     */
    protected final <S> boolean ungetService(final ServiceReference<S> serviceReference) {
        return ServiceUtils.ungetService(serviceReference, Activator.getContext());
    }
}
