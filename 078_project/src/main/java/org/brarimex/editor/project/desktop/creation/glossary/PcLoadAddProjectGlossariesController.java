/*
 * Builds the model for a dialog that lets the user pick glossaries from existing projects to add
 * to a project being created. internalHandle validates the request and turns the source and target
 * codes into Locale objects. It then asks ProjectMatcher for projects that support those locale
 * pairs and gathers the glossary connection descriptors of each project's BlProjects. Projects
 * without glossaries are dropped. If nothing remains, an info dialog is shown and the model stays
 * empty; otherwise the model holds one map per project plus the request values echoed back for the
 * simpleWuiView view.
 */
package org.brarimex.editor.project.desktop.creation.glossary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.project.desktop.creation.LocaleWuiDataHandler;
import org.brarimex.editor.project.desktop.creation.ProjectMatcher;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;

public class PcLoadAddProjectGlossariesController extends AbstractWuiController {

    protected static final String ALREADY_ADDED_GLOSSARY_IDS_NULL = "Parameter alreadyAddedGlossaryIds is null.";
    protected static final String INIT_DIALOG_DATA_NOT_SPECIFIED = "initDialogData must be specified";
    /**
     * Joins a source and a target code with an arrow; with source "en" and targets "de" and "fr",
     * provideLocalesDirections yields "en->de,en->fr".
     */
    protected static final String LANGUAGE_DIRECTION_FORMAT = "%s->%s";
    /**
     * Looked up from Messages by key and used as a format string that receives the locale
     * directions text; NO_PROJECTS_FOUND_VIEWABLE below is used the same way.
     */
    protected static final String NO_GLOSSARIES_FOUND_VIEWABLE = Messages
            .getString("PcLoadAddProjectGlossariesController.1");
    protected static final String NO_PROJECTS_FOUND_VIEWABLE = Messages
            .getString("PcLoadAddProjectGlossariesController.0");
    protected static final String PROJECT_SOURCE_LOCALE_INVALID = "%s projectSourceLocale is invalid.";
    protected static final String PROJECT_SOURCE_LOCALE_NULL = "Parameter projectSourceLocale is null.";
    protected static final String PROJECT_TARGET_LOCALES_INVALID = "%s projectTargetLocale is invalid.";
    protected static final String PROJECT_TARGET_LOCALES_NULL = "Parameter projectTargetLocales is null.";

    /**
     * Created once per controller and used only to turn Locale objects into the data placed in
     * each project map.
     */
    private final LocaleWuiDataHandler _localeDataHandler;
    private final ProjectMatcher _projectMatcher = new ProjectMatcher();

    public PcLoadAddProjectGlossariesController() {
        _localeDataHandler = new LocaleWuiDataHandler();
    }

    @Override
    public Class<?> getParameterClass() {
        return PcLoadAddProjectGlossariesParameter.class;
    }

    @Override
    public ModelAndView internalHandle(Object parameter) throws ControllerServiceException {

        PcLoadAddProjectGlossariesParameter param = (PcLoadAddProjectGlossariesParameter) parameter;

        // Runs before any Locale.makeLocale call, so a null or invalid code stops the request with
        // a specific ControllerServiceException before locale parsing.
        checkParams(param);

        Map<String, Object> modelMap = new HashMap<>();

        Locale sourceLocale = Locale.makeLocale(param.getProjectSourceLocale());
        List<Locale> targetLocales = prepareLocaleList(param.getProjectTargetLocales());

        // try to find projects with specified pairs of locales
        Map<MlProject, List<Locale>> supportedMlProjects = getProjectMatcher()
                .prepareMlProjectsWithSupportedLocales(sourceLocale, targetLocales);

        String infoMessage = null;
        // Built from the raw request strings, not the parsed Locale objects, and computed before
        // the branch because both info messages embed it.
        String localesDirections =
                provideLocalesDirections(param.getProjectSourceLocale(), param.getProjectTargetLocales());

        // MapUtils.isEmpty treats a null result from the matcher the same as an empty map.
        if (MapUtils.isEmpty(supportedMlProjects)) {
            // no projects found
            infoMessage = String.format(NO_PROJECTS_FOUND_VIEWABLE, localesDirections);
        } else {
            // get projects data and glossary list
            List<Object> projectList = extractAndPackInternal(supportedMlProjects);

            // Matching projects can still give an empty list, because extractAndPackInternal drops
            // every project whose BlProjects have no glossary connections.
            if (projectList.isEmpty()) {
                infoMessage = String.format(NO_GLOSSARIES_FOUND_VIEWABLE, localesDirections);
            } else {
                // regular dialog display, pass packed list of projects with glossaries list
                populateModelMap(modelMap, projectList, param);
            }
        }

        // On either info path modelMap is still empty, so the view gets no project data and the
        // user sees only the message.
        if (infoMessage != null) {
            displayInfoMessage(infoMessage);
        }

        return new ModelAndView(modelMap, "simpleWuiView");
    }

    /**
     * Checks run in a fixed order and the first failure throws: dialog data, source code null then
     * validity, target list, each target code, then the glossary id list.
     * PROJECT_TARGET_LOCALES_NULL is raised for both a null and an empty target list, while an
     * empty alreadyAddedGlossaryIds list passes and only null is rejected.
     */
    private void checkParams(PcLoadAddProjectGlossariesParameter param) {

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

        if (CollectionUtils.isEmpty(param.getProjectTargetLocales())) {
            throw new ControllerServiceException(PROJECT_TARGET_LOCALES_NULL);
        }

        for (String targetLocaleCode : param.getProjectTargetLocales()) {

            if (!Locale.checkLocale(targetLocaleCode)) {
                String message = String.format(PROJECT_TARGET_LOCALES_INVALID, targetLocaleCode);
                throw new ControllerServiceException(message);
            }
        }

        if (param.getAlreadyAddedGlossaryIds() == null) {
            throw new ControllerServiceException(ALREADY_ADDED_GLOSSARY_IDS_NULL);
        }
    }

    private void displayInfoMessage(String message) {
        displaySimpleMessage(WuiMessageDialogParam.DialogType.INFO, WuiMessageDialogParam.INFO_TITLE_VIEWABLE,
                message);
    }

    /**
     * Returns one project-data map per MlProject that has at least one glossary, in the iteration
     * order of the matcher's map. For each project it asks for the BlProject of every supported
     * locale, skips locales that give null, and gathers their descriptors. The targetLocales
     * passed to the view still list all supported locales, including any whose BlProject was
     * missing.
     */
    private List<Object> extractAndPackInternal(Map<MlProject, List<Locale>> supportedMlProjects) {

        List<Object> projectList = new ArrayList<>();

        for (Map.Entry<MlProject, List<Locale>> supportedMlProject : supportedMlProjects.entrySet()) {
            MlProject mlProject = supportedMlProject.getKey();

            List<Locale> supportedLocales = supportedMlProject.getValue();

            List<BlProject> blProjects = new ArrayList<>(supportedLocales.size());

            for (Locale locale : supportedLocales) {
                BlProject blProject = mlProject.getBlProject(locale);
                if (blProject != null) {
                    // BlProject is available
                    blProjects.add(blProject);
                }
            }

            List<GlossaryConnectionDescriptor> descriptors = packGlossaryList(blProjects);
            if (!descriptors.isEmpty()) {
                // add project to list if there are any glossaries linked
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
     * Reduces each descriptor to its symbolic name, so the view receives plain strings in
     * descriptor order rather than descriptor objects.
     */
    private List<Object> packGlossaryInfos(List<GlossaryConnectionDescriptor> descriptors) {

        List<Object> glossaryInfosList = new ArrayList<>();

        for (GlossaryConnectionDescriptor descriptor : descriptors) {
            glossaryInfosList.add(descriptor.getSymbolicName());
        }

        return glossaryInfosList;
    }

    /**
     * Appends the descriptors from each BlProject's glossary configuration item in order, with no
     * de-duplication; an empty input list gives an empty result.
     */
    private List<GlossaryConnectionDescriptor> packGlossaryList(List<BlProject> blProjects) {

        List<GlossaryConnectionDescriptor> glossaryList = new ArrayList<>();

        for (BlProject blProject : blProjects) {

            GlossaryProjectConfigurationItem item =
                    blProject
                            .getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);

            for (GlossaryConnectionDescriptor descriptor : item.getGlossaryConnectionDescriptors()) {
                glossaryList.add(descriptor);
            }
        }

        return glossaryList;
    }

    /**
     * Echoes the request's locale codes, glossary id list and dialog data back to the view next to
     * the packed project list, with the dialog data under simpleWuiOpenDialogData.
     */
    private void populateModelMap(Map<String, Object> modelMap, List<Object> projectList,
            PcLoadAddProjectGlossariesParameter param) {

        modelMap.put("projectList", projectList);
        modelMap.put("projectSourceLocale", param.getProjectSourceLocale());
        modelMap.put("projectTargetLocales", param.getProjectTargetLocales());
        modelMap.put("alreadyAddedGlossaryIds", param.getAlreadyAddedGlossaryIds());
        modelMap.put("simpleWuiOpenDialogData", param.getInitDialogData());
    }

    /**
     * Converts each code in order; checkParams has already accepted every code, so the output has
     * the same size and order as the input.
     */
    private List<Locale> prepareLocaleList(List<String> localeCodes) {

        List<Locale> localeList = new ArrayList<>(localeCodes.size());

        localeCodes.forEach(localeCode -> localeList.add(Locale.makeLocale(localeCode)));

        return localeList;
    }

    private String provideLocalesDirections(String projectSourceLocaleCode, List<String> projectTargetLocaleCodes) {

        List<String> languageDirections = new ArrayList<>();

        projectTargetLocaleCodes
                .forEach(localeCode -> languageDirections.add(String.format(LANGUAGE_DIRECTION_FORMAT,
                        projectSourceLocaleCode, localeCode)));

        // Entries are joined with a comma and no space.
        return String.join(",", languageDirections);
    }

    /**
     * Packs one project for the view: its id and name, its source locale and the matcher's
     * supported target locales shaped by LocaleWuiDataHandler, and the glossary names.
     */
    private Map<String, Object> provideProjectData(MlProject mlProject, List<Locale> supportedLocales,
            List<GlossaryConnectionDescriptor> descriptors) {

        Map<String, Object> projectData = new HashMap<>();

        // mlProjectId
        String mlProjectId = mlProject.getProjectId();
        String projectName = mlProject.getProjectName();
        Locale projectSourceLocale = mlProject.getSourceLocale();

        List<Object> glossaryList = packGlossaryInfos(descriptors);

        projectData.put("mlProjectId", mlProjectId);
        projectData.put("projectName", projectName);
        projectData.put("sourceLocale",
                getLocaleDataHandler().prepareSingleLocale(projectSourceLocale));
        projectData.put("targetLocales",
                getLocaleDataHandler().prepareLocaleList(supportedLocales));

        projectData.put("glossaryList", glossaryList);
        return projectData;
    }
}
