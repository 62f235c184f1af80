/*
 * Dispatches each request to the single OSGi ActionService whose commandId property matches the
 * request. Each call looks up and gets the service, switches the thread's context class loader to
 * the service's, installs the user context in ContextHolder and checks the role property. It then
 * builds the service's parameter bean from the query parameters (GET) or the jsonData field
 * (POST), executes it, sets any returned cookie and answers through ServletUtils. Failures are
 * mapped to a 403, a 500, a retry or a general error response, and a finally block restores the
 * class loader, releases the service and clears the context. When a statistics processor is bound,
 * each successful execution time is recorded.
 */
package org.brarimex.editor.webserver.servlets;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.statistics.services.ActionStatisticItem;
import org.brarimex.editor.statistics.services.StatisticsProcessor;
import org.brarimex.editor.webserver.services.ActionResponse;
import org.brarimex.editor.webserver.services.ActionService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.webserver.services.ContextNotFoundException;
import org.brarimex.editor.webserver.services.CookieDescriptor;
import org.brarimex.editor.webserver.services.InternalServerException;
import org.brarimex.editor.webserver.services.ServiceNotFoundException;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a generic servlet that accepts requests and passes them on to a {@link ActionService} to be executed.
 * 
 */
public class ActionServlet extends AbstractAuthorisationHttpServlet {

    private static final Logger LOG = LoggerFactory.getLogger(ActionServlet.class);

    private static final long serialVersionUID = -282004231347677039L;

    /**
     * Context Path for the servlet.
     */
    protected static final String ACTION = "/action/*";

    /**
     * Whether a missing action service is answered with a retry response.
     */
    private boolean _handleServiceUnavailable;

    /**
     * Optional; while it is unbound, no statistics are recorded.
     */
    private StatisticsProcessor _statisticsProcessor;

    @Override
    public String getContextPath() {
        return ACTION;
    }

    @Override
    public boolean isMandatory() {
        return true;
    }

    /**
     * When true, a ServiceNotFoundException is answered with a retry response instead of an error
     * response; the field defaults to false.
     */
    public void setHandleServiceUnavailable(boolean handleServiceUnavailable) {
        _handleServiceUnavailable = handleServiceUnavailable;
    }

    @Override
    public boolean shouldDisableCache() {
        return true;
    }

    /**
     * Adds the cookie (if any) specified in the {@link ActionResponse} to the specified HTTP response.
     * 
     * @param resp
     * @param actionResponse
     */
    private void addCookie(HttpServletResponse resp, ActionResponse actionResponse) {
        // A null action response, or one without a cookie descriptor, adds nothing.
        if (actionResponse != null) {
            final CookieDescriptor cookieDescriptor = actionResponse.getCookieDescriptor();
            if (cookieDescriptor != null) {
                final Cookie cookie = createCookie(cookieDescriptor);
                resp.addCookie(cookie);
            }
        }
    }

    /**
     * Adds an {@link ActionStatisticItem} for the executed action to the queue of the {@link StatisticsProcessor}.
     * 
     * @param commandId
     * @param startTime
     * @param duration
     */
    private void addStatistics(String commandId, long startTime, long duration) {
        if (getStatisticsProcessor() != null) {
            // Relies on the context that commonGetPost placed in ContextHolder, which is still set
            // here because it is cleared only in the finally block.
            UserContext userContext = ContextHolder.getContext();
            final ActionStatisticItem statistics = new ActionStatisticItem(
                    userContext.getUserContextId(), userContext.getUsername(),
                    startTime, commandId);
            // For example, an action that starts at time T and takes 120 ms is recorded with start
            // T and executionTime 120.
            statistics.addField("executionTime", duration); //$NON-NLS-1$
            getStatisticsProcessor().addStatisticData(statistics);
        }
    }

    /**
     * Executes an action as specified in the query parameters of the request or a posted JSON data string.
     * 
     * @param req
     * @param resp
     * @throws IOException
     */
    private void commonGetPost(HttpServletRequest req, HttpServletResponse resp, final RequestType type)
            throws IOException {
        // Outcome flags that the catch blocks fill in and that the code after the finally block
        // reads to choose the response.
        String errorMessage = null;
        boolean isViewableError = false;
        boolean handleServiceUnavailable = false;

        ServiceReference<ActionService> actionReference = null;
        ActionService service = null;
        ClassLoader oldCl = null;
        try {
            final long startTimeServlet = System.currentTimeMillis();

            final String commandId = req.getParameter("commandId"); //$NON-NLS-1$

            // Locate action service
            final String filter = createFilter(commandId);
            // Locating the service needs an exact single match; zero or several matches leave
            // actionReference null.
            actionReference = extractSingleServiceReference(ActionService.class, filter);

            if (actionReference == null) {
                throw new ServiceNotFoundException(String.format("Cannot find unique action service: %s", filter));
            }

            service = getService(actionReference);

            // Set the context parameters
            oldCl = Thread.currentThread().getContextClassLoader();
            // Makes the service's class loader current so that class lookups during parameter
            // building and execution resolve inside the service's bundle. oldCl is saved first so
            // the finally block can restore it.
            Thread.currentThread().setContextClassLoader(service.getClass().getClassLoader());

            final String userContextId = getUserContextId(req);
            // Must come before checkPrivileges, which reads the context from ContextHolder.
            putContextInContextHolder(userContextId);

            // Check for proper privileges to execute the action
            checkPrivileges(actionReference, commandId);

            // Execute action
            @SuppressWarnings("unchecked")
            final Object parameterExecutionContext = this.createParameter(service, type, req.getParameterMap());
            // execute may return null; then no cookie is added and processId is null.
            final ActionResponse actionResponse = service.execute(parameterExecutionContext);
            addCookie(resp, actionResponse);
            String processId = actionResponse == null ? null : actionResponse.getProcessId();

            // See if the service is an HTML loader service
            final boolean isHtmlLoaderService = isHtmlLoaderService(actionReference);

            // The success response is written before statistics are recorded, so the execution
            // time covers lookup, execution and writing the response.
            ServletUtils.actionRespondOk(resp, processId, isHtmlLoaderService);

            final long executionTime = System.currentTimeMillis() - startTimeServlet;
            addStatistics(commandId, startTimeServlet, executionTime);
            // Returning here skips the shared response written after the finally block.
            return;
        } catch (InvalidSyntaxException e) {
            LOG.error(e.getMessage(), e);
            errorMessage = String.format("InvalidSyntaxException. Reason: %s", e.getLocalizedMessage()); //$NON-NLS-1$
        } catch (ContextNotFoundException e) {
            errorMessage = e.getLocalizedMessage();
            LOG.error(errorMessage);

            // With an empty message, or when the exception does not report an inappropriate
            // context, the generic viewable message is sent. For example, the "No registered
            // context found" exception from putContextInContextHolder carries false, so the
            // generic message is used.
            errorMessage = StringUtils.isEmpty(errorMessage) || !e.isInappropriateContextFound() ? //
                    NO_MATCHING_USER_CONTEXT_FOUND_VIEWABLE : errorMessage;
            resp.sendError(NO_CONTEXT_FOUND_ERR, errorMessage);
        } catch (InternalServerException e) {
            LOG.error(e.getMessage(), e);
            errorMessage = e.getLocalizedMessage();
            resp.sendError(INTERNAL_SERVER_ERR, errorMessage);
            // Returns so the shared error response below is not written as well.
            return;
        } catch (ProcessCancelledException e) {
            // The action was cancelled by the user
            if (LOG.isInfoEnabled()) {
                // Cancellation leaves errorMessage null, so the response sent below carries no
                // message.
                LOG.info("User has canceled the action.", e.getCause());
            }
        } catch (InstantiationException e) {
            LOG.error(e.getMessage(), e);
            errorMessage = String.format("InstantiationException. Reason: %s", e.getLocalizedMessage()); //$NON-NLS-1$
        } catch (IllegalAccessException e) {
            LOG.error(e.getMessage(), e);
            errorMessage = String.format("IllegalAccessException. Reason: %s", e.getLocalizedMessage()); //$NON-NLS-1$
        } catch (ClassNotFoundException e) {
            LOG.error(e.getMessage(), e);
            errorMessage = String.format("ClassNotFoundException. Reason: %s", e.getLocalizedMessage()); //$NON-NLS-1$
        } catch (InvocationTargetException e) {
            LOG.error(e.getMessage(), e);
            errorMessage = String.format("InvocationTargetException. Reason: %s", e.getLocalizedMessage()); //$NON-NLS-1$
        } catch (ActionServiceException e) {
            LOG.error(e.getMessage(), e);
            errorMessage = e.getLocalizedMessage();
            // Only ActionServiceException can mark its message as viewable to the user.
            isViewableError = e.isViewable();
        } catch (ServiceNotFoundException e) {
            LOG.error(e.getMessage(), e);
            // The configured switch decides between a retry response and an error response without
            // a message.
            handleServiceUnavailable = isHandleServiceUnavailable();
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            errorMessage = e.getLocalizedMessage();
        } finally {
            // oldCl is still null when the failure came before the loader swap, and in that case
            // nothing is restored.
            if (oldCl != null) {
                Thread.currentThread().setContextClassLoader(oldCl);
            }

            // The service is released only when getService was reached and returned an instance.
            if (actionReference != null && service != null) {
                ungetService(actionReference);
            }

            // Runs on every path, including failures that happened before a context was set.
            removeContextFromContextHolder();
        }

        // Reached on every path except success and InternalServerException.
        if (handleServiceUnavailable) {
            ServletUtils.respondRetry(resp, req);
        } else {
            ServletUtils.respondError(resp, errorMessage, isViewableError);
        }
    }

    private boolean isHtmlLoaderService(ServiceReference<ActionService> actionServiceReference) {
        boolean htmlLoaderFlag = false;
        final Object htmlLoadingFlag = actionServiceReference.getProperty("htmlLoader"); //$NON-NLS-1$
        if (htmlLoadingFlag != null) {
            // The htmlLoader property must be a Boolean; when it is absent, the result is false.
            htmlLoaderFlag = (Boolean) htmlLoadingFlag;
        }

        return htmlLoaderFlag;
    }

    /**
     * Creates a new {@link Cookie} based on the specified {@link CookieDescriptor}.
     * 
     * @param cookieDescriptor
     * @return Cookie
     */
    private Cookie createCookie(CookieDescriptor cookieDescriptor) {
        // Copies every attribute of the descriptor; the Servlet Cookie constructor throws
        // IllegalArgumentException for an invalid cookie name.
        final Cookie cookie = new Cookie(cookieDescriptor.getCookieName(), cookieDescriptor.getCookieValue());
        cookie.setDomain(cookieDescriptor.getCookieDomain());
        cookie.setSecure(cookieDescriptor.isCookieSecure());
        cookie.setHttpOnly(cookieDescriptor.isCookieHttpOnly());
        cookie.setMaxAge(cookieDescriptor.getCookieMaxAge());
        cookie.setPath(cookieDescriptor.getCookiePath());

        return cookie;
    }

    private String createFilter(String commandId) {
        // For example, commandId "save" gives "(commandId=save)", and a missing commandId gives
        // "(commandId=null)".
        return String.format("(%s=%s)", "commandId", commandId); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private Object createParameter(ActionService service, RequestType type, Map<String, ? extends Object> parameterMap)
            throws IllegalAccessException, InvocationTargetException, ActionServiceException, InstantiationException,
            ClassNotFoundException {
        Object parameter = null;

        // For GET, a new instance of the parameter class is loaded through the service's class
        // loader, which requires a public no-argument constructor, and BeanUtils fills its
        // properties from the query map.
        if (type == AbstractHttpServlet.RequestType.GET) {
            parameter = Class.forName(service.getParameterClass().getName(), true, service.getClass().getClassLoader())
                    .newInstance();
            BeanUtils.populate(parameter, parameterMap);
        } else {
            // For POST, only the first value of jsonData is used and mapped onto the parameter
            // class; any failure in the JSON conversion is rethrown as an ActionServiceException
            // with the cause's message.
            final Object data = parameterMap.get(PARAMETER_JSON_DATA);
            // Data parameter not found
            if (!(data instanceof String[])) {
                throw new ActionServiceException("Parameter not found: " + PARAMETER_JSON_DATA);
            }

            String[] dataStringArray = (String[]) data;
            String json = dataStringArray[0];
            try {
                parameter = JSONUtils.toBean(json, service.getParameterClass());
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
                throw new ActionServiceException(e.getMessage());
            }
        }

        return parameter;
    }

    /**
     * @return a reference to the {@link StatisticsProcessor} of the servlet.
     */
    private synchronized StatisticsProcessor getStatisticsProcessor() {
        return _statisticsProcessor;
    }

    private boolean isHandleServiceUnavailable() {
        return _handleServiceUnavailable;
    }

    /**
     * @param statisticsProcessor
     */
    private synchronized void setStatisticsProcessor(StatisticsProcessor statisticsProcessor) {
        _statisticsProcessor = statisticsProcessor;
    }

    /**
     * Binding hook for the optional statistics processor.
     */
    protected void addStatisticsProcessor(StatisticsProcessor statisticsProcessor) {
        setStatisticsProcessor(statisticsProcessor);
    }

    /**
     * Executes an action as specified in the query parameters of the GET request
     * 
     * @param req
     * @param resp
     * @throws IOException
     */
    @Override
    protected void doGetImplementation(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        // commonGetPost writes the whole response itself and can throw only IOException.
        commonGetPost(req, resp, AbstractHttpServlet.RequestType.GET);
    }

    /**
     * Executes an action as specified in the posted JSON data of the POST request
     * 
     * @param req
     * @param resp
     * @throws IOException
     */
    @Override
    protected void doPostImplementation(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        commonGetPost(req, resp, AbstractHttpServlet.RequestType.POST);
    }

    @Override
    protected Logger getLog() {
        return LOG;
    }

    /**
     * Clears the field only when the departing processor is the one currently held, as the other
     * unbind hooks do.
     */
    protected void removeStatisticsProcessor(StatisticsProcessor statisticsProcessor) {
        if (statisticsProcessor.equals(this.getStatisticsProcessor())) {
            this.setStatisticsProcessor(null);
        }
    }
}
