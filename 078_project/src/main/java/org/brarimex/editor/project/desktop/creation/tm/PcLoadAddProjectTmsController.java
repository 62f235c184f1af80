/*
 * Builds the model for a dialog that lists existing projects whose language pairs overlap the
 * request's, so that their TMs can be added. internalHandle validates the request in checkParams
 * and turns the locale codes into Locale objects. It then asks the ProjectMatcher for matching
 * MlProjects, each with the target locales it supports. For each project it collects the TM
 * descriptors of that project's BlProjects and packs them into plain maps and lists for the view.
 * When nothing matches, or the matches carry no TMs, an info dialog shows the source->target
 * directions instead and the model map stays empty.
 */
package org.brarimex.editor.project.desktop.creation.tm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.project.desktop.creation.LocaleWuiDataHandler;
import org.brarimex.editor.project.desktop.creation.ProjectMatcher;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;

public class PcLoadAddProjectTmsController extends AbstractWuiController {

    /**
     * Messages for ControllerServiceException on bad input; the ones containing %s are filled
     * through String.format with the offending code.
     */
    protected static final String     ALREADY_ADDED_TM_IDS_NULL        = "Parameter alreadyAddedTmIds is null.";
    protected static final String     INIT_DIALOG_DATA_NOT_SPECIFIED   = "initDialogData must be specified";
    /**
     * Joins a source and a target code into one direction, e.g. "en" and "de" give "en->de".
     */
    protected static final String     LANGUAGE_DIRECTION_FORMAT        = "%s->%s";
    /**
     * Localized texts looked up through Messages; both are used as String.format patterns that
     * receive the comma-joined directions.
     */
    protected static final String     NO_PROJECTS_FOUND_VIEWABLE       = Messages.getString("PcLoadAddProjectTmsController.0");                                          //$NON-NLS-1$
    protected static final String     NO_TMS_FOUND_VIEWABLE            = Messages.getString("PcLoadAddProjectTmsController.1");                                          //$NON-NLS-1$
    protected static final String     PRIMARY_TM_IDS_NULL              = "Parameter primaryTmIds is null.";
    protected static final String     PROJECT_SOURCE_LOCALE_INVALID    = "%s projectSourceLocale is invalid.";
    protected static final String     PROJECT_SOURCE_LOCALE_NULL       = "Parameter projectSourceLocale is null.";
    protected static final String     PROJECT_TARGET_LOCALES_INVALID   = "%s projectTargetLocale is invalid.";
    protected static final String     PROJECT_TARGET_LOCALES_NULL      = "Parameter projectTargetLocales is null.";

    private final LocaleWuiDataHandler _localeDataHandler;
    /**
     * Each controller instance creates and keeps its own matcher.
     */
    private final ProjectMatcher       _projectMatcher                 = new ProjectMatcher();

    public PcLoadAddProjectTmsController() {
        _localeDataHandler = new LocaleWuiDataHandler();
    }

    @Override
    public Class<?> getParameterClass() {
        return PcLoadAddProjectTmsParameter.class;
    }

    @Override
    public ModelAndView internalHandle(Object parameter) throws ControllerServiceException {
        PcLoadAddProjectTmsParameter param = (PcLoadAddProjectTmsParameter) parameter;

        // Validation runs first, so the Locale.makeLocale calls below only see codes that passed
        // Locale.checkLocale.
        checkParams(param);

        Map<String, Object> modelMap = new HashMap<String, Object>();

        Locale sourceLocale = Locale.makeLocale(param.getProjectSourceLocale());
        List<Locale> targetLocales = prepareLocaleList            (param.getProjectTargetLocales());

        Map<MlProject, List<Locale>> supportedMlProjects =
            getProjectMatcher().prepareMlProjectsWithSupportedLocales(sourceLocale, targetLocales);

        String infoMessage = null;

        // Built from the raw request codes, not from the Locale objects; for source "en" and
        // targets ["de","fr"] it is "en->de,en->fr".
        String localesDirections = provideLocalesDirections(param.getProjectSourceLocale(), param.getProjectTargetLocales());

        if (MapUtils.isEmpty(supportedMlProjects)) {
            infoMessage = String.format(NO_PROJECTS_FOUND_VIEWABLE, localesDirections);
        } else {
            List<Object> projectList = extractAndPackInternal(supportedMlProjects);

            // The list can be empty even when projects matched, because extractAndPackInternal
            // drops every project whose BlProjects yield no TM descriptor.
            if (projectList.isEmpty()) {
                infoMessage = String.format(NO_TMS_FOUND_VIEWABLE, localesDirections);
            } else {
                populateModelMap(modelMap, projectList, param);
            }
        }

        // Only the two empty cases set infoMessage; the dialog is shown and the view is still
        // returned, with an empty model map.
        if (infoMessage != null) {
            displayInfoMessage(infoMessage);
        }

        return new ModelAndView(modelMap, "simpleWuiView");
    }

    /**
     * Throws ControllerServiceException at the first failing check, in this order: dialog data,
     * source code null, source code invalid, target list null or empty, each target code, then the
     * two TM id lists. The id lists must be non-null but may be empty.
     */
    private void checkParams(PcLoadAddProjectTmsParameter param) {
        if (param.getInitDialogData() == null) {
            throw new ControllerServiceException(INIT_DIALOG_DATA_NOT_SPECIFIED);
        }

        String sourceLocaleCode = param.getProjectSourceLocale();

        if (sourceLocaleCode == null) {
            throw new ControllerServiceException(PROJECT_SOURCE_LOCALE_NULL);
        }

        if (!Locale.checkLocale(sourceLocaleCode)) {
            String message = String.format(PROJECT_SOURCE_LOCALE_INVALID, sourceLocaleCode);
            throw new ControllerServiceException(message);
        }

        // An empty list also fails here, with the same "is null" message, since
        // CollectionUtils.isEmpty is true for both null and empty.
        if (CollectionUtils.isEmpty(param.getProjectTargetLocales())) {
            throw new ControllerServiceException(PROJECT_TARGET_LOCALES_NULL);
        }

        for (String targetLocaleCode : param.getProjectTargetLocales()) {
            if (!Locale.checkLocale(targetLocaleCode)) {
                String message = String.format(PROJECT_TARGET_LOCALES_INVALID, targetLocaleCode);
                throw new ControllerServiceException(message);
            }
        }

        if (param.getAlreadyAddedTmIds() == null) {
            throw new ControllerServiceException(ALREADY_ADDED_TM_IDS_NULL);
        }

        if (param.getPrimaryTmIds() == null) {
            throw new ControllerServiceException(PRIMARY_TM_IDS_NULL);
        }
    }

    private void displayInfoMessage(String message) {
        displaySimpleMessage(WuiMessageDialogParam.DialogType.INFO, WuiMessageDialogParam.INFO_TITLE_VIEWABLE, message);
    }

    /**
     * For each matched MlProject, looks up a BlProject per supported locale and skips locales that
     * have none. It then gathers the TM descriptors of those BlProjects and adds a project data
     * map only when at least one descriptor was found. The result follows the iteration order of
     * the matcher's map.
     */
    private List<Object> extractAndPackInternal(Map<MlProject, List<Locale>> supportedMlProjects) {
        List<Object> projectList = new ArrayList<Object>();
        for (Map.Entry<MlProject, List<Locale>> supportedMlProject : supportedMlProjects.entrySet()) {
            MlProject mlProject = supportedMlProject.getKey();
            List<Locale> supportedLocales = supportedMlProject.getValue();

            // The capacity is the number of supported locales, an upper bound since missing
            // BlProjects are skipped.
            List<BlProject> blProjects = new ArrayList<BlProject>(supportedLocales.size());
            for (Locale locale : supportedLocales) {
                BlProject blProject = mlProject.getBlProject(locale);
                if (blProject != null) {
                    blProjects.add(blProject);
                }
            }

            List<TmConnectionDescriptor> descriptors = packTmList(blProjects);
            if (!descriptors.isEmpty()) {
                projectList.add(provideProjectData(mlProject, supportedLocales, descriptors));
            }
        }

        return projectList;
    }

    private LocaleWuiDataHandler getLocaleDataHandler() {
        return _localeDataHandler;
    }

    private ProjectMatcher getProjectMatcher() {
        return _projectMatcher;
    }

    /**
     * Reduces descriptors to their symbolic names in the same order; repeated descriptors give
     * repeated names.
     */
    private List<Object> packTmInfos(List<TmConnectionDescriptor> descriptors) {
        List<Object> tmInfosList = new ArrayList<Object>();
        for (TmConnectionDescriptor descriptor : descriptors) {
            tmInfosList.add(descriptor.getSymbolicName());
        }

        return tmInfosList;
    }

    /**
     * Concatenates the descriptors of each BlProject's TmProjectConfigurationItem in BlProject
     * order, without removing duplicates; a descriptor listed by two BlProjects appears twice.
     */
    private List<TmConnectionDescriptor> packTmList(List<BlProject> blProjects) {
        List<TmConnectionDescriptor> tmList = new ArrayList<TmConnectionDescriptor>();
        for (BlProject blProject : blProjects) {
            TmProjectConfigurationItem item = blProject.getProjectConfigurationItem(TmProjectConfigurationItem.class);
            for (TmConnectionDescriptor descriptor : item.getTmConnectionDescriptors()) {
                tmList.add(descriptor);
            }
        }

        return tmList;
    }

    /**
     * The locale codes, TM id lists and dialog data are passed through unchanged from the request,
     * next to the packed project list.
     */
    private void populateModelMap(Map<String, Object> modelMap, List<Object> projectList, PcLoadAddProjectTmsParameter param) {
        modelMap.put("projectList", projectList);

        modelMap.put("projectSourceLocale",  param.getProjectSourceLocale());
        modelMap.put("projectTargetLocales", param.getProjectTargetLocales());

        modelMap.put("alreadyAddedTmIds", param.getAlreadyAddedTmIds());
        modelMap.put("primaryTmIds"     , param.getPrimaryTmIds     ());

        modelMap.put("simpleWuiOpenDialogData", param.getInitDialogData());
    }

    /**
     * Converts codes to Locale objects, keeping their order; it relies on checkParams having
     * validated each code.
     */
    private List<Locale> prepareLocaleList(List<String> localeCodes) {
        List<Locale> localeList = new ArrayList<Locale>(localeCodes.size());

        localeCodes.forEach(localeCode -> localeList.add(Locale.makeLocale(localeCode)));

        return localeList;
    }

    /**
     * Builds one "source->target" entry per target code and joins them with commas and no spaces;
     * a single target gives a single entry with no comma.
     */
    private String provideLocalesDirections(String projectSourceLocaleCode, List<String> projectTargetLocaleCodes) {
        List<String> languageDirections = new ArrayList<String>();
        projectTargetLocaleCodes.forEach(localeCode ->
            languageDirections.add(String.format(LANGUAGE_DIRECTION_FORMAT, projectSourceLocaleCode, localeCode))
        );

        return String.join(",", languageDirections);
    }

    /**
     * Packs one project for the view. The map holds its id and name, its own source locale, the
     * matched target locales as formatted by LocaleWuiDataHandler, and the symbolic names of its
     * TMs.
     */
    private Map<String, Object> provideProjectData(MlProject mlProject, List<Locale> supportedLocales, List<TmConnectionDescriptor> descriptors) {
        Map<String, Object> projectData = new HashMap<String, Object>();

        String mlProjectId = mlProject.getProjectId();
        String projectName = mlProject.  getProjectName();

        // The project's own source locale is used here, not the source locale from the request.
        Locale projectSourceLocale = mlProject.getSourceLocale();

        List<Object> tmList = packTmInfos(descriptors);

        projectData.put("mlProjectId", mlProjectId);
        projectData.put("projectName", projectName);

        projectData.put("sourceLocale",  getLocaleDataHandler().prepareSingleLocale (projectSourceLocale));
        projectData.put("targetLocales", getLocaleDataHandler().prepareLocaleList   (supportedLocales));

        projectData.put("tmList", tmList);

        return projectData;
    }
}
