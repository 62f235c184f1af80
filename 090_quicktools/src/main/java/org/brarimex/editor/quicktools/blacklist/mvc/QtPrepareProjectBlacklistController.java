/*
 * Opens the dialog for choosing project blacklists to add to the quick-tools configuration.
 * internalHandle loads the valid projects, and extractAndPackInternal turns each one into a map of
 * its id, name, target locales and the names of the blacklists the quick-tools item would still
 * accept. Projects with none of these are dropped. If no project remains, the request fails with a
 * viewable message. Otherwise the list is sent to the dialog element, which is opened, updated and
 * recorded on the server side, and the returned model is empty.
 */
package org.brarimex.editor.quicktools.blacklist.mvc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.MlProjectsValidity;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.quicktools.services.items.QtBlacklistConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtPrepareProjectBlacklistController extends AbstractWuiController

{

	private static final Logger LOG = LoggerFactory.getLogger(QtPrepareProjectBlacklistController.class);

	protected static final String BLACKLIST_LIST = "blacklistList";

	protected static final String BLACKLIST_NAME = "blacklistName";

	/**
	 * Shown when no valid project has a blacklist that can still be added.
	 */
	protected static final String NO_BLACKLISTS_VIEWABLE = Messages.getString("QtPrepareProjectBlacklistController.0");

	protected static final String PARAM_INIT_DIALOG_DATA_NULL = "Parameter initDialogData is null.";

	protected static final String PROJECT_LIST = "projectList";

	protected static final String PROJECT_NAME = "projectName";

	protected static final String TARGET_LOCALES = "targetLocales";

	@Override
	public Class<?> getParameterClass() {
		return QtPrepareProjectBlacklistParameter.class;
	}

	private void checkParams(QtPrepareProjectBlacklistParameter param) {
		if (param.getInitDialogData() == null) {
			throw new ControllerServiceException(PARAM_INIT_DIALOG_DATA_NULL);
		}
	}

	/**
	 * A null list is logged and treated as empty, which makes internalHandle report that no
	 * blacklists are available; with two valid projects where the quick-tools item refuses every
	 * blacklist of the first, the result holds one entry.
	 */
	private List<Object> extractAndPackInternal(List<MlProject> mlProjects) {
		List<Object> projectList = new ArrayList<>();

		if (mlProjects == null) {
			LOG.error("List mlProjects must be specified");
		} else {
			// Fetched once and reused for every project, so each descriptor is checked against the
			// same configuration item.
			QtBlacklistConfigurationItem qtBlacklistItem = getProjectManager()
					.getCurrentApplicationConfigurationItemHolder()
					.getProjectConfigurationItem(QtBlacklistConfigurationItem.class);

			for (MlProject mlProject : mlProjects) {
				Map<String, Object> project = new HashMap<>();

				List<BlProject> blProjects = mlProject.getBlProjects();
				List<Object> blacklistList = packBlacklistList(blProjects, qtBlacklistItem);

				// Projects with no addable blacklists are omitted entirely, so only projects
				// offering a choice are listed.
				if (!blacklistList.isEmpty()) {
					String mlProjectId = mlProject.getProjectId();
					String projectName = mlProject.getProjectName();
					List<Locale> projectTargetLocales = mlProject.getTargetLocales();
					project.put("mlProjectId", mlProjectId);
					project.put(PROJECT_NAME, projectName);
					project.put(TARGET_LOCALES, LocaleUtils.createLocaleList(projectTargetLocales));
					project.put(BLACKLIST_LIST, blacklistList);

					projectList.add(project);
				}
			}
		}
		return projectList;
	}

	private ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}

	/**
	 * The response is nested under the key data; the dialog is opened before it is updated, and
	 * its state is recorded last so both changes are included.
	 */
	private void openAndUpdateDialog(InitDialogData initDialogData, Map<String, Object> response) {
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("data", response);

		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		openDialog(dialog, initDialogData);
		updateDialog(dialog, map, initDialogData);

		createState(dialog);
	}

	/**
	 * Gathers blacklists from every BlProject of a project and keeps those for which
	 * canAddDescriptor returns true, passing the same descriptor as both arguments.
	 */
	private List<Object> packBlacklistList(List<BlProject> blProjects, QtBlacklistConfigurationItem qtBlacklistItem) {
		List<Object> blacklistList = new ArrayList<>();

		for (BlProject blProject : blProjects) {
			BlacklistProjectConfigurationItem item = blProject
					.getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);

			Collection<BlacklistConnectionDescriptor> blacklistDecriptors = item.getBlacklistConnectionDescriptors();
			for (BlacklistConnectionDescriptor descriptor : blacklistDecriptors) {
				if (qtBlacklistItem.canAddDescriptor(descriptor, descriptor)) {
					blacklistList.add(packSingleBlacklistInfo(descriptor));
				}
			}
		}

		return blacklistList;
	}

	/**
	 * Only the symbolic name is exposed for each blacklist; no id or URL is put in the map.
	 */
	private Map<String, Object> packSingleBlacklistInfo(BlacklistConnectionDescriptor descriptor) {
		Map<String, Object> singleBlacklistInfo = new HashMap<>();

		singleBlacklistInfo.put(BLACKLIST_NAME, descriptor.getSymbolicName());

		return singleBlacklistInfo;
	}

	protected ModelAndView internalHandle(Object parameter) throws ControllerServiceException {
		QtPrepareProjectBlacklistParameter param = (QtPrepareProjectBlacklistParameter) parameter;

		checkParams(param);

		List<MlProject> validMlProjects = getProjectManager().getMlProjects(MlProjectsValidity.VALID);

		Map<String, Object> responseMap = new HashMap<>();

		List<Object> projectList = extractAndPackInternal(validMlProjects);
		// Checked before the dialog element is touched, so a failed request does not open the
		// dialog.
		if (projectList.isEmpty()) {
			throw new ControllerServiceException(NO_BLACKLISTS_VIEWABLE, true);
		}

		responseMap.put(PROJECT_LIST, projectList);

		openAndUpdateDialog(param.getInitDialogData(), responseMap);
		// The dialog was already driven through the element above, so the model itself stays
		// empty.
		return new ModelAndView(new HashMap(), "simpleWuiView");
	}
}
