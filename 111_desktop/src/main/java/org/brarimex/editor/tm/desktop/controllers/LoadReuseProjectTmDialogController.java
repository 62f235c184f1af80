/*
 * Builds the model for a dialog that offers translation memories from other projects for reuse in
 * the opened multilingual project. It collects the valid projects that are not open and lets
 * ProjectChecker keep those whose target locales match the opened project. For each match it then
 * walks the bilingual projects of the supported locales to collect their TM connection
 * descriptors. Projects with no TMs are dropped, and each one left becomes a map of id, name,
 * locales and TM symbolic names. When no project matches, or none has a TM, an info message naming
 * the opened project's language directions is shown in place of the list.
 */
package org.brarimex.editor.tm.desktop.controllers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.MlProjectsValidity;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectChecker;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;

public class LoadReuseProjectTmDialogController extends AbstractWuiController {

	protected static final String INIT_DIALOG_DATA_NOT_SPECIFIED = "initDialogData must be specified";

	protected static final String LANGUAGE_DIRECTION_FORMAT = "%s->%s";

	/**
	 * Both message strings are format strings with one %s slot, which receives the language
	 * directions built by provideLocalesDirections.
	 */
	protected static final String NO_PROJECTS_FOUND_VIEWABLE = Messages.getString("LoadReuseProjectTmDialogController.0");

	protected static final String NO_TMS_FOUND_VIEWABLE = Messages.getString("LoadReuseProjectTmDialogController.1");

	protected static final String PROJECT_LIST = "projectList";

	protected static final String PROJECT_NAME = "projectName";

	protected static final String SOURCE_LOCALE = "sourceLocale";

	protected static final String TARGET_LOCALES = "targetLocales";

	protected static final String TM_LIST = "tmList";

	@Override
	public Class<?> getParameterClass() {
		return LoadReuseProjectTmDialogParameter.class;
	}

	/**
	 * InitDialogData is the only required field; when the list is shown, it goes to the view as
	 * simpleWuiOpenDialogData.
	 */
	private void checkParams(LoadReuseProjectTmDialogParameter param) {
		if (param.getInitDialogData() == null) {
			throw new ControllerServiceException(INIT_DIALOG_DATA_NOT_SPECIFIED);
		}
	}

	private List<MlProject> getClosedMlProjects() {
		ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();

		List<MlProject> validMlProjects = projectManager.getMlProjects(MlProjectsValidity.VALID);

		List<MlProject> closedMlProjects = new ArrayList<>();

		// Projects reported as opened are skipped, so only closed valid projects reach the locale
		// matching.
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
	 * Renders one source->target pair per target locale, joined by commas. For example, source en
	 * with targets de and fr gives en->de,en->fr, and an empty target list gives an empty string.
	 */
	private String provideLocalesDirections(Locale projectSourceLocaleCode, List<Locale> projectTargetLocaleCodes) {

		List<String> languageDirections = new ArrayList<>();

		projectTargetLocaleCodes
				.forEach(localeCode -> languageDirections
						.add(String.format(LANGUAGE_DIRECTION_FORMAT, projectSourceLocaleCode.getCode(),
								localeCode.getCode())));

		return String.join(",", languageDirections);
	}

	/**
	 * Entries are visited in the map's own iteration order, which sets the order of projects in
	 * the dialog list.
	 */
	private List<Object> provideProjectData(Map<MlProject, List<Locale>> supportedMlProjects) {

		List<Object> allProjectsData = new ArrayList<>();

		for (Map.Entry<MlProject, List<Locale>> supportedMlProjectEntry : supportedMlProjects.entrySet()) {

			MlProject mlProject = supportedMlProjectEntry.getKey();
			List<Locale> supportedLocales = supportedMlProjectEntry.getValue();

			List<BlProject> blProjects = new ArrayList<>(supportedLocales.size());

			for (Locale locale : supportedLocales) {

				BlProject blProject = mlProject.getBlProject(locale);
				// A supported locale without a bilingual project is skipped and does not fail the
				// whole project.
				if (blProject != null) {
					blProjects.add(blProject);
				}
			}
			List<TmConnectionDescriptor> descriptors = provideTmDetails(blProjects);

			// A matching project whose bilingual projects have no TM descriptors is left out of
			// the list.
			if (!descriptors.isEmpty()) {
				allProjectsData.add(provideProjectData(mlProject, supportedLocales, descriptors));
			}
		}
		return allProjectsData;
	}

	private Map<String, Object> provideProjectData(MlProject mlProject, List<Locale> supportedLocales,
			List<TmConnectionDescriptor> descriptors) {

		Map<String, Object> projectData = new HashMap<>();
		String mlProjectId = mlProject.getProjectId();
		String projectName = mlProject.getProjectName();

		List<String> tmList = provideTmsDetails(descriptors);
		projectData.put("mlProjectId", mlProjectId);
		projectData.put(PROJECT_NAME, projectName);
		projectData.put(SOURCE_LOCALE, LocaleUtils.createLocaleList(mlProject.getSourceLocale()));
		projectData.put(TARGET_LOCALES, LocaleUtils.createLocaleList(supportedLocales));
		projectData.put(TM_LIST, tmList);

		return projectData;
	}

	/**
	 * Descriptors from all the given bilingual projects are joined in order with duplicates kept,
	 * so the same descriptor set up in two bilingual projects is listed twice.
	 */
	private List<TmConnectionDescriptor> provideTmDetails(List<BlProject> blProjects) {

		List<TmConnectionDescriptor> tmList = new ArrayList<>();

		for (BlProject blProject : blProjects) {

			TmProjectConfigurationItem item = blProject
					.getProjectConfigurationItem(TmProjectConfigurationItem.class);

			for (TmConnectionDescriptor descriptor : item.getTmConnectionDescriptors()) {
				tmList.add(descriptor);
			}
		}
		return tmList;
	}

	/**
	 * Only the symbolic name of each descriptor reaches the view, in the same order.
	 */
	private List<String> provideTmsDetails(List<TmConnectionDescriptor> descriptors) {

		List<String> tmInfosList = new ArrayList<>();

		for (TmConnectionDescriptor descriptor : descriptors) {
			tmInfosList.add(descriptor.getSymbolicName());
		}

		return tmInfosList;
	}

	@Override
	protected ModelAndView internalHandle(Object parameter) {

		final LoadReuseProjectTmDialogParameter param = (LoadReuseProjectTmDialogParameter) parameter;

		checkParams(param);
		final MlProject openedProject = getOpenedMlProject();

		final Locale openedProjectSourceLocale = openedProject.getSourceLocale();
		final List<Locale> openedProjectTargetLocales = openedProject.getTargetLocales();

		final List<MlProject> closedProjects = getClosedMlProjects();

		final Map<MlProject, List<Locale>> supportedMlProjects = new ProjectChecker()
				.getMatchingMlProjectsByTargetLocales(openedProject, closedProjects);

		// The empty string marks that no message is pending. Each later step runs only while it
		// stays empty, so at most one message is chosen.
		String infoMessage = "";
		List<Object> allProjectsData = new ArrayList<>();

		Map<String, Object> model = new HashMap<>();

		if (supportedMlProjects.isEmpty()) {
			infoMessage = String.format(NO_PROJECTS_FOUND_VIEWABLE,
					provideLocalesDirections(openedProjectSourceLocale, openedProjectTargetLocales));
		}

		if (StringUtils.isEmpty(infoMessage)) {
			allProjectsData = provideProjectData(supportedMlProjects);

			// Reached only when some projects matched by locale but none had a TM, a case that
			// gets its own message.
			if (allProjectsData.isEmpty()) {
				infoMessage = String.format(NO_TMS_FOUND_VIEWABLE,
						provideLocalesDirections(openedProjectSourceLocale, openedProjectTargetLocales));
			}
		}

		// With a message the model stays empty, yet the same view name is returned in both
		// branches.
		if (StringUtils.isNotEmpty(infoMessage)) {
			displaySimpleMessage(WuiMessageDialogParam.DialogType.INFO, WuiMessageDialogParam.INFO_TITLE_VIEWABLE,
					infoMessage);
		} else {
			model.put(PROJECT_LIST, allProjectsData);
			model.put("simpleWuiOpenDialogData", param.getInitDialogData());
		}

		return new ModelAndView(model, "simpleWuiView");
	}
}
