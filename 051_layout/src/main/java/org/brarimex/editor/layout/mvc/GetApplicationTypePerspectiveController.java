/*
 * Handles a request for a named perspective by filling that perspective and the workspace element
 * with the current application's settings, then publishing both as state. internalHandle resolves
 * the perspective through the perspective collector. It reads colour, shortcut, icon, action bar
 * and workspace items from the current application's configuration holder in the thread's user
 * context, adds branding data and JavaScript logging settings, and calls createState on each
 * element. Users lacking the sensitive-content role also get captive mode, a submission id and
 * their username on the workspace element. The three services are attached and detached through
 * add/remove methods, and their fields are read and written only through synchronized accessors,
 * so a binding set in one thread is seen by others.
 */
package org.brarimex.editor.layout.mvc;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.context.authorisation.UserRole;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.context.services.UserAuthorisationService;
import org.brarimex.editor.layout.services.ContextDataService;
import org.brarimex.editor.log.logging.JsLogger;
import org.brarimex.editor.preferences.services.items.ActionBarProjectConfigurationItem;
import org.brarimex.editor.preferences.services.items.ColorsConfigurationItem;
import org.brarimex.editor.preferences.services.items.IconsConfigurationItem;
import org.brarimex.editor.preferences.services.items.ShortcutKeysConfigurationItem;
import org.brarimex.editor.preferences.services.items.UIWorkspaceConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.UIWorkspaceElement;
import org.brarimex.editor.wui.elements.perspective.WuiPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspectiveCollector;

/**
 * Controller which build browser client presentation environment and gathering
 * information about current user and its context.
 *
 */
public class GetApplicationTypePerspectiveController extends AbstractWuiController {

    /**
     * Message of the ControllerServiceException thrown when the requested perspective id has no
     * perspective; visible to subclasses and the package.
     */
    protected static final String BAD_PERSPECTIVE_ID = "Bad perspective id";

    /**
     * Wait used only when the JS debugging development switch is on; ten minutes converts to
     * 600000 ms.
     */
    private static final int JS_DEBUG_WAIT_FOR_MINUTES = 10;

    private UserAuthorisationService _authorisationService;

    private ContextDataService _contextData;

    private BrandingService _brandingService;

    /**
     * Binding hook for the authorisation service; it replaces any earlier binding through the
     * synchronized setter.
     */
    protected void addAuthorisationService(UserAuthorisationService service) {
        setAuthorisationService(service);
    }

    protected void addBrandingService(BrandingService service) {
        setBrandingService(service);
    }

    protected void addContextDataService(ContextDataService service) {
        setContextDataService(service);
    }

    protected synchronized BrandingService getBrandingService() {
        return _brandingService;
    }

    /**
     * Returns 600000 (10 minutes in ms) when DevelopmentFeatureSwitch.JS_DEBUG_WAIT_FOR_REQUEST is
     * set, otherwise -1; the value is handed unchanged to the perspective.
     */
    protected long getJsDebugWaitForRequestMiliseconds() {
        if (DevelopmentFeatureSwitch.JS_DEBUG_WAIT_FOR_REQUEST) {
            return TimeUnit.MINUTES.toMillis(JS_DEBUG_WAIT_FOR_MINUTES);
        } else {
            return -1;
        }
    }

    @Override
    public Class<?> getParameterClass() {
        return GetApplicationTypePerspectiveParameter.class;
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        // The cast relies on the request having been built as the class returned by
        // getParameterClass.
        GetApplicationTypePerspectiveParameter param = (GetApplicationTypePerspectiveParameter) parameter;

        WuiPerspectiveCollector perspectiveCollector = getWuiElementHolder()
                .getElement(WuiPerspectiveCollector.class);

        WuiPerspective perspective = perspectiveCollector
                .getPerspective(param.getPerspectiveId());
        // An id with no registered perspective stops the request here, before any configuration
        // item is read.
        if (perspective == null) {
            throw new ControllerServiceException(BAD_PERSPECTIVE_ID);
        }

        // The context comes from ContextHolder for the current call; its project manager supplies
        // the configuration holder used for every item below.
        UserContext context = ContextHolder.getContext();

        ProjectManagerService pm = context.getProjectManager();
        UpdatableConfigurationItemHolder currentApplicationItemHolder = pm
                .getCurrentApplicationConfigurationItemHolder();

        ColorsConfigurationItem colorsItem = currentApplicationItemHolder
                .getProjectConfigurationItem(ColorsConfigurationItem.class);

        ShortcutKeysConfigurationItem shortcutsItem = currentApplicationItemHolder
                .getProjectConfigurationItem(
                        ShortcutKeysConfigurationItem.class);

        IconsConfigurationItem iconsItem = currentApplicationItemHolder
                .getProjectConfigurationItem(IconsConfigurationItem.class);

        // Branding data comes from whichever branding service is bound at this moment, read under
        // the accessor's lock.
        Map<String, String> uiBranding = getBrandingService().getUiBranding();

        ActionBarProjectConfigurationItem actionBar = currentApplicationItemHolder
                .getProjectConfigurationItem(
                        ActionBarProjectConfigurationItem.class);

        // Every client setting is placed on the perspective before createState, so the state
        // created for it includes them.
        perspective.setColors(colorsItem);
        perspective.setIcons(iconsItem);
        perspective.setShortcuts(shortcutsItem);
        perspective.setBrandingData(uiBranding);
        // JsLogger's current level is sent as its toString value.
        perspective.setJsLoggingLevel(JsLogger.getLoggingLevel().toString());
        perspective.setJsDebugWaitForRequestMiliseconds(
                getJsDebugWaitForRequestMiliseconds());
        perspective.setActionBar(actionBar);

        // The perspective's state is created first; the workspace element is filled and published
        // separately below.
        createState(perspective);

        UIWorkspaceElement uiWorkspaceElement = getWuiElementHolder()
                .getElement(UIWorkspaceElement.class);

        UIWorkspaceConfigurationItem uiWorkspaceItem = currentApplicationItemHolder
                .getProjectConfigurationItem(
                        UIWorkspaceConfigurationItem.class);

        uiWorkspaceElement
                .setTmLookupOptions(uiWorkspaceItem.getTmLookupOptions());

        uiWorkspaceElement.setFindReplacePosition(
                uiWorkspaceItem.getFindReplacePosition());

        uiWorkspaceElement.setShowWhitespace(uiWorkspaceItem.isShowWhiteSpace());

        uiWorkspaceElement.setEditorLayout(uiWorkspaceItem.getEditorLayout());

        // Checked against the same context; without ACCESS_SENSITIVE_CONTENT the workspace element
        // is switched to captive mode.
        boolean isSensitiveDataAccessAllowed = getAuthorisationService()
                .isAuthorised(UserRole.ACCESS_SENSITIVE_CONTENT, context);

        if (!isSensitiveDataAccessAllowed) {
            setCaptiveData(uiWorkspaceElement, context);
        }

        // Runs after the captive fields are set, so a restricted user's workspace state carries
        // them.
        createState(uiWorkspaceElement);

        // The returned model is empty and names the simpleWuiView view.
        return new ModelAndView(new HashMap<>(), "simpleWuiView");
    }

    protected void removeAuthorisationService(UserAuthorisationService service) {
        // Clears the binding only when the departing service equals the bound one, so removing an
        // old instance leaves a newer binding in place.
        if (getAuthorisationService().equals(service)) {
            setAuthorisationService(null);
        }
    }

    protected void removeBrandingService(BrandingService service) {
        // Same rule for branding, but equals is called on the argument, so a null binding compares
        // as unequal.
        if (service.equals(getBrandingService())) {
            setBrandingService(null);
        }
    }

    protected void removeContextDataService(ContextDataService service) {
        if (getContextDataService().equals(service)) {
            setContextDataService(null);
        }
    }

    private synchronized UserAuthorisationService getAuthorisationService() {
        return _authorisationService;
    }

    private synchronized ContextDataService getContextDataService() {
        return _contextData;
    }

    private synchronized void setAuthorisationService(
            UserAuthorisationService service) {
        _authorisationService = service;
    }

    private synchronized void setBrandingService(
            BrandingService brandingService) {
        _brandingService = brandingService;
    }

    /**
     * Marks the element captive and attaches the submission id from the context data service and
     * the context's username; reached only for users without sensitive-content access.
     */
    private void setCaptiveData(UIWorkspaceElement uiWorkspaceElement,
            UserContext context) {
        uiWorkspaceElement.setCaptiveEnabled(true);
        uiWorkspaceElement
                .setSubmissionId(getContextDataService().getSubmissionId(context));
        uiWorkspaceElement.setUsername(context.getUsername());
    }

    private synchronized void setContextDataService(
            ContextDataService service) {
        _contextData = service;
    }
}
