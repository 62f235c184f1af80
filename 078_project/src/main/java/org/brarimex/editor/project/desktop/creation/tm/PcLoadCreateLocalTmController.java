/*
 * Builds the model for a dialog that loads or creates a local translation memory while a project
 * is being created, and returns it as a ModelAndView for the simpleWuiView view. internalHandle
 * validates the parameter and turns the target locale codes into Locale objects. It then packs the
 * source locale as read-only, the target locales with the first as default, and per-locale TM
 * priority flags derived from the primary TM ids. The TM location comes from the current project
 * paths configuration, with the application memories directory as fallback.
 */
package org.brarimex.editor.project.desktop.creation.tm;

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
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcLoadCreateLocalTmController extends AbstractWuiController {
    private static final Logger LOG = LoggerFactory.getLogger(PcLoadCreateLocalTmController.class);

    protected static final String ALREADY_ADDED_TM_IDS_NULL = "Parameter alreadyAddedTmIds is null.";

    protected static final String INIT_DIALOG_DATA_NOT_SPECIFIED = "initDialogData must be specified";

    protected static final String INVALID_SOME_TARGET_LOCALES = "some projectTargetLocales are invalid.";

    protected static final String PRIMARY_TM_IDS = "Parameter primaryTmIds is null.";

    protected static final String PROJECT_SOURCE_LOCALE_NULL = "Parameter projectSourceLocale is null or invalid.";

    protected static final String PROJECT_TARGET_LOCALES_NULL = "Parameter projectTargetLocales is empty or null.";

    /**
     * Used only when the project paths configuration has no TM directory; set and cleared through
     * addAppResourcesService and removeAppResourcesService.
     */
    private AppResourcesService _appResourcesService;

    private final LocaleWuiDataHandler _localeDataHandler = new LocaleWuiDataHandler();

    /**
     * Resolves primary TM ids to connection descriptors while the priority flags are built; set
     * and cleared by the add and remove methods.
     */
    private PcRegistryService _pcRegistryService;

    @Override
    public Class<?> getParameterClass() {
        return PcLoadCreateLocalTmParameter.class;
    }

    /**
     * Checks run in a fixed order and the first failure throws, so a request with both a null
     * source locale and no target locales reports only the source locale. Passing guarantees at
     * least one valid target code and non-null TM id lists, which may still be empty.
     */
    private void checkParameter(PcLoadCreateLocalTmParameter param) throws ControllerServiceException {
        if (param.getInitDialogData() == null) {
            throw new ControllerServiceException(INIT_DIALOG_DATA_NOT_SPECIFIED);
        }
        if (param.getProjectSourceLocale() == null || !Locale.checkLocale(param.getProjectSourceLocale())) {
            throw new ControllerServiceException(PROJECT_SOURCE_LOCALE_NULL);
        }
        if (CollectionUtils.isEmpty(param.getProjectTargetLocales())) {
            throw new ControllerServiceException(PROJECT_TARGET_LOCALES_NULL);
        }
        // Every entry is checked, so a single null or invalid code anywhere in the list rejects
        // the whole request.
        for (String targetLocale : param.getProjectTargetLocales()) {
            if (targetLocale == null || !Locale.checkLocale(targetLocale)) {
                throw new ControllerServiceException(INVALID_SOME_TARGET_LOCALES);
            }
        }
        if (param.getAlreadyAddedTmIds() == null) {
            throw new ControllerServiceException(ALREADY_ADDED_TM_IDS_NULL);
        }
        if (param.getPrimaryTmIds() == null) {
            throw new ControllerServiceException(PRIMARY_TM_IDS);
        }
    }

    /**
     * Synchronized like the setter so the handler sees the reference most recently set or cleared
     * by the add and remove methods.
     */
    private synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    private LocaleWuiDataHandler getLocaleDataHandler() {
        return _localeDataHandler;
    }

    private synchronized PcRegistryService getPcRegistryService() {
        return _pcRegistryService;
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        return currentApplicationItemHolder
                .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
    }

    /**
     * Builds one map per target locale holding its code under blProjectTargetLocale plus the
     * readOnly and isPrimary flags. Defaults are written first and the primary TM pass then
     * overwrites them, so the two calls must stay in this order. Example: targets de-DE and fr-FR
     * with one primary TM matching fr-FR give de-DE readOnly false, isPrimary true and fr-FR
     * readOnly true, isPrimary false.
     */
    private List<Object> packBlProjectsTmPriorities(List<Locale> targetLocalesList, List<String> primaryTmIds) {
        Map<Locale, Map<String, Boolean>> blProjectsTmPriorities = new HashMap<Locale, Map<String, Boolean>>();
        prepareAllBlProjectsTmPriorities(blProjectsTmPriorities, targetLocalesList);
        populateBlProjectsTmPrioritiesForExistingPrimaryTms(blProjectsTmPriorities, targetLocalesList, primaryTmIds);
        List<Object> blProjectsTmPrioritiesMap = new ArrayList<Object>();
        // Entries come from a HashMap, so the list order need not follow the order of the target
        // locales.
        for (java.util.Map.Entry<Locale, Map<String, Boolean>> blTmPriority : blProjectsTmPriorities.entrySet()) {
            Map<String, Object> blProjectTmProrityStatus = new HashMap<String, Object>();
            blProjectTmProrityStatus.put("blProjectTargetLocale", blTmPriority.getKey().getCode());
            blProjectTmProrityStatus.putAll(blTmPriority.getValue());
            blProjectsTmPrioritiesMap.add(blProjectTmProrityStatus);
        }
        return blProjectsTmPrioritiesMap;
    }

    private Map<String, Object> packSourceLocale(String sourceLocaleCode) {
        Map<String, Object> map = new HashMap<String, Object>();
        Locale sourceLocale = Locale.makeLocale(sourceLocaleCode);
        map.put("readOnly", Boolean.TRUE);
        map.put("value", getLocaleDataHandler().prepareSingleLocale(sourceLocale));

        return map;
    }

    private Map<String, Object> packTargetLocales(List<Locale> targetLocales) {
        // The first target locale becomes the default value; checkParameter rejects an empty list,
        // so get(0) always has an element.
        Locale defaultLocale = targetLocales.get(0);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("readOnly", Boolean.FALSE);
        map.put("defaultValue", defaultLocale.getCode());
        map.put("value", getLocaleDataHandler().prepareLocaleList(targetLocales));
        return map;
    }

    /**
     * For each primary TM id, gets its descriptor from the registry and finds the project target
     * locale matching the descriptor's target locale. That locale's entry is then stored as
     * read-only and not primary. Several primary TMs for one locale write the same entry again,
     * and an empty id list leaves every default in place.
     */
    private void populateBlProjectsTmPrioritiesForExistingPrimaryTms(Map<Locale, Map<String, Boolean>> blProjectsTmPriorities, List<Locale> targetLocalesList, List<String> primaryTmIds) {
        ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();
        for (String primaryTmId : primaryTmIds) {
            TmConnectionDescriptor tmDesc = getPcRegistryService().getTmDescriptor(primaryTmId);
            Locale targetLocale = projectLocalesChecker.findMatchingLocaleInSupportedLocales(targetLocalesList, tmDesc.getTargetLocale());

            Map<String, Boolean> blTmData = new HashMap<String, Boolean>();
            blTmData.put("readOnly", Boolean.TRUE);
            blTmData.put("isPrimary", Boolean.FALSE);

            blProjectsTmPriorities.put(targetLocale, blTmData);
        }
    }

    /**
     * Gives every target locale an editable entry marked primary, which the primary TM pass may
     * later replace.
     */
    private void prepareAllBlProjectsTmPriorities(Map<Locale, Map<String, Boolean>> blProjectsTmPriorities, List<Locale> targetLocalesList) {
        for (Locale targetLocale : targetLocalesList) {
            Map<String, Boolean> blTmData = new HashMap<String, Boolean>();
            blTmData.put("readOnly", Boolean.FALSE);
            blTmData.put("isPrimary", Boolean.TRUE);

            blProjectsTmPriorities.put(targetLocale, blTmData);
        }
    }

    private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    private synchronized void setPcRegistryService(PcRegistryService pcRegistryService) {
        _pcRegistryService = pcRegistryService;
    }

    protected void activate(Map<String, Object> map) {
        validateCommandId("pcLoadCreateLocalTm", map);
        saveCommandId(map);
    }

    protected void addAppResourcesService(AppResourcesService service) {
        setAppResourcesService(service);
    }

    protected void addPcRegistryService(PcRegistryService service) {
        setPcRegistryService(service);
    }

    /**
     * Validation runs first, so the pack methods can rely on non-null lists and valid locale
     * codes. The raw codes go into the model next to their packed forms. alreadyAddedTmIds,
     * additionalServerData and the init dialog data pass through unchanged.
     */
    @Override
    protected ModelAndView internalHandle(Object parameter) throws ControllerServiceException {
        PcLoadCreateLocalTmParameter param = (PcLoadCreateLocalTmParameter) parameter;

        checkParameter(param);
        final String sourceLocale = param.getProjectSourceLocale();
        final List<Locale> targetLocalesList = new ArrayList<Locale>();
        // Conversion keeps the order of the codes, so the first code sent becomes index 0 and thus
        // the default target locale.
        param.getProjectTargetLocales().forEach(targetLocaleCode -> targetLocalesList.add(Locale.makeLocale(targetLocaleCode)));

        Map<String, Object> modelMap = new HashMap<String, Object>();
        modelMap.put("sourceLocale", packSourceLocale(sourceLocale));
        modelMap.put("targetLocales", packTargetLocales(targetLocalesList));
        modelMap.put("alreadyAddedTmIds", param.getAlreadyAddedTmIds());
        modelMap.put("tmPrioritiesMlProject", packBlProjectsTmPriorities(targetLocalesList, param.getPrimaryTmIds()));
        modelMap.put("projectSourceLocale", param.getProjectSourceLocale());
        modelMap.put("projectTargetLocales", param.getProjectTargetLocales());

        // A null or empty configured TM directory falls back to the absolute path of the memories
        // directory. If getMemoriesDir throws IOException, only the message is logged and location
        // keeps the configured value.
        String location = getProjectPathsConfigurationItem().getTmDirPath();
        if (StringUtils.isEmpty(location)) {
            try {
                location = getAppResourcesService().getMemoriesDir().getAbsolutePath();
            }
            catch (IOException e) {
                LOG.error(e.getMessage());
            }
        }

        modelMap.put("location", location);
        modelMap.put("additionalServerData", param.getAdditionalServerData());
        modelMap.put("simpleWuiOpenDialogData", param.getInitDialogData());

        return new ModelAndView(modelMap, "simpleWuiView");
    }

    /**
     * Clears the reference only when the departing service equals the one held, so removing
     * another instance leaves the current one in place.
     */
    protected void removeAppResourcesService(AppResourcesService service) {
        if (service.equals(getAppResourcesService())) {
            setAppResourcesService(null);
        }
    }

    protected void removePcRegistryService(PcRegistryService service) {
        if (service.equals(getPcRegistryService())) {
            setPcRegistryService(null);
        }
    }
}
