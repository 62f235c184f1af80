/*
 * Builds the model for a dialog that offers glossaries from other multilingual projects for reuse
 * in the opened one. internalHandle validates the parameter, collects the valid projects that are
 * not open, and asks ProjectChecker which of them match the opened project's target locales and
 * with which locales. For each match it gathers the glossary descriptors of the per-locale
 * projects and turns the project into a map of id, name, locales and glossary names. When nothing
 * matches, or no match has a glossary, an info dialog is shown instead and the returned model
 * stays empty; the view name is the same either way.
 */
package org.brarimex.editor.glossary.desktop.controllers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.project.manager.services.MlProjectsValidity;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectChecker;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;

public class LoadReuseProjectGlossaryDialogController extends AbstractWuiController {

    /**
     * Joins a source and a target locale code into one direction, e.g. codes "en" and "fr" give
     * "en->fr".
     */
    private static final String LANGUAGE_DIRECTION_FORMAT = "%s->%s";

    /**
     * Key in each project map for the symbolic names of that project's glossaries.
     */
    protected static final String GLOSSARY_LIST = "glossaryList";

    protected static final String INIT_DIALOG_DATA_NOT_SPECIFIED = "initDialogData must be specified";

    /**
     * Format string filled with the opened project's language directions when projects match but
     * none of them carries a glossary.
     */
    protected static final String NO_GLOSSARIES_FOUND_VIEWABLE = org.brarimex.editor.glossary.desktop.controllers.Messages.getString("LoadReuseProjectGlossaryDialogController.0");

    /**
     * Format string filled with the language directions when no closed project matches the opened
     * one's target locales.
     */
    protected static final String NO_PROJECTS_FOUND_VIEWABLE = org.brarimex.editor.glossary.desktop.controllers.Messages.getString("LoadReuseProjectGlossaryDialogController.1");
    /**
     * Model key under which the list of per-project maps is handed to the view.
     */
    protected static final String PROJECT_LIST = "projectList";

    // Keys
    protected static final String PROJECT_NAME = "projectName";
    protected static final String SOURCE_LOCALE = "sourceLocale";
    protected static final String TARGET_LOCALES = "targetLocales";

    @Override
    public Class<?> getParameterClass() {
        return LoadReuseProjectGlossaryDialogParameter.class;
    }

    /**
     * Precondition for internalHandle: a null InitDialogData aborts the request with
     * ControllerServiceException before any project is read.
     */
    private void checkParams(LoadReuseProjectGlossaryDialogParameter param) {
        if (param.getInitDialogData() == null) {
            throw new ControllerServiceException(INIT_DIALOG_DATA_NOT_SPECIFIED);
        }
    }

    /**
     * Returns the valid projects minus every one the project manager reports as opened, keeping
     * their original order.
     */
    private List<MlProject> getClosedMlProjects() {
        ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();

        List<MlProject> validMlProjects = projectManager.getMlProjects(MlProjectsValidity.VALID);
        List<MlProject> closedMlProjects = new ArrayList<>();

        for (MlProject mlProject : validMlProjects) {
            if (!projectManager.isOpened(mlProject.getProjectId())) {
                closedMlProjects.add(mlProject);
            }
        }

        return closedMlProjects;
    }

    private MlProject getOpenedMlProject() {
        ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();

        return projectManager.getOpenedMlProject();
    }

    /**
     * Flattens the glossary descriptors of all given locale projects into one list in project
     * order; nothing is deduplicated, so a descriptor listed by two locale projects appears twice.
     */
    private List<GlossaryConnectionDescriptor> provideGlossariesData(List<BlProject> blProjects) {
        List<GlossaryConnectionDescriptor> glossariesList = new ArrayList<>();
        for (BlProject blProject : blProjects) {
            GlossaryProjectConfigurationItem item = blProject
                    .getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
            for (GlossaryConnectionDescriptor descriptor : item.getGlossaryConnectionDescriptors()) {
                glossariesList.add(descriptor);
            }
        }
        return glossariesList;
    }

    /**
     * Keeps only each descriptor's symbolic name, in the same order, as the text shown in the
     * dialog.
     */
    private List<String> provideGlossariesDetails(List<GlossaryConnectionDescriptor> descriptors) {
        List<String> glossaryInfosList = new ArrayList<>();
        for (GlossaryConnectionDescriptor descriptor : descriptors) {
            glossaryInfosList.add(descriptor.getSymbolicName());
        }

        return glossaryInfosList;
    }

    /**
     * Builds one direction per target locale of the opened project and joins them with commas:
     * source "en" with targets "fr" and "de" gives "en->fr,en->de"; with no target locales the
     * result is an empty string.
     */
    private String provideLocalesDirections(MlProject openedProject) {
        Locale openedProjectSourceLocale = openedProject.getSourceLocale();
        List<Locale> openedProjectTargetLocales = openedProject.getTargetLocales();

        List<String> languageDirections = new ArrayList<>();

        openedProjectTargetLocales.forEach(localeCode -> languageDirections.add(String.format(LANGUAGE_DIRECTION_FORMAT,
                openedProjectSourceLocale.getCode(), localeCode.getCode())));

        return String.join(",", languageDirections);
    }

    /**
     * Turns each matching project into a display map using only the locale projects of its
     * supported locales; locales without a project are skipped, and projects left with no glossary
     * descriptors are dropped, so an empty result means there is no glossary to reuse.
     */
    private List<Object> provideProjectData(Map<MlProject, List<Locale>> supportedMlProjects) {
        List<Object> allProjectsData = new ArrayList<>();

        for (Map.Entry<MlProject, List<Locale>> supportedMlProjectEntry : supportedMlProjects.entrySet()) {
            MlProject mlProject = supportedMlProjectEntry.getKey();
            List<Locale> supportedLocales = supportedMlProjectEntry.getValue();

            List<BlProject> blProjects = new ArrayList<BlProject>(supportedLocales.size());
            for (Locale locale : supportedLocales) {
                BlProject blProject = mlProject.getBlProject(locale);
                if (blProject != null) {
                    blProjects.add(blProject);
                }
            }

            List<GlossaryConnectionDescriptor> descriptors = provideGlossariesData(blProjects);
            if (!descriptors.isEmpty()) {
                allProjectsData.add(provideProjectData(mlProject, supportedLocales, descriptors));
            }
        }

        return allProjectsData;
    }

    private Map<String, Object> provideProjectData(MlProject mlProject, List<Locale> supportedLocales,
            List<GlossaryConnectionDescriptor> descriptors) {
        Map<String, Object> projectData = new HashMap<>();
        String mlProjectId = mlProject.getProjectId();
        String projectName = mlProject.getProjectName();

        List<String> tmList = provideGlossariesDetails(descriptors);

        projectData.put("mlProjectId", mlProjectId);
        projectData.put(PROJECT_NAME, projectName);
        // The single source locale is wrapped in a one-element array so it goes through the same
        // list helper as the targets.
        projectData.put(SOURCE_LOCALE,
                LocaleUtils.createLocaleList(new org.brarimex.foundation.locale.Locale[] { mlProject.getSourceLocale() }));
        // Lists only the supported target locales from the match, not every target of the project.
        projectData.put(TARGET_LOCALES, LocaleUtils.createLocaleList(supportedLocales));
        projectData.put(GLOSSARY_LIST, tmList);

        return projectData;
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {

        LoadReuseProjectGlossaryDialogParameter param = (LoadReuseProjectGlossaryDialogParameter) parameter;

        checkParams(param);

        MlProject openedProject = getOpenedMlProject();
        List<MlProject> closedProjects = getClosedMlProjects();

        // Maps each closed project that ProjectChecker finds compatible with the opened project to
        // its list of supported target locales.
        Map<org.brarimex.editor.project.services.MlProject, List<org.brarimex.foundation.locale.Locale>> supportedMlProjects = new ProjectChecker()
                .getMatchingMlProjectsByTargetLocales(openedProject, closedProjects);

        // Stays empty while the lookup succeeds; once set, it switches the handler to the
        // info-dialog branch.
        String infoMessage = "";
        List<Object> allProjectsData = new ArrayList<>();

        Map<String, Object> model = new HashMap<>();

        if (supportedMlProjects.isEmpty()) {
            infoMessage = String.format(NO_PROJECTS_FOUND_VIEWABLE, provideLocalesDirections(openedProject));
        }

        // Project data is built only when some project matched, so the glossary scan is skipped in
        // the no-match case.
        if (StringUtils.isEmpty(infoMessage)) {
            allProjectsData = provideProjectData(supportedMlProjects);
            if (allProjectsData.isEmpty()) {
                infoMessage = String.format(NO_GLOSSARIES_FOUND_VIEWABLE, provideLocalesDirections(openedProject));
            }
        }

        // Exactly one branch runs: either the info message is displayed and the model stays empty,
        // or the model receives the project list and the init dialog data.
        if (StringUtils.isNotEmpty(infoMessage)) {
            displaySimpleMessage(WuiMessageDialogParam.DialogType.INFO, WuiMessageDialogParam.INFO_TITLE_VIEWABLE, infoMessage);
        } else {
            model.put(PROJECT_LIST, allProjectsData);
            model.put("simpleWuiOpenDialogData", param.getInitDialogData());
        }

        return new ModelAndView(model, "simpleWuiView");
    }
}
