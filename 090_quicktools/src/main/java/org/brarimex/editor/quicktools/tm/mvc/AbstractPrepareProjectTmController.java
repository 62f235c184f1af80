/*
 * Opens a dialog listing valid multilingual projects that have translation memories, with each
 * project's locales and TM names. internalHandle requires init data, gets the VALID projects from
 * the project manager, and turns each into a map; the subclass's packTmList decides which TMs
 * belong to a project's bilingual projects. Projects for which that returns an empty list are left
 * out. The list is sent to the dialog itself through openAndUpdateDialog rather than through the
 * returned model, which is empty.
 */
package org.brarimex.editor.quicktools.tm.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.MlProjectsValidity;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;

public abstract class AbstractPrepareProjectTmController extends AbstractWuiController {

	private static final String DATA = "data"; //$NON-NLS-1$

	private static final String INIT_DIALOG_DATA_NOT_SPECIFIED = "initDialogData must be specified"; //$NON-NLS-1$

	private static final Log LOG = LogFactory.getLog(AbstractPrepareProjectTmController.class);

	private static final String PROJECT_LIST = "projectList"; //$NON-NLS-1$

	private static final String PROJECT_NAME = "projectName"; //$NON-NLS-1$

	private static final String SOURCE_LOCALE = "sourceLocale"; //$NON-NLS-1$

	private static final String TARGET_LOCALES = "targetLocales"; //$NON-NLS-1$

	private static final String TM_LIST = "tmList"; //$NON-NLS-1$

	private static final String TM_NAME = "tmName"; //$NON-NLS-1$

	@Override
	public ModelAndView internalHandle(Object parameter) throws ControllerServiceException {
		AbstractPrepareProjectTmParameter param = (AbstractPrepareProjectTmParameter) parameter;

		checkParams(param);

		ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();
		List<MlProject> validMlProjects = projectManager.getMlProjects(MlProjectsValidity.VALID);

		Map<String, Object> map = new HashMap<>();

		// A null project list yields a null projectList entry rather than an empty list, so the
		// dialog then receives projectList set to null.
		List<Object> projectList = extractAndPackInternal(validMlProjects);

		map.put(PROJECT_LIST, projectList);

		InitDialogData initDialogData = param.getInitDialogData();

		openAndUpdateDialog(initDialogData, map);

		// The view model is empty because the data already reached the dialog through updateDialog
		// and createState.
		return new ModelAndView(new HashMap<>(), "simpleWuiView");
	}

	private void checkParams(AbstractPrepareProjectTmParameter param) {
		if (param.getInitDialogData() == null) {
			throw new ControllerServiceException(INIT_DIALOG_DATA_NOT_SPECIFIED, false);
		}
	}

	/**
	 * For example, three valid projects where packTmList yields two, zero and one descriptors
	 * produce a list of two maps, for the first and third projects in their original order.
	 */
	private List<Object> extractAndPackInternal(List<MlProject> mlProjects) {
		List<Object> projectList;

		if (mlProjects == null) {
			LOG.error("List mlProjects must be specified"); //$NON-NLS-1$
			projectList = null;
		} else {
			projectList = new ArrayList<>();

			for (MlProject mlProject : mlProjects) {
				List<BlProject> blProjects = mlProject.getBlProjects();
				List<TmConnectionDescriptor> descriptors = packTmList(blProjects);

				if (!descriptors.isEmpty()) {
					projectList.add(provideProjectData(mlProject, descriptors));
				}
			}
		}

		return projectList;
	}

	/**
	 * The order matters: the dialog is opened and its state recorded before updateDialog runs,
	 * then state is recorded again so the update is captured too; the data is wrapped under the
	 * single key data.
	 */
	private void openAndUpdateDialog(InitDialogData initDialogData, Map<String, Object> updateData) {
		Map<String, Object> map = new HashMap<>();
		map.put(DATA, updateData);

		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

		dialog.openDialog(initDialogData);

		createState(dialog);

		updateDialog(dialog, map, initDialogData);

		createState(dialog);
	}

	/**
	 * Each TM is reduced to its symbolic name only.
	 */
	private Map<String, Object> packSingleTmInfo(TmConnectionDescriptor descriptor) {
		Map<String, Object> singleTmInfo = new HashMap<>();
		singleTmInfo.put(TM_NAME, descriptor.getSymbolicName());

		return singleTmInfo;
	}

	private List<Object> packTmInfos(List<TmConnectionDescriptor> descriptors) {
		List<Object> tmInfosList = new ArrayList<>();
		for (TmConnectionDescriptor descriptor : descriptors) {
			tmInfosList.add(packSingleTmInfo(descriptor));
		}

		return tmInfosList;
	}

	/**
	 * Source and target locales go through LocaleUtils.createLocaleList, so both are stored in
	 * list form; the id key is written inline rather than as a constant.
	 */
	private Map<String, Object> provideProjectData(MlProject mlProject, List<TmConnectionDescriptor> descriptors) {
		Map<String, Object> projectData = new HashMap<>();

		String mlProjectId = mlProject.getProjectId();
		String projectName = mlProject.getProjectName();
		Locale projectSourceLocale = mlProject.getSourceLocale();
		List<Object> tmList = packTmInfos(descriptors);
		List<Locale> projectTargetLocales = mlProject.getTargetLocales();

		projectData.put("mlProjectId", mlProjectId); //$NON-NLS-1$
		projectData.put(PROJECT_NAME, projectName);
		projectData.put(SOURCE_LOCALE, LocaleUtils.createLocaleList(projectSourceLocale));
		projectData.put(TARGET_LOCALES, LocaleUtils.createLocaleList(projectTargetLocales));
		projectData.put(TM_LIST, tmList);

		return projectData;
	}

	/**
	 * Must return a non-null list, because extractAndPackInternal calls isEmpty on it for every
	 * project.
	 */
	protected abstract List<TmConnectionDescriptor> packTmList(List<BlProject> blProjects);
}
