/*
 * Builds the data for a dialog that lists valid projects together with the TMs that can be taken
 * from them. internalHandle checks the parameter and fetches every valid project from the project
 * manager. extractAndPackInternal then keeps each project whose bl projects yield at least one
 * descriptor accepted by the application-level QtTmConfigurationItem. Each kept project becomes a
 * map of id, name, locales and TM names. The list is placed under "projectList" inside a "data"
 * map that is pushed into the WuiDialog element. An empty list ends the request with an exception
 * instead of opening the dialog.
 */
package org.brarimex.editor.quicktools.tm.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.MlProjectsValidity;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.quicktools.services.items.QtTmConfigurationItem;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtPrepareProjectTmController extends AbstractWuiController {

	private static final Logger LOG = LoggerFactory.getLogger(QtPrepareProjectTmController.class);

	/**
	 * Message for the exception raised when no project offers an acceptable TM; its text is read
	 * from the Messages bundle.
	 */
	protected static final String NO_TMS_VIEWABLE = Messages.getString("QtPrepareProjectTmController.0");
	protected static final String PARAM_INIT_DIALOG_DATA_NULL = "Parameter initDialogData is null.";
	/**
	 * Keys for the maps sent to the dialog: PROJECT_LIST keys the top-level list, the others key
	 * fields of each project entry and each TM entry.
	 */
	protected static final String PROJECT_LIST = "projectList";
	protected static final String PROJECT_NAME = "projectName";
	protected static final String SOURCE_LOCALE = "sourceLocale";
	protected static final String TARGET_LOCALES = "targetLocales";
	protected static final String TM_LIST = "tmList";
	protected static final String TM_NAME = "tmName";

	@Override
	public Class<?> getParameterClass() {
		return QtPrepareProjectTmParameter.class;
	}

	@Override
	public ModelAndView internalHandle(final Object _parameter) throws ControllerServiceException {
		final QtPrepareProjectTmParameter parameter = (QtPrepareProjectTmParameter) _parameter;
		// Rejects a missing initDialogData before any project lookup is done, since
		// openAndUpdateDialog hands that value to the dialog.
		this.checkParams(parameter);

		final List<MlProject> validMlProjects =
				this.getProjectManager().getMlProjects(MlProjectsValidity.VALID);

		final Map<String, Object> responseMap = new HashMap<>();
		final List<Object> projectList = this.extractAndPackInternal(validMlProjects);

		// Also reached when the project manager returns null, because extractAndPackInternal then
		// returns an empty list. For example, three valid projects with no accepted descriptor
		// give an empty list, this exception is thrown, and no dialog opens.
		if (projectList.isEmpty()) {
			throw new ControllerServiceException(NO_TMS_VIEWABLE, true);
		}

		responseMap.put(PROJECT_LIST, projectList);

		this.openAndUpdateDialog(parameter.getInitDialogData(), responseMap);

		// The model is empty: the project data reaches the dialog through the element state
		// recorded in openAndUpdateDialog, not through this model.
		return new ModelAndView(new HashMap<>(), "simpleWuiView");
	}

	private void checkParams(final QtPrepareProjectTmParameter parameter) {
		if (parameter.getInitDialogData() == null) {
			throw new ControllerServiceException(PARAM_INIT_DIALOG_DATA_NULL);
		}
	}

	/**
	 * Returns one map per project that has at least one accepted TM descriptor, in the order of
	 * mlProjects; a null list is only logged and yields an empty list.
	 */
	private List<Object> extractAndPackInternal(final List<MlProject> mlProjects) {
		final List<Object> projectList = new ArrayList<>();
		if (mlProjects == null) {
			LOG.error("List mlProjects must be specified");

		}
		else {
			// The application-level QtTmConfigurationItem is fetched once and used as the filter
			// for every project in the loop.
			final QtTmConfigurationItem qtTmItem = this.getProjectManager()
					.getCurrentApplicationConfigurationItemHolder().getProjectConfigurationItem(QtTmConfigurationItem.class);

			for (final MlProject mlProject : mlProjects) {
				final List<BlProject> blProjects = mlProject.getBlProjects();
				final List<TmConnectionDescriptor> descriptors = this.packTmList(blProjects, qtTmItem);

				// Projects without an accepted descriptor are left out, so a project whose bl
				// projects configure only rejected TMs never appears in the dialog.
				if (!descriptors.isEmpty()) {
					projectList.add(this.provideProjectData(mlProject, descriptors));
				}
			}
		}
		return projectList;
	}

	private ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}

	/**
	 * Wraps the project data under the key "data", opens the dialog with the caller's init data,
	 * then updates it. createState is called after opening and again after the update, so state is
	 * recorded for both the opened dialog and the filled one.
	 */
	private void openAndUpdateDialog(final InitDialogData initDialogData,
			final Map<String, Object> updateData) {
		final Map<String, Object> map = new HashMap<>();
		map.put("data", updateData);

		final WuiDialog dialog = this.getWuiElementHolder().getElement(WuiDialog.class);
		dialog.openDialog(initDialogData);
		this.createState(dialog);
		this.updateDialog(dialog, map, initDialogData);
		this.createState(dialog);
	}

	/**
	 * Each TM entry carries only the descriptor's symbolic name, under TM_NAME.
	 */
	private Map<String, Object> packSingleTmInfo(final TmConnectionDescriptor descriptor) {
		final Map<String, Object> singleTmInfo = new HashMap<>();

		singleTmInfo.put(TM_NAME, descriptor.getSymbolicName());

		return singleTmInfo;
	}

	private List<Object> packTmInfos(final List<TmConnectionDescriptor> descriptors) {
		final List<Object> tmInfosList = new ArrayList<>();

		for (final TmConnectionDescriptor descriptor : descriptors) {
			tmInfosList.add(this.packSingleTmInfo(descriptor));
		}

		return tmInfosList;
	}

	/**
	 * Collects, across all bl projects of one project, the descriptors from each bl project's
	 * TmProjectConfigurationItem that qtTmItem accepts, in bl project order.
	 */
	private List<TmConnectionDescriptor> packTmList(final List<BlProject> blProjects, final QtTmConfigurationItem qtTmItem) {
		final List<TmConnectionDescriptor> tmList = new ArrayList<>();

		for (final BlProject blProject : blProjects) {
			final TmProjectConfigurationItem item =
					blProject.getProjectConfigurationItem(TmProjectConfigurationItem.class);

			for (final TmConnectionDescriptor descriptor : item.getTmConnectionDescriptors()) {
				if (qtTmItem.canAddDescriptor(descriptor, descriptor)) {
					tmList.add(descriptor);
				}
			}
		}
		return tmList;
	}

	/**
	 * Builds one project entry. The single source locale is wrapped in a one-element array so that
	 * both locale fields go through LocaleUtils.createLocaleList and reach the dialog in the same
	 * list form. The id is stored under the literal key "mlProjectId" rather than a constant.
	 */
	private Map<String, Object> provideProjectData(final MlProject mlProject, final List<TmConnectionDescriptor> descriptors) {
		final Map<String, Object> projectData = new HashMap<>();
		final String mlProjectId = mlProject.getProjectId();
		final String projectName = mlProject.getProjectName();
		final Locale projectSourceLocale = mlProject.getSourceLocale();
		final List<Object> tmList = this.packTmInfos(descriptors);
		final List<Locale> projectTargetLocales = mlProject.getTargetLocales();

		projectData.put("mlProjectId", mlProjectId);
		projectData.put(PROJECT_NAME, projectName);
		projectData.put(SOURCE_LOCALE,
				LocaleUtils.createLocaleList(new Locale[] { projectSourceLocale }));
		projectData.put(TARGET_LOCALES,
				LocaleUtils.createLocaleList(projectTargetLocales));
		projectData.put(TM_LIST, tmList);

		return projectData;
	}
}
