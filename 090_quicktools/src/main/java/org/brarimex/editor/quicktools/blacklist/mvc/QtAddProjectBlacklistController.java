/*
 * Handles the request that copies the blacklists of one project into the application-wide
 * quick-tools blacklist configuration. internalHandle validates the parameter and looks the
 * project up through the project manager. provideProjectBlacklists then gathers descriptors from
 * each of the project's BlProjects, and internalHandle replicates them into the
 * QtBlacklistConfigurationItem and persists that item. It then pushes the newly added descriptors
 * to the QtBlacklistElement and closes the dialog named by the request. The BlacklistService is
 * supplied and withdrawn through addBlacklistService and removeBlacklistService, and must be bound
 * before a request that finds blacklists.
 */
package org.brarimex.editor.quicktools.blacklist.mvc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklist.services.BlacklistService;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtBlacklistConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.QtBlacklistElement;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtAddProjectBlacklistController extends AbstractWuiController

{
	private static final Logger LOG = LoggerFactory.getLogger(QtAddProjectBlacklistController.class);

	/**
	 * Message loaded from the Messages bundle and thrown when the quick-tools item accepted none
	 * of the project's replicated descriptors.
	 */
	protected static final String ALREADY_ADDED_VIEWABLE = Messages.getString("QtAddProjectBlacklistController.0");

	protected static final String INVALID_PROJECT_WITH_ID = "There is no mlProject with a specified mlProjectId.";

	protected static final String PARAM_DIALOG_ID_EMPTY = "Parameter dialogId is null or empty.";

	protected static final String PARAM_ML_PROJECT_ID_EMPTY = "Parameter mlProjectId is null or empty.";

	protected static final String PROJECT_WITHOUT_BLACKLISTS = "Project doesn't have blacklists.";

	/**
	 * Read and written only through the synchronized getter and setter, so binding callbacks and
	 * request handling share one lock on this field.
	 */
	private BlacklistService _blacklistService;

	@Override
	public Class<?> getParameterClass() {
		return QtAddProjectBlacklistParameter.class;
	}

	/**
	 * Rejects the request before any lookup when either id is null or empty; the dialog id is
	 * checked first, so a request missing both reports the dialog id.
	 */
	private void checkParams(QtAddProjectBlacklistParameter param) {
		String dialogId = param.getDialogId();
		if (StringUtils.isEmpty(dialogId)) {
			throw new ControllerServiceException(PARAM_DIALOG_ID_EMPTY);
		}

		String projectId = param.getMlProjectId();
		if (StringUtils.isEmpty(projectId)) {
			throw new ControllerServiceException(PARAM_ML_PROJECT_ID_EMPTY);
		}
	}

	private synchronized BlacklistService getBlacklistService() {
		return _blacklistService;
	}

	private ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}

	/**
	 * Flattens the descriptors of every BlProject into one list, in the order the project returns
	 * them; a null project or one without descriptors yields an empty list and a warning, which
	 * internalHandle treats as nothing to add.
	 */
	private List<BlacklistConnectionDescriptor> provideProjectBlacklists(MlProject mlProject) {
		List<BlacklistConnectionDescriptor> blacklistList = new ArrayList<>();
		if (mlProject != null) {
			List<BlProject> blProjects = mlProject.getBlProjects();
			for (BlProject blProject : blProjects) {

				BlacklistProjectConfigurationItem item = blProject
						.getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);

				Collection<BlacklistConnectionDescriptor> blProjectBlacklists = item
						.getBlacklistConnectionDescriptors();

				blProjectBlacklists.forEach(blacklistList::add);
			}
		}

		if (blacklistList.isEmpty()) {
			LOG.warn(PROJECT_WITHOUT_BLACKLISTS);
		}

		return blacklistList;
	}

	/**
	 * Closes the dialog and records the element's state only when that dialog is still open, so a
	 * second call with the same id does nothing.
	 */
	private void removeDialog(String dialogId) {
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		if (dialog.isDialogOpened(dialogId)) {
			dialog.closeDialog(dialogId);
			createState(dialog);
		}
	}

	private synchronized void setBlacklistService(BlacklistService blacklistService) {
		this._blacklistService = blacklistService;
	}

	/**
	 * Hands only the descriptors that were actually added to the blacklist element and records its
	 * new state.
	 */
	private void updateQtBlacklistsWuiElement(List<BlacklistConnectionDescriptor> addedBlacklists) {
		final QtBlacklistElement qtBlacklistsElement = getWuiElementHolder()
				.getElement(QtBlacklistElement.class);
		qtBlacklistsElement.setAddedBlacklists(addedBlacklists);

		createState(qtBlacklistsElement);
	}

	/**
	 * Binding callback; replaces any previously set service.
	 */
	protected void addBlacklistService(BlacklistService blacklistService) {
		setBlacklistService(blacklistService);
	}

	/**
	 * Steps run as validate, resolve project, collect, add, persist, refresh element, close
	 * dialog; when the project has no blacklists the configuration is left untouched and only the
	 * dialog is closed.
	 */
	protected ModelAndView internalHandle(Object parameter) {
		QtAddProjectBlacklistParameter param = (QtAddProjectBlacklistParameter) parameter;

		checkParams(param);

		ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();

		String projectId = param.getMlProjectId();
		MlProject mlProject = projectManager.getMlProject(projectId);

		// An unknown id is an error, unlike a project that exists but has no blacklists, which is
		// handled as an empty list.
		if (mlProject == null) {
			throw new ControllerServiceException(INVALID_PROJECT_WITH_ID);
		}

		List<BlacklistConnectionDescriptor> blacklists = provideProjectBlacklists(mlProject);

		if (!blacklists.isEmpty()) {

			UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
					.getCurrentApplicationConfigurationItemHolder();

			QtBlacklistConfigurationItem qtBlacklistItem = currentApplicationItemHolder
					.getProjectConfigurationItem(QtBlacklistConfigurationItem.class);

			final List<BlacklistConnectionDescriptor> addedBlacklists = new ArrayList<>();
			// Each descriptor is replicated first, so the writable and selected flags are set on
			// the descriptor returned by replicateDescriptor, not on the one held by the project.
			blacklists.forEach(descriptor -> {
				BlacklistConnectionDescriptor replicatedDescriptor = getBlacklistService()
						.replicateDescriptor(descriptor);
				replicatedDescriptor.setReadOnly(false);
				replicatedDescriptor.setSelected(true);

				// A non-null return marks the descriptor as accepted; with three project
				// blacklists of which two come back null, only one reaches addedBlacklists and the
				// element.
				if (qtBlacklistItem.addBlacklistConnectionDescriptor(replicatedDescriptor) != null) {
					addedBlacklists.add(replicatedDescriptor);
				}
			});

			// Throwing here skips both the persist call and removeDialog, so the configuration is
			// unchanged and the dialog stays open.
			if (addedBlacklists.isEmpty()) {
				throw new ControllerServiceException(ALREADY_ADDED_VIEWABLE, true);
			}

			// Stored before the element is updated, so the element changes only after the item has
			// been stored without an exception.
			currentApplicationItemHolder.updateProjectConfigurationItem(qtBlacklistItem);

			updateQtBlacklistsWuiElement(addedBlacklists);
		}

		// Reached both after a successful addition and when the project had no blacklists; the
		// empty model just renders the simple view.
		removeDialog(param.getDialogId());
		return new ModelAndView(new HashMap(), "simpleWuiView");
	}

	/**
	 * Unbinding callback; clears the field only when the departing service equals the current one,
	 * so removing an older instance leaves a newer binding in place.
	 */
	protected void removeBlacklistService(BlacklistService blacklistService) {
		if (blacklistService.equals(getBlacklistService())) {
			setBlacklistService(null);
		}
	}
}
