/*
 * Builds the data for the dialog that adds or edits a local translation memory in a multilingual
 * project, and sends that data to the dialog element. internalHandle checks the parameters and
 * resolves the MlProject. It then picks the target locales: the one given, or all of the
 * project's. createModelList builds a model of locale lists with suggested priorities, the
 * existing TM's properties when editing, and a default TM folder. That model is wrapped with the
 * caller's additional server data and sent through openLoadTmDialog, so the returned ModelAndView
 * carries only an empty map.
 */
package org.brarimex.editor.tm.mvc;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmPriorityProvider;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LoadLocalTmDialogDataController init open load local tm dialog.<br>
 * Command expect two params: <br>
 * {@link LoadTmDialogDataParameters#getMlProjectId()}, <br>
 * {@link LoadTmDialogDataParameters#getTargetLocale()}
 * 
 */
public class LoadLocalTmDialogDataController extends AbstractLoadTmDialogDataContreller {

    /**
     * Locale used to render each target locale's display name, so the dialog lists languages in US
     * English whatever the project's source locale is.
     */
    private static final Locale DEFAULT_LOCALE = Locale.US;

    /**
     * Key under which each target locale entry stores its display name.
     */
    private static final String DISPLAY = "display";//$NON-NLS$

    private static final Logger LOG = LoggerFactory
            .getLogger(LoadLocalTmDialogDataController.class);

    /**
     * Supplies the memories folder used when no TM folder is configured; it is null until
     * addAppResourcesService runs and after a matching removeAppResourcesService.
     */
    private AppResourcesService _appResourcesService;

    @Override
    public Class<?> getParameterClass() {
        return LoadTmDialogDataParameters.class;
    }

    @Override
    protected boolean isEligible(final TmConnectionDescriptor connectionDescriptor) {
        return false;
    }

    /**
     * openLoadTmDialog runs only after the whole model is built, so any ControllerServiceException
     * thrown while building it ends the request before the dialog opens.
     */
    @SuppressWarnings("unchecked")
    protected ModelAndView internalHandle(final Object parameter) {
        final LoadTmDialogDataParameters param = (LoadTmDialogDataParameters) parameter;
        checkParams(param);
        final String mlProjectId = param.getMlProjectId();
        final ProjectManagerService projectManagerService = ContextHolder.getContext()
                .getProjectManager();
        final MlProject mlProject = provideMlProject(mlProjectId,
                projectManagerService);
        final String targetLocaleCode = param.getTargetLocale();

        final Locale sourceLocale = mlProject.getSourceLocale();
        final List<Locale> targetLocales = prepareTargetLocales(mlProject,
                targetLocaleCode);

        final Map<String, Object> modelMap = createModelList(param, mlProject,
                sourceLocale, targetLocaleCode, targetLocales);

        final Map<String, Object> dialogMap = new HashMap<String, Object>();
        dialogMap.put("data", modelMap);
        dialogMap.put("additionalServerData",
                param.getAdditionalServerData());
        openLoadTmDialog(param.getInitDialogData(), dialogMap);

        final Map<String, Object> returnMap = new HashMap<String, Object>();
        return new ModelAndView(returnMap, "simpleWuiView");//$NON-NLS$
    }

    @Override
    protected boolean isImportExport() {
        return false;
    }

    /**
     * Turns each target locale, in list order, into a map of display name, locale string and
     * suggested priority. Example: targets de and fr with the primary map {de=true, fr=false} give
     * de the priority secondary and fr the priority primary.
     */
    @SuppressWarnings("rawtypes")
    private List<Object> createLocalePriorityList(
            final Collection<Locale> targetLocales,
            final Map<Locale, Boolean> havePrimaryTmForTargetLanguageMap) {

        final List<Object> result = new ArrayList<Object>();
        // create map with parameters for send to client side
        for (Locale locale : targetLocales) {
            final Map<String, Object> languageMap = new HashMap<String, Object>();
            languageMap.put(DISPLAY, locale.getDisplayName(DEFAULT_LOCALE));
            languageMap.put("value", locale.toString());//$NON-NLS$
            final String priority = providePriority(locale,
                    havePrimaryTmForTargetLanguageMap);
            languageMap.put("priority", priority);//$NON-NLS$
            result.add(languageMap);
        }
        return result;
    }

    /**
     * Keys always present are sourceLocale, targetLocale, readOnly, location and initDialogData.
     * tmPath, tmName, selected and priority are added only when modifying, with the TM id looked
     * up in the BlProject of the given target locale code.
     */
    private Map<String, Object> createModelList(
            final LoadTmDialogDataParameters param, final MlProject mlProject,
            final Locale sourceLocale, final String targetLocaleCode,
            final List<Locale> targetLocales) {

        final Map<String, Object> modelMap = new HashMap<String, Object>();
        final List<Object> sourceLocaleData = LocaleUtils
                .createLocaleList(new Locale[] { sourceLocale });
        final Map<Locale, Boolean> localeHavePrimaryTmMap = provideHavePrimaryTmForTargetLanguage(
                mlProject);
        final List<Object> targetLocaleData = createLocalePriorityList(
                targetLocales, localeHavePrimaryTmMap);

        modelMap.put("sourceLocale",//$NON-NLS$
                createProperty(sourceLocaleData, true));

        // With no target locale code, the first project target locale becomes the default
        // selection; an empty target locale list would make get(0) throw
        // IndexOutOfBoundsException.
        String defaultLocaleCode = targetLocaleCode;
        if (defaultLocaleCode == null) {
            defaultLocaleCode = targetLocales.get(0).getCode();
        }
        final boolean modify = param.isModify();
        // The modify flag is passed as the second argument, so the target locale property is
        // flagged true when editing and false when adding.
        modelMap.put("targetLocale",//$NON-NLS$
                createProperty(targetLocaleData, modify, defaultLocaleCode));

        boolean readOnly = false;
        if (modify) {
            final String tmId = param.getTmId();
            final TmProjectConfigurationItem tmConfigurationItem = provideTmConfigurationItem(
                    mlProject, targetLocaleCode);

            final TmConnectionDescriptor tmConnectionDescriptor = tmConfigurationItem
                    .getTmConnectionDescriptorById(tmId);

            // Editing needs the id to exist in that locale's TM configuration; otherwise the
            // request fails with a ControllerServiceException whose second argument is false.
            if (tmConnectionDescriptor == null) {
                throw new ControllerServiceException("There isn't tm with "//$NON-NLS$
                        + "specified id in current project ", false); //$NON-NLS$
            }
            final String location = tmConnectionDescriptor
                    .getDescriptiveLocation();

            String loc = null;
            boolean locationReadonlyInd = false;
            // A local descriptor shows only the parent folder of its location, flagged true; for
            // example, a location of /data/tm/main.tm yields /data/tm. Other descriptor types show
            // their location unchanged, flagged false.
            if (tmConnectionDescriptor instanceof LocalTmConnectionDescriptor) {
                locationReadonlyInd = true;
                loc = new File(location).getParent();
            } else {
                loc = location;
            }
            modelMap.put("tmPath",//$NON-NLS$
                    createProperty(loc, locationReadonlyInd));
            modelMap.put("tmName",//$NON-NLS$
                    createProperty(tmConnectionDescriptor.getSymbolicName(),
                            false));
            modelMap.put("selected",//$NON-NLS$
                    createProperty(tmConnectionDescriptor.isSelected(), false));

            // TmPriorityProvider turns the primary flag into the string form that the priority
            // property carries.
            final boolean primary = tmConnectionDescriptor.isPrimary();
            modelMap.put("priority",//$NON-NLS$
                    createProperty(TmPriorityProvider.convertToStringValue(primary),
                            false));

            readOnly = tmConnectionDescriptor.isReadOnly();
        }

        modelMap.put("readOnly",//$NON-NLS$
                createProperty(readOnly, false));

        // The configured TM folder wins; when it is null or empty, the application's memories
        // folder is used instead. If reading that folder throws IOException, only the message is
        // logged and location is stored as it was, empty or null.
        String location = getProjectPathsConfigurationItem()
                .getTmDirPath();
        if (StringUtils.isEmpty(location)) {
            try {
                location = getAppResourcesService().getMemoriesDir()
                        .getAbsolutePath();
            } catch (IOException e) {
                LOG.error(e.getMessage());
            }
        }
        modelMap.put("location", location);

        final InitDialogData initDialogData = param.getInitDialogData();
        modelMap.put("initDialogData", initDialogData);//$NON-NLS$
        return modelMap;
    }

    /**
     * Synchronized with the setter, so a service bound or unbound on another thread is visible to
     * request handling.
     */
    private synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * Reads the ProjectPathsConfigurationItem from the project manager's current application
     * configuration holder; createModelList takes the configured TM folder from it.
     */
    private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
        final UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        return currentApplicationItemHolder
                .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
    }

    /**
     * Fetches the dialog element, opens it with the caller's init data, fills it with the response
     * map and then records its state; the model reaches the client this way rather than through
     * the returned view.
     */
    private void openLoadTmDialog(final InitDialogData initDialogData,
            final Map<String, Object> response) {

        final WuiDialog dialog = getWuiElementHolder()
                .getElement(WuiDialog.class);
        openDialog(dialog, initDialogData);
        updateDialog(dialog, response, initDialogData);
        createState(dialog);
    }

    /**
     * Returns the project's own target locale list when the code is null or empty, otherwise a
     * one-element list built from the code.
     */
    private List<Locale> prepareTargetLocales(final MlProject mlProject,
            final String targetLocaleCode) {
        List<Locale> targetLocales = new ArrayList<Locale>();
        if (StringUtils.isEmpty(targetLocaleCode)) {
            targetLocales = mlProject.getTargetLocales();
        } else {
            targetLocales.add(Locale.makeLocale(targetLocaleCode));
        }
        return targetLocales;
    }

    /**
     * Maps each BlProject's target language to whether any of its TM descriptors is primary. A
     * BlProject without a TM configuration item aborts the whole request, and when two BlProjects
     * share a target language, the later one's value stays in the map.
     */
    private Map<Locale, Boolean> provideHavePrimaryTmForTargetLanguage(
            final MlProject mlProject) {

        final Map<Locale, Boolean> localeHavePrimaryTm = new HashMap<Locale, Boolean>();
        // for every BlProject check primary TM
        for (BlProject blProject : mlProject.getBlProjects()) {
            checkBlProject(blProject);
            final TmProjectConfigurationItem tmConfigurationItem = blProject
                    .getProjectConfigurationItem(
                            TmProjectConfigurationItem.class);
            if (tmConfigurationItem == null) {
                throw new ControllerServiceException(
                        "TmConfiguration item is null"); //$NON-NLS$
            }
            final Collection<TmConnectionDescriptor> tmConnectionDescriptors = tmConfigurationItem
                    .getTmConnectionDescriptors();
            Boolean havePrimaryTm = Boolean.FALSE;
            for (TmConnectionDescriptor tmConnectionDescriptor : tmConnectionDescriptors) {
                if (tmConnectionDescriptor.isPrimary()) {
                    havePrimaryTm = Boolean.TRUE;
                }
            }
            localeHavePrimaryTm.put(blProject.getTargetLanguage(),
                    havePrimaryTm);
        }
        return localeHavePrimaryTm;
    }

    /**
     * Suggests primary only for a locale that is in the map and has no primary TM yet; a locale
     * missing from the map, or one that already has a primary TM, gets secondary.
     */
    private String providePriority(final Locale locale,
            final Map<Locale, Boolean> localeHavePrimaryTmMap) {

        String priority = "secondary";//$NON-NLS$
        if (localeHavePrimaryTmMap.containsKey(locale)) {
            final Boolean havePrimaryTm = localeHavePrimaryTmMap.get(locale);
            if (!havePrimaryTm) {
                priority = "primary";//$NON-NLS$
            }
        }
        return priority;
    }

    /**
     * Finds the BlProject for the target locale code and its TM configuration item, failing with
     * ControllerServiceException when checkBlProject rejects the project or the item is missing.
     */
    private TmProjectConfigurationItem provideTmConfigurationItem(
            final MlProject mlProject, final String targetLocaleCode) {
        final BlProject currentBlProject = mlProject
                .getBlProject(Locale.makeLocale(targetLocaleCode));
        checkBlProject(currentBlProject);
        final TmProjectConfigurationItem tmConfigurationItem = currentBlProject
                .getProjectConfigurationItem(TmProjectConfigurationItem.class);
        if (tmConfigurationItem == null) {
            throw new ControllerServiceException(
                    "TmConfiguration item is null"); //$NON-NLS$
        }
        return tmConfigurationItem;
    }

    private synchronized void setAppResourcesService(
            final AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    /**
     * Validates the properties against the fixed command id loadLocalTmDialogData before saving
     * the command id from them.
     */
    protected void activate(final Map<String, Object> properties) {
        validateCommandId("loadLocalTmDialogData", properties);//$NON-NLS$
        saveCommandId(properties);
    }

    protected void addAppResourcesService(final AppResourcesService service) {
        setAppResourcesService(service);
    }

    /**
     * Clears the field only when the departing service equals the one currently bound, so removing
     * some other instance leaves the current one in place.
     */
    protected void removeAppResourcesService(
            final AppResourcesService service) {
        if (getAppResourcesService().equals(service)) {
            setAppResourcesService(null);
        }
    }
}
