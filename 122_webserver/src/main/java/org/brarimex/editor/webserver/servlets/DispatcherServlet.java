/*
 * Routes every GET and POST under the request path to a controller service found by the commandId
 * parameter, then renders the model it returns with a view service found by view name.
 * commonGetPost drives each request: it builds the parameter object, checks or creates the user
 * context and places it in ContextHolder, checks privileges, runs the controller, applies
 * post-processing (context destruction, session and cookie invalidation, Content-Security-Policy
 * header), renders and records statistics. The master settings service and statistics processor
 * are bound and unbound through the add and remove methods and read through synchronized getters.
 * Failures become a 403, a 500, a retry response or an error response, and a finally block always
 * restores the class loader, releases services and clears ContextHolder.
 */
package org.brarimex.editor.webserver.servlets;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.commons.services.ViewableException;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.mastersettings.constants.AuthorizationAppConstants;
import org.brarimex.editor.mastersettings.constants.ExternalServersURLsConfig;
import org.brarimex.editor.mastersettings.constants.QueryManagerConfigConstants;
import org.brarimex.editor.mastersettings.model.GroupSettingsKey;
import org.brarimex.editor.mastersettings.model.StringSettingsKey;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.brarimex.editor.statistics.services.ActionStatisticItem;
import org.brarimex.editor.statistics.services.StatisticRequestScopeType;
import org.brarimex.editor.statistics.services.StatisticsProcessor;
import org.brarimex.editor.statistics.services.provider.StatisticsData;
import org.brarimex.editor.statistics.services.provider.StatisticsDataProvider;
import org.brarimex.editor.webserver.services.ContextCreatorController;
import org.brarimex.editor.webserver.services.ContextDestroyer;
import org.brarimex.editor.webserver.services.ContextNotFoundException;
import org.brarimex.editor.webserver.services.ContextlessController;
import org.brarimex.editor.webserver.services.ControllerService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.HtmlLoadingController;
import org.brarimex.editor.webserver.services.InternalServerException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.webserver.services.ServiceNotFoundException;
import org.brarimex.editor.webserver.services.ViewService;
import org.brarimex.editor.webserver.services.ViewServiceException;
import org.brarimex.editor.webserver.util.ResponseSecurityHeaderBuilder;
import org.brarimex.editor.webserver.util.SecurityHeaderData;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servlet that dispatches commands to OSGi controller and view services; the user context and
 * statistics data it uses are held per thread through ContextHolder and StatisticsDataProvider.
 */
@SuppressWarnings("serial")
public class DispatcherServlet extends AbstractAuthorisationHttpServlet {
    private static final Logger LOG = LoggerFactory.getLogger(DispatcherServlet.class);

    /**
     * Parameter name under which the generated nonce is handed to HtmlLoadingController instances,
     * so they can put it into the HTML they produce.
     */
    private static final String NONCE_TOKEN_PARAMETER = "nonceToken";

    private static final long serialVersionUID = -1987562466486677560L;

    protected static final String CONTENT_SECURITY_POLICY_HEADER = "Content-Security-Policy";

    /**
     * Only the first comma-separated entry of this header is used as the client address; see
     * provideHttpRemoteAddress.
     */
    protected static final String HTTP_REMOTE_ADDRESS_HEADER = "X-FORWARDED-FOR";

    /**
     * Mapping pattern reported by getContextPath for this servlet.
     */
    protected static final String REQUEST = "/request/*";

    protected static final String USER_AGENT_HEADER = "User-Agent";

    /**
     * Name of the session cookie that is looked for and expired when the last context of a session
     * is destroyed.
     */
    private static final String JSESSIONID = "JSESSIONID";

    /**
     * When true, a missing controller leads to a retry response instead of an error response.
     */
    private boolean _handleServiceUnavailable;

    /**
     * Read only while building the Content-Security-Policy header, so it is needed for requests to
     * htmlLoader controllers.
     */
    private MasterSettingsService _masterSettingsService;

    /**
     * May be null; processStatisticsData then records nothing.
     */
    private StatisticsProcessor _statisticsProcessor;

    public String getContextPath() {
        return REQUEST;
    }

    public boolean isMandatory() {
        return true;
    }

    public void setHandleServiceUnavailable(boolean handleServiceUnavailable) {
        _handleServiceUnavailable = handleServiceUnavailable;
    }

    public boolean shouldDisableCache() {
        return true;
    }

    /**
     * A null short-term map marks the request as EXTERNAL, otherwise it is INTERNAL and the
     * short-term fields are copied in; executionTime and the session-persistent fields are added
     * in both cases before the item is handed to the processor.
     */
    private void addStatisticData(Map<String, Object> shortTermStatisticsData,
            Map<String, Object> sessionPersistentData, UserContext userContext, String commandId, long startTime,
            long durationTime) {
        ActionStatisticItem statistics;
        if (shortTermStatisticsData == null) {
            statistics = new ActionStatisticItem(userContext.getUserContextId(), userContext.getUsername(),
                    startTime, commandId, StatisticRequestScopeType.EXTERNAL);
        } else {
            statistics = new ActionStatisticItem(userContext.getUserContextId(), userContext.getUsername(),
                    startTime, commandId, StatisticRequestScopeType.INTERNAL);
            statistics.addFields(shortTermStatisticsData);
        }
        statistics.addField("executionTime", durationTime);
        statistics.addFields(sessionPersistentData);
        getStatisticsProcessor().addStatisticData(statistics);
    }

    /**
     * The header value combines whitelisted frame and connect URLs from master settings with this
     * request's nonce.
     */
    private void applyStrictSecurityPolicyHeader(HttpServletResponse resp, String nonceTokenValue) {
        SecurityHeaderData securityHeaderData = provideSecurityHeaderData(nonceTokenValue);

        String securityPolicyHeaderValue = ResponseSecurityHeaderBuilder
                .prepareResponseContentSecurityHeader(securityHeaderData);

        resp.addHeader(CONTENT_SECURITY_POLICY_HEADER, securityPolicyHeaderValue);
    }

    private void commonGetPost(HttpServletRequest req, HttpServletResponse resp, RequestType type) throws IOException {
        // These hold the outcome for the error response written after the finally block; they are
        // used only when no branch has already returned.
        String message = null;
        boolean show = false;
        boolean retry = false;

        // Declared outside the try so the finally block can release whatever was obtained before a
        // failure.
        ServiceReference<ControllerService> controllerReference = null;
        ControllerService controller = null;

        ServiceReference<ViewService> viewReference = null;
        ViewService view = null;

        // Stays null until the class loader is swapped, which tells the finally block whether
        // there is anything to restore.
        ClassLoader oldClassLoader = null;

        try {
            // The measured duration covers context checks, controller handling and rendering, not
            // only the controller call.
            long startTime = System.currentTimeMillis();

            String commandId = req.getParameter("commandId");
            // The commandId is escaped so that characters such as * or ( cannot change the filter;
            // a missing commandId yields the filter (commandId=null).
            String controllerFilter = createControllerFilter(commandId);

            // A null reference means no unique controller matched; the resulting
            // ServiceNotFoundException is caught below and becomes a retry or an error depending
            // on _handleServiceUnavailable.
            controllerReference = extractSingleServiceReference(ControllerService.class, controllerFilter);
            if (controllerReference == null) {
                throw new ServiceNotFoundException(String.format("Cannot find unique controller service: %s", commandId));
            }

            // Saved before the swap so the finally block can put it back on this pooled thread.
            oldClassLoader = Thread.currentThread().getContextClassLoader();

            controller = getService(controllerReference);
            // Classes loaded during handling, such as the parameter class or JSON binding, then
            // resolve through the controller's bundle.
            Thread.currentThread().setContextClassLoader(controller.getClass().getClassLoader());

            // Reads the htmlLoader service property; only these controllers get a nonce and a
            // Content-Security-Policy header.
            boolean htmlLoaderFlag = isHtmlLoaderService(controllerReference);

            String nonceTokenValue = htmlLoaderFlag ? ResponseSecurityHeaderBuilder.generateNonceAttributeValue()
                    : null;

            // Copied because the servlet API returns an unmodifiable parameter map, and a nonce
            // entry may need to be added.
            Map<String, String[]> parameterMap = new HashMap<>(req.getParameterMap());

            // The check is on the type, not on the htmlLoader property, so an
            // HtmlLoadingController registered without that property receives a null nonce.
            if (controller instanceof HtmlLoadingController) {
                parameterMap.put(NONCE_TOKEN_PARAMETER, new String[] { nonceTokenValue });
            }

            // GET binds request parameters onto a bean; POST parses the jsonData parameter.
            Object parameter = createParameter(controller, type, parameterMap);

            // Must run before the privilege check and before handle, because it creates or
            // validates the user context and places it in ContextHolder; a missing context ends
            // here with a 403.
            contextPreFiltering(req, controller, parameter);

            checkPrivileges(controllerReference, commandId);

            // Only context-creating requests store the client address and user agent, as
            // session-persistent statistics data.
            if (controller instanceof ContextCreatorController) {
                populateHttpHeaderData(req);
            }

            ModelAndView mv = controller.handle(parameter);

            // Runs before the null model check, so context destruction and the security header
            // happen even when the controller returns no model.
            contextPostFiltering(req, resp, controller, parameter, nonceTokenValue, htmlLoaderFlag);

            if (mv == null) {
                throw new ViewServiceException("Bad model");
            }

            // The view is chosen by the viewName the controller put into the ModelAndView.
            String viewFilter = createViewFilter(mv);

            viewReference = this.<ViewService> extractSingleServiceReference(ViewService.class, viewFilter);

            if (viewReference != null) {
                view = getService(viewReference);
                String output = view.render(mv.getModel());

                long durationTime = System.currentTimeMillis() - startTime;
                // Context creators and contextless controllers are left out of statistics.
                if (!(controller instanceof ContextCreatorController) && !(controller instanceof ContextlessController)) {
                    processStatisticsData(commandId, startTime, durationTime);
                }

                // Returning here skips the error response written after the finally block.
                ServletUtils.dispatcherRespond(resp, output, htmlLoaderFlag);

                return;
            } else {
                // No view matched, so the request falls through to the error response with this
                // message.
                message = String.format("Cannot find unique view service %s", viewFilter);
            }
        } catch (InvalidSyntaxException e) {
            LOG.error(e.getMessage(), e);
            message = String.format("Bad filter  [%s]", e.getLocalizedMessage());
        } catch (ContextNotFoundException e) {
            message = e.getLocalizedMessage();
            LOG.error(message);
            if (StringUtils.isEmpty(message) || !e.isInappropriateContextFound()) {
                message = NO_MATCHING_USER_CONTEXT_FOUND_VIEWABLE;
            }
            resp.sendError(HttpServletResponse.SC_FORBIDDEN, message);
            return;
        } catch (InternalServerException e) {
            LOG.error(e.getMessage(), e);
            message = e.getLocalizedMessage();
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message);
            return;
        } catch (ViewableException e) {
            LOG.error(e.getMessage(), e);
            message = e.getLocalizedMessage();
            show = e.isViewable();
        } catch (InstantiationException | ClassNotFoundException e) {
            LOG.error(e.getMessage(), e);
            message = String.format("Unable to instantiate object [%s]", e.getLocalizedMessage());
        } catch (IllegalAccessException | InvocationTargetException e) {
            LOG.error(e.getMessage(), e);
            message = String.format("Unable to extract properties [%s]", e.getLocalizedMessage());
        } catch (ServiceNotFoundException e) {
            LOG.error(e.getMessage(), e);
            retry = isHandleServiceUnavailable();
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            message = e.getLocalizedMessage();
        } finally {
            // Restores the thread's class loader on every path, including early returns after
            // sendError.
            if (oldClassLoader != null) {
                Thread.currentThread().setContextClassLoader(oldClassLoader);
            }

            // A service is released only if getService returned it, so each successful get is
            // matched by exactly one unget.
            if ((controllerReference != null) && (controller != null)) {
                ungetService(controllerReference);
            }

            if ((viewReference != null) && (view != null)) {
                ungetService(viewReference);
            }

            // Clears the thread-bound context so a pooled thread cannot carry it into an unrelated
            // request.
            removeContextFromContextHolder();
        }

        // Reached only on failure; retry is true only for a missing controller when
        // _handleServiceUnavailable is set.
        if (retry) {
            ServletUtils.respondRetry(resp, req);
        } else {
            ServletUtils.respondError(resp, message, show);
        }
    }

    /**
     * A missing htmlLoader property counts as false; a present value is cast to Boolean, so any
     * other type throws ClassCastException.
     */
    private boolean isHtmlLoaderService(ServiceReference<ControllerService> controllerReference) {
        boolean htmlLoaderFlag = false;
        Object htmlLoadingFlag = controllerReference.getProperty("htmlLoader");
        if (htmlLoadingFlag != null) {
            htmlLoaderFlag = (Boolean) htmlLoadingFlag;
        }
        return htmlLoaderFlag;
    }

    /**
     * True for any known context, active or not, unlike isActiveContext.
     */
    private final boolean contextExists(String contextId) {
        return (getContextManager().getContext(contextId) != null);
    }

    /**
     * After a ContextDestroyer runs, the session and cookie are invalidated only if no other
     * context uses the same HTTP session; for example, with contexts [A] and A destroyed they are
     * invalidated, with [A, B] they are kept.
     */
    private void contextPostFiltering(HttpServletRequest req, HttpServletResponse resp, ControllerService controller,
            Object parameter, String nonceTokenValue, boolean htmlLoaderFlag) {
        if (controller instanceof ContextDestroyer) {
            ContextDestroyer destroyer = (ContextDestroyer) controller;
            String contextId = getUserContextId(req);
            destroyer.destroy(parameter, contextId);

            // Check if there are other contexts with the same http session id
            String httpSessionId = getHttpSessionId(req);
            if (httpSessionId != null) {
                List<String> activeContextIds = getContextManager().getContextIdsWithHttpSessionId(httpSessionId);
                if (activeContextIds.isEmpty() || ((activeContextIds.size() == 1)
                        && (activeContextIds.get(0).equals(contextId)))) {
                    // invalidate cookie on client side
                    invalidateCookieIfPresent(req, resp);
                    // invalidate session on server side
                    req.getSession().invalidate();
                }
            }
        }
        // Added after handle so the header carries the same nonce that was passed to the
        // controller.
        if (htmlLoaderFlag) {
            applyStrictSecurityPolicyHeader(resp, nonceTokenValue);
        }
    }

    /**
     * Three cases: context creators always create a new context, contextless controllers run
     * without one, and every other controller needs an active context for the request's context
     * id.
     */
    private void contextPreFiltering(HttpServletRequest req, ControllerService controller, Object parameter) {
        String userContextId = getUserContextId(req);

        boolean activeContext = isActiveContext(userContextId);
        boolean contextExists = contextExists(userContextId);

        // A context already in the holder at this point was left by an earlier request on this
        // thread; it is logged and then overwritten or ignored.
        if (LOG.isWarnEnabled() && (ContextHolder.getContext() != null)) {
            LOG.warn("User context already set {}", ContextHolder.getContext().getUserContextId());
        }

        if (controller instanceof ContextCreatorController) {
            ContextCreatorController contextCreatorController = (ContextCreatorController) controller;
            UserContext userContext = createContext(contextCreatorController, parameter, req);
            putContextInContextHolder(userContext.getUserContextId());

            // An existing context does not stop creation; it is only logged.
            if (activeContext || contextExists) {
                LOG.warn("Created context {}, but user context {} already existed", userContext.getUserContextId(),
                        userContextId);
            }
        } else if (controller instanceof ContextlessController) {
            if (activeContext || contextExists) {
                LOG.warn("No need for context, but the active ({}) context was found: {}", activeContext,
                        userContextId);
            }
        } else {
            // An existing but inactive context throws with the flag set to true, so commonGetPost
            // shows this message in the 403; an unknown context throws with false and gets the
            // generic message.
            if (!activeContext) {
                if (contextExists) {
                    throw new ContextNotFoundException("Context is being deactivated", true);
                } else {
                    throw new ContextNotFoundException("Context not found!", false);
                }
            }

            putContextInContextHolder(userContextId);
        }
    }

    /**
     * A virtual session id is read from the request only when the request's context id matches no
     * existing context; otherwise null is passed to the creator.
     */
    private UserContext createContext(ContextCreatorController contextCreator, Object parameter, HttpServletRequest req)
            throws ControllerServiceException {
        String userContextId = getUserContextId(req);
        UserContext userContext = getContextManager().getContext(userContextId);

        String httpSessionId = createHttpSession(req);
        String virtualSessionId = null;

        if (userContext == null) {
            virtualSessionId = getVirtualContextId(req);
        }
        String userHttpRemoteAddress = provideHttpRemoteAddress(req);

        // A null result from the creator is turned into ControllerServiceException below, so
        // callers always receive a context.
        userContext = contextCreator.createContext(parameter, httpSessionId, virtualSessionId, userHttpRemoteAddress);

        if (userContext == null) {
            throw new ControllerServiceException("Error creating new user context");
        }

        return userContext;
    }

    /**
     * For example, commandId a*b gives the filter (commandId=a\*b).
     */
    private String createControllerFilter(String commandId) {
        return String.format("(%s=%s)", "commandId", escapeFilterValue(commandId));
    }

    /**
     * Backslash-escapes the four characters that are special in OSGi filter values; null stays
     * null.
     */
    private static String escapeFilterValue(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if ((c == '\\') || (c == '*') || (c == '(') || (c == ')')) {
                escaped.append('\\');
            }
            escaped.append(c);
        }
        return escaped.toString();
    }

    /**
     * A zero max age tells the browser to delete the cookie, and the path must match the one the
     * cookie was set with, which is the context path or / when that path is empty.
     */
    private Cookie createInvalidJSessionCookie(HttpServletRequest req) {
        Cookie cookie = new Cookie(JSESSIONID, null);
        cookie.setMaxAge(0);
        cookie.setPath(StringUtils.isEmpty(req.getContextPath()) ? "/"
                : req.getContextPath());

        return cookie;
    }

    /**
     * GET instantiates the controller's parameter class through the controller's class loader and
     * populates it with BeanUtils from the String[] values; POST uses only the first element of
     * jsonData, and any other parameter is ignored.
     */
    private Object createParameter(ControllerService controller, RequestType type,
            Map<String, ? extends Object> map) throws IllegalAccessException, InvocationTargetException,
            ControllerServiceException, InstantiationException, ClassNotFoundException {
        Object parameter = null;

        if (type == RequestType.GET) {
            parameter = Class.forName(controller.getParameterClass().getName(), true,
                    controller.getClass().getClassLoader()).newInstance();
            BeanUtils.populate(parameter, map);
        } else {
            Object data = map.get("jsonData");

            // A missing jsonData gives null here, which fails this check and ends in the exception
            // below.
            if (data instanceof String[]) {
                String json = ((String[]) data)[0];
                try {
                    parameter = JSONUtils.toBean(json, controller.getParameterClass());
                } catch (Exception e) {
                    LOG.error(e.getMessage(), e);
                    throw new ControllerServiceException(e.getMessage());
                }
            } else {
                throw new ControllerServiceException(
                        "If a request is \"POST\", then all parameters should be set in the \"jsonData\" object");
            }
        }

        return parameter;
    }

    private String createViewFilter(ModelAndView modelAndView) {
        return String.format("(%s=%s)", "viewName", modelAndView.getViewName());
    }

    @Override
    protected void doGetImplementation(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        // GET and POST share commonGetPost; only the way the parameter object is built differs.
        commonGetPost(req, resp, RequestType.GET);
    }

    @Override
    protected void doPostImplementation(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        commonGetPost(req, resp, RequestType.POST);
    }

    @Override
    protected Logger getLog() {
        return LOG;
    }

    /**
     * Synchronized because the service may be bound or unbound on another thread while requests
     * are running.
     */
    private synchronized MasterSettingsService getMasterSettingsService() {
        return _masterSettingsService;
    }

    private synchronized StatisticsProcessor getStatisticsProcessor() {
        return _statisticsProcessor;
    }

    /**
     * The expiring cookie is sent only when the request actually carried a JSESSIONID cookie.
     */
    private void invalidateCookieIfPresent(HttpServletRequest req, HttpServletResponse resp) {
        if (isCookiePresent(req)) {
            Cookie invalidJSessionCookie = createInvalidJSessionCookie(req);
            resp.addCookie(invalidJSessionCookie);
        }
    }

    protected final boolean isActiveContext(String contextId) {
        return getContextManager().isContextActive(contextId);
    }

    private boolean isCookiePresent(HttpServletRequest req) {
        boolean cookiePresent = false;

        // getCookies returns null when the request has no cookies, which counts as absent.
        Cookie[] cookies = req.getCookies();
        if (cookies != null) {
            cookiePresent = Arrays.stream(cookies)
                    .anyMatch(cookie -> JSESSIONID.equals(cookie.getName()));
        }

        return cookiePresent;
    }

    private boolean isHandleServiceUnavailable() {
        return _handleServiceUnavailable;
    }

    /**
     * These values are stored as session-persistent statistics data, which addStatisticData later
     * merges into each statistics item.
     */
    private void populateHttpHeaderData(HttpServletRequest req) {
        String httpRemoteAddress = null;
        String userAgentInfo = null;

        httpRemoteAddress = provideHttpRemoteAddress(req);
        userAgentInfo = req.getHeader(USER_AGENT_HEADER);

        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("Address: %s; UserAgent: %s", httpRemoteAddress, userAgentInfo));
        }

        StatisticsData statisticsData = StatisticsDataProvider.provide();
        statisticsData.addSessionPersistentData("httpRemoteAddress", httpRemoteAddress);
        statisticsData.addSessionPersistentData("httpUserAgent", userAgentInfo);
    }

    /**
     * Statistics are skipped when no processor is bound; the user context comes from
     * ContextHolder, set earlier in contextPreFiltering.
     */
    private void processStatisticsData(String commandId, long startTime, long durationTime) {
        StatisticsData statisticsData = StatisticsDataProvider.provide();
        Map<String, Object> shortTermStatisticsData = statisticsData.getShortTermStatisticsData();
        Map<String, Object> sessionPersistentData = statisticsData.getSessionPersistentData();

        if (getStatisticsProcessor() != null) {
            UserContext userContext = ContextHolder.getContext();
            addStatisticData(shortTermStatisticsData, sessionPersistentData, userContext, commandId, startTime,
                    durationTime);
        }
    }

    /**
     * Falls back to the socket address when the header is missing or empty; for example, a header
     * value of first, second yields first, while a single value is used untrimmed.
     */
    private String provideHttpRemoteAddress(HttpServletRequest req) {
        String httpRemoteAddress = req.getHeader(HTTP_REMOTE_ADDRESS_HEADER);
        if ((httpRemoteAddress == null) || httpRemoteAddress.isEmpty()) {
            httpRemoteAddress = req.getRemoteAddr();
        } else {
            // There can be multiple remote addresses mentioned in a
            // X-FORWARDED-FOR header, comma separated.
            int index = httpRemoteAddress.indexOf(",");
            if (index > -1) {
                httpRemoteAddress = httpRemoteAddress.substring(0, index).trim();
            }
        }

        return httpRemoteAddress;
    }

    /**
     * Returns a list with at most one entry; an empty setting yields an empty list and an info
     * log.
     */
    private List<String> provideStringMastersettingsValues(StringSettingsKey mastersettingsKey) {
        List<String> result = new ArrayList<>();

        String url = getMasterSettingsService().getConfiguration(mastersettingsKey);
        if (StringUtils.isNotEmpty(url)) {
            result.add(url);
        } else {
            LOG.info("MasterSettings value for {} is empty", mastersettingsKey.getKey());
        }

        return result;
    }

    /**
     * Collects all values of a grouped setting; an empty group yields an empty list and an info
     * log.
     */
    private List<String> provideGroupMastersettingsValues(GroupSettingsKey mastersettingsKey) {
        List<String> result = new ArrayList<>();

        Collection<String> urls = getMasterSettingsService()
                .getConfiguration(mastersettingsKey)
                .values();

        if (CollectionUtils.isNotEmpty(urls)) {
            urls.stream().forEach(result::add);
        } else {
            LOG.info("MasterSettings value for {} is empty", mastersettingsKey.getKey());
        }

        return result;
    }

    private List<String> provideMastersettingsOrDefaultValues(GroupSettingsKey mastersettingsKey) {
        Map<String, String> urls = getMasterSettingsService().getConfiguration(mastersettingsKey);

        // Copied into a new list so that emptiness can be checked and the default used when the
        // group has no values.
        List<String> result = new ArrayList<>(urls.values());
        if (result.isEmpty()) {
            LOG.info("No values are found for GroupSettingsKey {}, using default.", mastersettingsKey.getKey());
            // Unlike the other providers, an empty group falls back to the static default list
            // instead of returning nothing.
            result = ExternalServersURLsConfig.STATIC_CONTEXT_DEFAULT_VALUES;
        }

        return result;
    }

    /**
     * Frame sources are the OPP URL, the authorization app URLs and the static context URLs or
     * their defaults; connect sources are the query manager URL and the authorization app URLs
     * again.
     */
    private SecurityHeaderData provideSecurityHeaderData(String nonceTokenValue) {
        List<String> frameDirectiveWhitelistedUrls = new ArrayList<>();

        frameDirectiveWhitelistedUrls.addAll(provideStringMastersettingsValues(ExternalServersURLsConfig.OPP));
        frameDirectiveWhitelistedUrls.addAll(provideGroupMastersettingsValues(AuthorizationAppConstants.AUTH_APP_URL));
        List<String> staticContextURLs = provideMastersettingsOrDefaultValues(
                ExternalServersURLsConfig.STATIC_CONTEXT);
        frameDirectiveWhitelistedUrls.addAll(staticContextURLs);

        List<String> connectDirectiveWhitelistedUrls = new ArrayList<>();

        connectDirectiveWhitelistedUrls
                .addAll(provideStringMastersettingsValues(QueryManagerConfigConstants.QUERY_MANAGER_URL_PROPERTY));
        connectDirectiveWhitelistedUrls.addAll(provideGroupMastersettingsValues(AuthorizationAppConstants.AUTH_APP_URL));

        return new SecurityHeaderData(frameDirectiveWhitelistedUrls, connectDirectiveWhitelistedUrls,
                nonceTokenValue);
    }

    /**
     * The setters and getters lock the same monitor, so a reader always sees the latest bound
     * service.
     */
    private synchronized void setMasterSettingsService(MasterSettingsService masterSettingsService) {
        _masterSettingsService = masterSettingsService;
    }

    private synchronized void setStatisticsProcessor(StatisticsProcessor statisticsProcessor) {
        _statisticsProcessor = statisticsProcessor;
    }

    /**
     * Binding replaces any service already held.
     */
    protected void addMasterSettingsService(MasterSettingsService masterSettingsService) {
        setMasterSettingsService(masterSettingsService);
    }

    protected void addStatisticsProcessor(StatisticsProcessor statisticsProcessor) {
        setStatisticsProcessor(statisticsProcessor);
    }

    /**
     * Clears the field only when the service being removed is the one held, so unbinding an older
     * instance cannot drop a newer replacement.
     */
    protected void removeMasterSettingsService(MasterSettingsService masterSettingsService) {
        if (masterSettingsService.equals(getMasterSettingsService())) {
            setMasterSettingsService(null);
        }
    }

    /**
     * The same identity check as for master settings; afterwards processStatisticsData records
     * nothing until a new processor is added.
     */
    protected void removeStatisticsProcessor(StatisticsProcessor statisticsProcessor) {
        if (statisticsProcessor.equals(getStatisticsProcessor())) {
            setStatisticsProcessor(null);
        }
    }
}
