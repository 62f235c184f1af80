/*
 * Builds the model for a dialog that creates a local glossary for a project being created. After
 * validation, the source locale is packed as a read-only value and the target locales as an
 * editable selector that defaults to the first code. The request values are echoed back to the
 * view. The suggested location is the glossary path from the current application's
 * ProjectPathsConfigurationItem; when that path is empty, it falls back to the glossaries
 * directory of an AppResourcesService supplied through addAppResourcesService and withdrawn
 * through removeAppResourcesService. activate checks and stores the command id
 * pcLoadCreateLocalGlossary.
 */
package org.brarimex.editor.project.desktop.creation.glossary;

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

public class PcLoadCreateLocalGlossaryController extends AbstractWuiController {

    private static final Logger LOG = LoggerFactory.getLogger(PcLoadCreateLocalGlossaryController.class);

    protected static final String ALREADY_ADDED_GLOSSARY_IDS_NULL = "Parameter alreadyAddedGlossaryIds is null.";
    protected static final String INIT_DIALOG_DATA_NOT_SPECIFIED = "initDialogData must be specified";
    protected static final String INVALID_SOME_TARGET_LOCALES = "some projectTargetLocales are invalid.";
    protected static final String PROJECT_SOURCE_LOCALES_INVALID = "Parameter projectSourceLocale is invalid.";
    protected static final String PROJECT_SOURCE_LOCALES_NULL = "Parameter projectSourceLocale is null.";
    protected static final String PROJECT_TARGET_LOCALES_NULL = "Parameter projectTargetLocales is empty or null.";

    /**
     * Set and cleared from outside through the add and remove methods; both accessors synchronize
     * on the controller, so a read sees the latest write.
     */
    private AppResourcesService _appResourcesService;
    private final LocaleWuiDataHandler _localeDataHandler;

    public PcLoadCreateLocalGlossaryController() {
        _localeDataHandler = new LocaleWuiDataHandler();
    }

    @Override
    public Class<?> getParameterClass() {
        return PcLoadCreateLocalGlossaryParameter.class;
    }

    /**
     * The first failing check throws. A null and an invalid source code both raise
     * PROJECT_SOURCE_LOCALES_NULL, an empty target list is rejected like a null one, and an empty
     * glossary id list is accepted.
     */
    private void checkParameter(PcLoadCreateLocalGlossaryParameter parameter) throws ControllerServiceException {

        if (parameter.getInitDialogData() == null) {
            throw new ControllerServiceException(INIT_DIALOG_DATA_NOT_SPECIFIED);
        } else if (parameter.getProjectSourceLocale() == null ||
                !Locale.checkLocale(parameter.getProjectSourceLocale())) {
            throw new ControllerServiceException(PROJECT_SOURCE_LOCALES_NULL);
        } else {

            if (CollectionUtils.isEmpty(parameter.getProjectTargetLocales())) {
                throw new ControllerServiceException(PROJECT_TARGET_LOCALES_NULL);
            }

            for (String targetLocale : parameter.getProjectTargetLocales()) {

                if (!Locale.checkLocale(targetLocale)) {
                    throw new ControllerServiceException(INVALID_SOME_TARGET_LOCALES);
                }
            }

            if (parameter.getAlreadyAddedGlossaryIds() == null) {
                throw new ControllerServiceException(ALREADY_ADDED_GLOSSARY_IDS_NULL);
            }
        }
    }

    private synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    private LocaleWuiDataHandler getLocaleDataHandler() {
        return _localeDataHandler;
    }

    /**
     * Fetched from ContextHolder on every call rather than kept in a field, so it reflects the
     * context current at request time.
     */
    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {

        UpdatableConfigurationItemHolder currentApplicationItemHolder =
                getProjectManager().getCurrentApplicationConfigurationItemHolder();

        return currentApplicationItemHolder
                .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
    }

    /**
     * Unlike packTargetLocales, this map has no defaultValue key; it holds one locale shaped by
     * LocaleWuiDataHandler and is always read-only.
     */
    private Map<String, Object> packSourceLocale(String sourceLocaleCode) {

        Map<String, Object> map = new HashMap<>();

        Locale sourceLocale = Locale.makeLocale(sourceLocaleCode);

        map.put("readOnly", Boolean.TRUE);
        map.put("value", getLocaleDataHandler().prepareSingleLocale(sourceLocale));

        return map;
    }

    /**
     * Needs a non-empty list for get(0), which checkParameter guarantees. With codes "de" and
     * "fr", defaultValue is "de" and value holds both locales.
     */
    private Map<String, Object> packTargetLocales(List<String> localeCodes) {
        List<Locale> locales = new ArrayList<>();

        localeCodes.forEach(localeCode -> locales.add(Locale.makeLocale(localeCode)));

        Locale defaultLocale = locales.get(0);

        Map<String, Object> map = new HashMap<>();

        map.put("readOnly", Boolean.FALSE);
        map.put("defaultValue", defaultLocale.getCode());
        map.put("value", getLocaleDataHandler().prepareLocaleList(locales));

        return map;
    }

    private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    /**
     * Passes the expected id pcLoadCreateLocalGlossary to the inherited validateCommandId, then
     * saves the command id from the properties.
     */
    protected void activate(Map<String, Object> properties) {
        validateCommandId("pcLoadCreateLocalGlossary", properties);
        saveCommandId(properties);
    }

    protected void addAppResourcesService(AppResourcesService appResourcesService) {
        setAppResourcesService(appResourcesService);
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) throws ControllerServiceException {

        PcLoadCreateLocalGlossaryParameter param = (PcLoadCreateLocalGlossaryParameter) parameter;

        checkParameter(param);

        String sourceLocale = param.getProjectSourceLocale();
        List<String> targetLocales = param.getProjectTargetLocales();

        Map<String, Object> modelMap = new HashMap<>();

        modelMap.put("sourceLocale", packSourceLocale(sourceLocale));
        modelMap.put("targetLocales", packTargetLocales(targetLocales));
        modelMap.put("alreadyAddedGlossaryIds", param.getAlreadyAddedGlossaryIds());
        modelMap.put("projectSourceLocale", param.getProjectSourceLocale());
        modelMap.put("projectTargetLocales", param.getProjectTargetLocales());

        // A configured glossary path takes priority, and the resources directory is only a
        // fallback.
        String location = getProjectPathsConfigurationItem().getGlossaryPath();

        if (StringUtils.isEmpty(location)) {

            // If the lookup throws IOException, only the message is logged and location keeps the
            // empty value read from the configuration, so the model is still built.
            try {
                location = getAppResourcesService().getGlossariesDir().getAbsolutePath();
            } catch (IOException e) {
                LOG.error(e.getMessage());
            }
        }

        modelMap.put("location", location);
        // Unlike the other glossary dialogs shown here, this one also forwards the inherited
        // additionalServerData to the view.
        modelMap.put("additionalServerData", param.getAdditionalServerData());
        modelMap.put("simpleWuiOpenDialogData", param.getInitDialogData());

        return new ModelAndView(modelMap, "simpleWuiView");
    }

    /**
     * Clears the field only when the service being removed is the one held, so withdrawing an
     * older instance after a newer one was added keeps the newer one.
     */
    protected void removeAppResourcesService(AppResourcesService appResourcesService) {

        if (appResourcesService.equals(getAppResourcesService())) {
            setAppResourcesService(null);
        }
    }
}
