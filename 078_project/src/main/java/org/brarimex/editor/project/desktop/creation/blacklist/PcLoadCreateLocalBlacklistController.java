/*
 * Builds the model for the dialog that creates a local blacklist. internalHandle first validates
 * the request, then packs the project target locales into a selector whose default is the first
 * locale, and copies the request data into the model. It then picks the storage location: the
 * project's configured blacklist path, or else the application resources directory. The result is
 * rendered by "simpleWuiView". The AppResourcesService is attached and detached through add/remove
 * and read under the instance lock.
 */
package org.brarimex.editor.project.desktop.creation.blacklist;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.desktop.creation.LocaleWuiDataHandler;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcLoadCreateLocalBlacklistController extends AbstractWuiController {
    private static final Logger LOG = LoggerFactory
            .getLogger(PcLoadCreateLocalBlacklistController.class);
    /**
     * Exception messages thrown by checkParameter, one for each rule it enforces.
     */
    protected static final String ALREADY_ADDED_BLACKLIST_IDS_NULL = "Parameter alreadyAddedBlacklistIds is null.";
    protected static final String INIT_DIALOG_DATA_NOT_SPECIFIED = "initDialogData must be specified";
    protected static final String INVALID_SOME_TARGET_LOCALES = "some projectTargetLocales are invalid.";
    protected static final String PROJECT_TARGET_LOCALES_NULL = "Parameter projectTargetLocales is empty or null.";

    private AppResourcesService _appResourcesService;
    /**
     * Turns the Locale list built in packLocales into the selector's value entry.
     */
    private final LocaleWuiDataHandler _localeDataHandler = new LocaleWuiDataHandler();

    @Override
    public Class<?> getParameterClass() {
        return PcLoadCreateLocalBlacklistParameter.class;
    }

    /**
     * Rejecting an empty locale list here is what lets packLocales read index 0 safely. One
     * invalid code fails the whole request. The blacklist id list may be empty but not null.
     */
    private void checkParameter(PcLoadCreateLocalBlacklistParameter param)
            throws ControllerServiceException {
        if (param.getInitDialogData() == null) {
            throw new ControllerServiceException(INIT_DIALOG_DATA_NOT_SPECIFIED);
        }
        if (CollectionUtils.isEmpty(param.getProjectTargetLocales())) {
            throw new ControllerServiceException(PROJECT_TARGET_LOCALES_NULL);
        }
        for (String targetLocale : param.getProjectTargetLocales()) {
            if (!Locale.checkLocale(targetLocale)) {
                throw new ControllerServiceException(INVALID_SOME_TARGET_LOCALES);
            }
        }
        if (param.getAlreadyAddedBlacklistIds() == null) {
            throw new ControllerServiceException(ALREADY_ADDED_BLACKLIST_IDS_NULL);
        }
    }

    /**
     * Synchronized together with the setter, so a service swapped in by add or remove is seen by
     * the request-handling threads.
     */
    private synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    private LocaleWuiDataHandler getLocaleDataHandler() {
        return _localeDataHandler;
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * Resolved on each call from the current application holder, so a changed configuration is
     * picked up by the next request.
     */
    private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager().getCurrentApplicationConfigurationItemHolder();
        return currentApplicationItemHolder.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
    }

    /**
     * Keeps the given order, and the first code becomes the default. For example,
     * ["de-DE","fr-FR"] yields readOnly false, a defaultValue taken from the Locale made from
     * "de-DE", and a value list built from both locales.
     */
    private Map<String, Object> packLocales(List<String> localeCodes) {
        List<Locale> locales = new ArrayList<Locale>();
        localeCodes.forEach(localeCode -> {
            locales.add(Locale.makeLocale(localeCode));
        });
        Locale defaultLocale = locales.get(0);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("readOnly", Boolean.FALSE);
        map.put("defaultValue", defaultLocale.getCode());
        map.put("value",
                getLocaleDataHandler().prepareLocaleList(locales));
        return map;
    }

    private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    /**
     * Rejects a map whose command id is not "pcLoadCreateLocalBlacklist" before saving the id.
     */
    protected void activate(Map<String, Object> map) {
        validateCommandId("pcLoadCreateLocalBlacklist", map);
        saveCommandId(map);
    }

    protected void addAppResourcesService(AppResourcesService service) {
        setAppResourcesService(service);
    }

    @Override
    protected ModelAndView internalHandle(Object parameter)
            throws ControllerServiceException {
        PcLoadCreateLocalBlacklistParameter param = (PcLoadCreateLocalBlacklistParameter) parameter;
        checkParameter(param);
        List<String> targetLocales = param.getProjectTargetLocales();
        Map<String, Object> modelMap = new HashMap<String, Object>();
        modelMap.put("targetLocales", packLocales(targetLocales));
        modelMap.put("alreadyAddedBlacklistIds", param.getAlreadyAddedBlacklistIds());
        modelMap.put("projectTargetLocales", targetLocales);
        // A non-empty configured path wins; otherwise the application resources directory is used
        // as the default.
        String location = getProjectPathsConfigurationItem().getBlacklistPath();
        if (StringUtils.isEmpty(location)) {
            try {
                location = getAppResourcesService().getBlocklistDir().getAbsolutePath();
            } catch (IOException e) {
                LOG.error(e.getMessage());
            }
        }
        modelMap.put("location", location);
        modelMap.put("additionalServerData",
                param.getAdditionalServerData());
        modelMap.put("simpleWuiOpenDialogData",
                param.getInitDialogData());
        return new ModelAndView(modelMap, "simpleWuiView");
    }

    /**
     * Clears the field only when the departing service is the current one, so removing an older
     * instance leaves a newer one in place.
     */
    protected void removeAppResourcesService(AppResourcesService service) {
        if (service.equals(getAppResourcesService())) {
            setAppResourcesService(null);
        }
    }
}
