/*
 * Answers the application-type dialog request with a JSON string carrying UI branding, the
 * JavaScript log level, the debug request wait and an "ok" status. It first checks the parameter
 * against the current application type. For WEB, it stores the parsed client platform in the
 * temporary context. Both the application type service and the branding service must be attached
 * before a request arrives; otherwise the getters return null and handling fails.
 */
package org.brarimex.editor.layout.mvc;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.layout.services.ApplicationType;
import org.brarimex.editor.layout.services.ApplicationTypeService;
import org.brarimex.editor.layout.services.ClientPlatformType;
import org.brarimex.editor.log.logging.JsLogger;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;

public class GetApplicationTypeDialogController extends AbstractApplicationTypeController {

    private static final Log LOG = LogFactory.getLog(GetApplicationTypeDialogController.class);

    protected static final String APPLICATION_TYPE_UNKNOWN = "Unable to determine application type";

    protected static final String BAD_CLIENT_PARAMETER = "bad parameter clientPlatform";

    protected static final String JS_DEBUG_WAIT_FOR_REQUEST = "ajaxTimeoutForDebug";

    protected static final String JS_LOG_LEVEL = "jsLogLevel";

    protected static final String UI_BRANDING_PARAM = "uiBranding";

    private ApplicationTypeService _applicationTypeService;

    @Override
    public Class<?> getParameterClass() {
        return GetApplicationTypeDialogParameter.class;
    }

    /**
     * A null application type always fails. A client platform string is required to be valid only
     * for WEB; other types skip that check.
     */
    private void checkParams(Object parameter) {
        GetApplicationTypeDialogParameter params = (GetApplicationTypeDialogParameter) parameter;
        ApplicationType applicationType = getApplicationTypeService().getApplicationType();
        if (applicationType == null) {
            throw new ControllerServiceException(APPLICATION_TYPE_UNKNOWN);
        }
        if ((applicationType == ApplicationType.WEB) && !ClientPlatformType.isValid(params.getClientPlatform())) {
            throw new ControllerServiceException(BAD_CLIENT_PARAMETER);
        }
    }

    private synchronized ApplicationTypeService getApplicationTypeService() {
        return _applicationTypeService;
    }

    private void prepareClientPlatformType(GetApplicationTypeDialogParameter params,
            ApplicationType applicationType) {
        // The parsed platform is stored only when none is in the temporary context yet, so an
        // existing entry is never replaced. Non-WEB types store nothing.
        if ((ContextHolder.getContext().getTemporaryContext().getItem(ClientPlatformType.class) == null)
                && (applicationType == ApplicationType.WEB)) {
            ClientPlatformType clientPlatformType = ClientPlatformType.parse(params.getClientPlatform());
            ContextHolder.getContext().getTemporaryContext().setItem(ClientPlatformType.class, clientPlatformType);
        }
    }

    private synchronized void setApplicationTypeService(ApplicationTypeService applicationTypeService) {
        _applicationTypeService = applicationTypeService;
    }

    protected void addApplicationTypeService(ApplicationTypeService applicationTypeService) {
        setApplicationTypeService(applicationTypeService);
    }

    @Override
    protected ModelAndView internalHandle(final Object parameter) {
        // Validation runs first, so a bad request throws ControllerServiceException before the
        // context is touched or a model is built.
        checkParams(parameter);

        if (LOG.isTraceEnabled()) {
            LOG.trace("internalHandle started");
        }

        GetApplicationTypeDialogParameter params = (GetApplicationTypeDialogParameter) parameter;

        Map<String, Object> returnedItems = new HashMap<>();

        // The type is read again after validation; because the service may have been swapped in
        // between, WEB handling here rests on this second read.
        ApplicationType applicationType = getApplicationTypeService().getApplicationType();

        prepareClientPlatformType(params, applicationType);

        // This throws NullPointerException if no branding service is attached.
        Map<String, String> uiBranding = getBrandingService().getUiBranding();
        returnedItems.put(UI_BRANDING_PARAM, uiBranding);

        returnedItems.put(JS_LOG_LEVEL, JsLogger.getLoggingLevel());

        // This is 600000 when the debug property is "true", otherwise -1.
        returnedItems.put(JS_DEBUG_WAIT_FOR_REQUEST, getJsDebugWaitForRequestMiliseconds());

        returnedItems.put("status", "ok");

        Map<String, Object> model = new HashMap<>();

        // The map is serialised into one string stored under "responseString", which the
        // "simpleView" view is given in its model.
        model.put("responseString", JSONUtils.putAll(returnedItems));

        return new ModelAndView(model, "simpleView");
    }

    /**
     * This detaches the service only when it is the same one currently held; a null argument
     * throws NullPointerException.
     */
    protected void removeApplicationTypeService(ApplicationTypeService applicationTypeService) {
        if (applicationTypeService.equals(getApplicationTypeService())) {
            setApplicationTypeService(null);
        }
    }
}
