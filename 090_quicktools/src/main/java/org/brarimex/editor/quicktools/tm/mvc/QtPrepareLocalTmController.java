/*
 * Prepares the model for the local TM creation dialog: source and target locale lists with their
 * default values, the directory where the TM is placed, and the pass-through additional server
 * data and init dialog data. The location comes from the project path settings and falls back to
 * the memories directory of the app resources service when it is empty. That service is held in a
 * synchronized field and bound through the add and remove methods. activate validates and saves
 * the command id qtPrepareLocalTm.
 */
package org.brarimex.editor.quicktools.tm.mvc;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.commons.QtLocaleDataHandler;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtPrepareLocalTmController extends AbstractWuiController {

    private static final Logger LOG =
            LoggerFactory.getLogger(QtPrepareLocalTmController.class);

    /**
     * EN_US is the default value for the source locale list and AB the default for the target
     * list.
     */
    protected static final String AB = "ab";

    protected static final String DEFAULT_VALUE = "defaultValue";

    protected static final String EN_US = "en-US";

    protected static final String LOCATION = "location";

    protected static final String PARAM_INIT_DIALOG_DATA_NULL =
            "Parameter initDialogData is null.";

    protected static final String READ_ONLY = "readOnly";

    protected static final String SOURCE_LOCALE = "sourceLocale";

    protected static final String TARGET_LOCALE = "targetLocale";

    protected static final String VALUE = "value";
    
    private AppResourcesService _appResourcesService;
    
    /**
     * One locale handler is created per controller instance and reused for both lists.
     */
    private final QtLocaleDataHandler _localeDataHandler = new QtLocaleDataHandler();

    @Override
    public Class<?> getParameterClass() {
        return QtPrepareLocalTmParameter.class;
    }

    @Override
    public ModelAndView internalHandle(Object parameter)
            throws ControllerServiceException {
        QtPrepareLocalTmParameter param = (QtPrepareLocalTmParameter) parameter;

        // Null init dialog data throws before any model is built.
        checkParams(param);

        Map<String, Object> modelMap = new HashMap<>();

        // The same sorted list feeds both the source and the target entries.
        List<Locale> allLocales = LocaleUtils.getAvailableLanguagesSortedByName();

        modelMap.put(SOURCE_LOCALE, packLocales(allLocales, EN_US));
        modelMap.put(TARGET_LOCALE, packLocales(allLocales, AB));

        String location = getProjectPathsConfigurationItem().getTmDirPath();

        // When the configured TM directory is empty by StringUtils.isEmpty, the memories directory
        // is used instead.
        if (StringUtils.isEmpty(location)) {
            try {
                location = getAppResourcesService().getMemoriesDir()
                        .getAbsolutePath();
            }
            catch (IOException e) {
                // On IOException only the message is logged. The location keeps the value read
                // from the configuration and is still put into the model.
                LOG.error(e.getMessage());
            }
        }

        modelMap.put(LOCATION, location);
        // The additional server data is passed through without any check.
        modelMap.put("additionalServerData", param.getAdditionalServerData());
        modelMap.put("simpleWuiOpenDialogData", param.getInitDialogData());

        return new ModelAndView(modelMap, "simpleWuiView");
    }

    private void checkParams(QtPrepareLocalTmParameter param) {
        if (param.getInitDialogData() == null) {
            throw new ControllerServiceException(PARAM_INIT_DIALOG_DATA_NULL);
        }
    }

    /**
     * Access to the service field is synchronized, so a service bound or unbound on another thread
     * is seen here.
     */
    private synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    private QtLocaleDataHandler getLocaleDataHandler() {
        return _localeDataHandler;
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
        UpdatableConfigurationItemHolder currentApplicationItemHolder =
                getProjectManager()
                        .getCurrentApplicationConfigurationItemHolder();

        return currentApplicationItemHolder
                .getProjectConfigurationItem(
                        ProjectPathsConfigurationItem.class);
    }

    /**
     * Example: packLocales(all, "en-US") returns {readOnly: false, defaultValue: "en-US", value:
     * the prepared list of all locales}.
     */
    private Map<String, Object> packLocales(List<Locale> allLocales,
            String defaultLocale) {
        Map<String, Object> map = new HashMap<>();
        map.put(READ_ONLY, Boolean.FALSE);
        map.put(DEFAULT_VALUE, defaultLocale);
        map.put(VALUE, getLocaleDataHandler().prepareLocales(allLocales));
        return map;
    }

    private synchronized void setAppResourcesService(
            AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    /**
     * The command id is validated before it is saved.
     */
    protected void activate(Map<String, Object> map) {
        validateCommandId("qtPrepareLocalTm", map);

        saveCommandId(map);
    }

    protected void addAppResourcesService(AppResourcesService service) {
        setAppResourcesService(service);
    }

    /**
     * The service is cleared only when it equals the one currently held.
     */
    protected void removeAppResourcesService(AppResourcesService service) {
        if (getAppResourcesService().equals(service)) {
            setAppResourcesService(null);
        }
    }
}
