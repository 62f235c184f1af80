/*
 * Removes a set of TMs, each named by a target locale and a TM id, from the per-locale project
 * configurations of one MlProject, then marks the project grid, XLIFF editor and TM lookup table
 * for refresh. internalHandle validates the parameter and shows a warning instead if any listed TM
 * has data in the connector registry. Otherwise it either deletes at once or parks the parameter
 * in the pending pool behind a Yes/No warning dialog. ReallyWantToDeleteTmPreprocessor turns the
 * user's answer into the force flag that internalHandle checks, or into a request to skip further
 * processing. Services arrive and leave through the add/remove methods, and synchronized accessors
 * guard the shared fields.
 */
package org.brarimex.editor.tm.mvc;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.tm.holder.TmConnectorRegistryServiceHolder;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tmadmin.services.TmConnectorRegistryService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.TmLookupTable;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.services.segment.SegmentPartialPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;
import org.brarimex.foundation.locale.Locale;

public class RemoveTmController extends AbstractWuiController {

	/**
	 * Turns the answer to the remove-TM warning dialog into changes on the pending
	 * RemoveTmParameter, and can also turn off the warning for future removals.
	 */
	protected static final class ReallyWantToDeleteTmPreprocessor implements ParameterPreprocessor {

		@Override
		public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
				throws PendingException {
			ParameterPreprocessorResponse parameterPreprocessorResponse = new ParameterPreprocessorResponse();
			// The dialog is closed whether the user answered Yes or No; only an unknown key ends
			// in an exception instead.
			parameterPreprocessorResponse.setCloseMessageDialog(true);

			RemoveTmParameter param = (RemoveTmParameter) parameter;

			ProjectManagerService projectMangerService = ContextHolder.getContext().getProjectManager();
			UpdatableConfigurationItemHolder currentApplicationItemHolder = projectMangerService
					.getCurrentApplicationConfigurationItemHolder();
			WarningsConfigurationItem warningsItem = currentApplicationItemHolder
					.getProjectConfigurationItem(WarningsConfigurationItem.class);

			// The "don't show again" checkbox is saved before the button is looked at, so the
			// warning is switched off even when the user presses No.
			if (dialogResponse.isCheckBoxChecked()) {
				warningsItem.setShowRemoveTmWarn(false);
				currentApplicationItemHolder.updateProjectConfigurationItem(warningsItem);
			}

			// Key indexes follow the button array built in openAreYouSureRemoveDialog: index 0 is
			// YES_BUTTON_VIEWABLE and index 1 is NO_BUTTON_VIEWABLE.
			switch (dialogResponse.getPressedKey()) {
			case 0: // "Yes" button
				param.setForceDeleteTm(true);
				break;
			case 1: // "No" button
				parameterPreprocessorResponse.setSkipFuther(true);
				break;
			default:
				throw new PendingException(
						String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey()));
			}

			return parameterPreprocessorResponse;
		}
	}

	protected static final String MESSAGE_DIALOG_TM_OPENED_VIEWABLE = Messages
			.getString("RemoveTmController.0");

	protected static final String MESSAGE_REMOVE_TM_VIEWABLE = Messages.getString("RemoveTmController.2");

	protected static final String TITLE_REMOVE_TM_VIEWABLE = Messages.getString("RemoveTmController.1");

	/**
	 * Injected services; each field becomes null again when its service is withdrawn through the
	 * matching remove method.
	 */
	private SegmentPreparatorService _segmentPreparatorService;

	private TmConnectorRegistryServiceHolder _tmConnectorRegistryServiceHolder;

	private TmService _tmService;

	@Override
	public Class<?> getParameterClass() {
		return RemoveTmParameter.class;
	}

	/**
	 * Throws if the project manager knows no MlProject for the id; callers then fetch the project
	 * again themselves.
	 */
	private void checkMlProject(String mlProjectId, ProjectManagerService projectManagerService) {
		MlProject mlProject = projectManagerService.getMlProject(mlProjectId);
		if (mlProject == null) {
			throw new ControllerServiceException("mlProject from specified mlProjectId is null");
		}
	}

	/**
	 * Precondition check for internalHandle; StringUtils.isEmpty treats both null and "" as empty,
	 * so a missing project id, an empty path array, or any entry lacking a locale or an id is
	 * rejected.
	 */
	private void checkParams(Object parameter) {
		RemoveTmParameter param = (RemoveTmParameter) parameter;

		String mlProjectId = param.getMlProjectId();
		if (StringUtils.isEmpty(mlProjectId)) {
			throw new ControllerServiceException("mlProjectId is empty");
		}

		int lenght = param.getTmPathList().length;
		if (lenght == 0) {
			throw new ControllerServiceException("tmPathsList is empty");
		}

		for (RemoveTmParameter.TmPath tmPath : param.getTmPathList()) {
			if (StringUtils.isEmpty(tmPath.getTargetLocale()) || StringUtils.isEmpty(tmPath.getTmId())) {
				throw new ControllerServiceException("targetLocale or tmId are empty");
			}
		}
	}

	/**
	 * The synchronized getters pair with the synchronized setters, so a request thread sees the
	 * reference most recently injected or cleared.
	 */
	private synchronized SegmentPreparatorService getSegmentPreparatorService() {
		return _segmentPreparatorService;
	}

	private synchronized TmConnectorRegistryServiceHolder getTmConnectorRegistryServiceHolder() {
		return _tmConnectorRegistryServiceHolder;
	}

	private synchronized TmService getTmService() {
		return _tmService;
	}

	/**
	 * Returns true at the first listed TM whose connection descriptor's connector id has data in
	 * the connector registry. When no registry service is present it returns false without reading
	 * the project at all. A TM id with no descriptor in its locale's configuration never counts as
	 * open.
	 */
	private boolean isTmOpen(ProjectManagerService projectManagerService, RemoveTmParameter param) {
		boolean tmOpened = false;

		Optional<TmConnectorRegistryService> optionalTmConnectorRegistryService = getTmConnectorRegistryServiceHolder()
				.getOptionalService();
		if (optionalTmConnectorRegistryService.isPresent()) {
			String mlProjectId = param.getMlProjectId();
			checkMlProject(mlProjectId, projectManagerService);

			MlProject mlProject = projectManagerService.getMlProject(mlProjectId);

			for (RemoveTmParameter.TmPath tmPath : param.getTmPathList()) {

				Locale targetLocale = Locale.makeLocale(tmPath.getTargetLocale());
				BlProject blProject = mlProject.getBlProject(targetLocale);
				TmProjectConfigurationItem item = blProject
						.getProjectConfigurationItem(TmProjectConfigurationItem.class);
				String tmId = tmPath.getTmId();
				TmConnectionDescriptor tmConnectionDescriptor = item.getTmConnectionDescriptorById(tmId);

				if (tmConnectionDescriptor != null) {
					String tmConnectorId = tmConnectionDescriptor.getTmConnectorId();
					TmConnectorRegistryService tmConnectorRegistryService = optionalTmConnectorRegistryService.get();
					if (tmConnectorRegistryService.getTmDataPerConnectorId(tmConnectorId) != null) {
						tmOpened = true;
						break;
					}
				}
			}
		}

		return tmOpened;
	}

	/**
	 * The pending item holds this same parameter object and the preprocessor, and the pendingId
	 * passed to the dialog links the user's answer back to them; the button order here fixes the
	 * key indexes the preprocessor expects.
	 */
	private void openAreYouSureRemoveDialog(RemoveTmParameter param) {
		PendingItemHolder pendingItemHolder = new PendingItemHolder(getCommandId(), param,
				new ReallyWantToDeleteTmPreprocessor());
		String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);

		displayMessage(new WuiMessageDialogParam(pendingId, ExecutorCallType.CONTROLLER,
				WuiMessageDialogParam.DialogType.WARNING, TITLE_REMOVE_TM_VIEWABLE, MESSAGE_REMOVE_TM_VIEWABLE, true,
				false, new String[] { WuiMessageDialogParam.YES_BUTTON_VIEWABLE,
						WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
	}

	/**
	 * Refreshes the active segments with TM refresh enabled, then queues new state for the editor
	 * and the TM lookup table so both show the results after removal.
	 */
	private void refreshEditor() {
		SegmentPartialPreparatorConfig config = new SegmentPartialPreparatorConfig();
		config.setRefreshTm(true);
		getSegmentPreparatorService().refreshActiveSegments(config);
		createState(getWuiElementHolder().getElement(XliffEditor.class));
		createState(getWuiElementHolder().getElement(TmLookupTable.class));
	}

	/**
	 * Only flags the project grid's TM view as needing a refresh and queues its state.
	 */
	private void refreshProjectTmPerspective() {
		ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);
		projectGrid.setProjectTmRefreshNeeded(true);
		createState(projectGrid);
	}

	/**
	 * For each path, removes the TM from that locale's configuration item and writes the item back
	 * to the BlProject. A TmServiceException stops the loop wrapped in a
	 * ControllerServiceException, and the entries processed before it stay removed.
	 */
	private void removeTm(ProjectManagerService projectManagerService, RemoveTmParameter param) {
		String mlProjectId = param.getMlProjectId();
		checkMlProject(mlProjectId, projectManagerService);

		MlProject mlProject = projectManagerService.getMlProject(mlProjectId);
		for (RemoveTmParameter.TmPath tmPath : param.getTmPathList()) {

			Locale targetLocale = Locale.makeLocale(tmPath.getTargetLocale());
			BlProject blProject = mlProject.getBlProject(targetLocale);
			TmProjectConfigurationItem item = blProject
					.getProjectConfigurationItem(TmProjectConfigurationItem.class);
			String tmId = tmPath.getTmId();
			try {
				getTmService().removeTm(item, tmId);
			} catch (TmServiceException e) {
				throw new ControllerServiceException(e);
			}

			blProject.updateProjectConfigurationItem(item);
		}
	}

	private synchronized void setSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
		this._segmentPreparatorService = segmentPreparatorService;
	}

	private synchronized void setTmConnectorRegistryServiceHolder(
			TmConnectorRegistryServiceHolder tmConnectorRegistryServiceHolder) {
		this._tmConnectorRegistryServiceHolder = tmConnectorRegistryServiceHolder;
	}

	private synchronized void setTmService(TmService tmService) {
		this._tmService = tmService;
	}

	private void showWarningTmOpened() {
		displaySimpleMessage(WuiMessageDialogParam.DialogType.WARNING, WuiMessageDialogParam.WARNING_TITLE_VIEWABLE,
				MESSAGE_DIALOG_TM_OPENED_VIEWABLE);
	}

	/**
	 * Stores the command id that openAreYouSureRemoveDialog later puts into the pending item.
	 */
	protected void activate(Map<String, Object> serviceProps) {
		saveCommandId(serviceProps);
	}

	protected void addSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
		setSegmentPreparatorService(segmentPreparatorService);
	}

	protected void addTmConnectorRegistryServiceHolder(
			TmConnectorRegistryServiceHolder tmConnectorRegistryServiceHolder) {
		setTmConnectorRegistryServiceHolder(tmConnectorRegistryServiceHolder);
	}

	protected void addTmService(TmService tmService) {
		setTmService(tmService);
	}

	/**
	 * Decision order: validate, refuse if any TM is open, ask for confirmation if needed,
	 * otherwise remove and refresh.
	 */
	@Override
	protected ModelAndView internalHandle(Object parameter) {

		checkParams(parameter);
		RemoveTmParameter param = (RemoveTmParameter) parameter;
		ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();

		if (!isTmOpen(projectManager, param)) {
			UpdatableConfigurationItemHolder defaultItemHolder = projectManager
					.getCurrentApplicationConfigurationItemHolder();
			WarningsConfigurationItem warningsItem = defaultItemHolder
					.getProjectConfigurationItem(WarningsConfigurationItem.class);
			// The dialog appears only if the warning preference is on and the request is not
			// forced. For example, a first call with the warning on and force false opens the
			// dialog; after Yes, force is true and removal runs.
			if (warningsItem.isShowRemoveTmWarn() && !param.isForceDeleteTm()) {
				openAreYouSureRemoveDialog(param);

			} else {
				removeTm(projectManager, param);
				refreshProjectTmPerspective();
				refreshEditor();
			}
		} else {
			showWarningTmOpened();
		}

		// Every branch returns the same empty model with the "simpleWuiView" view; dialogs and
		// refreshes reach the client through the queued states and messages.
		return new ModelAndView(new HashMap<>(0), "simpleWuiView");
	}

	/**
	 * Clears the field only when the withdrawn service is the current one, so a replacement
	 * injected earlier is not dropped.
	 */
	protected void removeSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
		if (segmentPreparatorService.equals(getSegmentPreparatorService())) {
			setSegmentPreparatorService(null);
		}
	}

	protected void removeTmConnectorRegistryServiceHolder(
			TmConnectorRegistryServiceHolder tmConnectorRegistryServiceHolder) {
		if (tmConnectorRegistryServiceHolder.equals(getTmConnectorRegistryServiceHolder())) {
			setTmConnectorRegistryServiceHolder(null);
		}
	}

	protected void removeTmService(TmService tmService) {
		if (tmService.equals(getTmService())) {
			setTmService(null);
		}
	}
}
