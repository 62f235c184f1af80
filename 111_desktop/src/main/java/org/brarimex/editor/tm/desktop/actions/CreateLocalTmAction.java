package org.brarimex.editor.tm.desktop.actions;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtTmConfigurationItem;
import org.brarimex.editor.tm.actions.AbstractTmAction;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.LocalTmPathPreparator;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmPriorityProvider;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tm.validation.TmValidator;
import org.brarimex.editor.tm.validation.TmValidatorException;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.QtTmElement;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateLocalTmAction extends AbstractTmAction {

	/**
	 * Handles the answer to the dialog opened by showWarning: key 0 (the first button, Yes) sets
	 * proceed on the shared parameter so the next longProcess run skips the question, key 1 (No)
	 * stops further processing, and any other key raises PendingException.
	 */
	private static final class AreYouSurePreprocessor implements ParameterPreprocessor {

		public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
				throws PendingException {

			CreateLocalTmActionParameter param = (CreateLocalTmActionParameter) parameter;
			ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
			preprocessorResponse.setCloseMessageDialog(true);

			ProjectManagerService projectManagerService = ContextHolder.getContext().getProjectManager();
			UpdatableConfigurationItemHolder currentApplicationItemHolder = projectManagerService
					.getCurrentApplicationConfigurationItemHolder();
			WarningsConfigurationItem warningsItem = currentApplicationItemHolder
					.getProjectConfigurationItem(WarningsConfigurationItem.class);

			// The checkbox is applied before the key is examined, so ticking it turns the warning
			// off in the application configuration even when the user answers No or an unsupported
			// key arrives.
			if (dialogResponse.isCheckBoxChecked()) {
				warningsItem.setShowChangeDefaultLocationTmGlossaryBlocklistWarn(false);
				currentApplicationItemHolder.updateProjectConfigurationItem(warningsItem);
			}

			switch (dialogResponse.getPressedKey()) {
			case 0:
				param.setProceed(true);
				break;
			case 1:
				preprocessorResponse.setSkipFuther(true);
				break;
			default:
				throw new PendingException(
						String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey()));
			}

			return preprocessorResponse;
		}
	}

	/**
	 * Handles the answer to the dialog opened by openThereIsAllreadyPrimaryTmWarning: key 0 (OK)
	 * sets overwritePrimaryTm so the next run creates the TM despite the existing primary one, key
	 * 1 (Close) stops further processing, any other key raises PendingException.
	 */
	private static final class ThereIsAllreadyPrimaryTmPreprocessor implements ParameterPreprocessor {

		public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
				throws PendingException {

			CreateLocalTmActionParameter param = (CreateLocalTmActionParameter) parameter;

			ParameterPreprocessorResponse parameterPreprocessorResponse = new ParameterPreprocessorResponse();
			parameterPreprocessorResponse.setCloseMessageDialog(true);
			switch (dialogResponse.getPressedKey()) {
			case 0:
				param.setOverwritePrimaryTm(true);
				break;
			case 1:
				parameterPreprocessorResponse.setSkipFuther(true);
				break;
			default:
				throw new PendingException(
						String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey()));
			}

			return parameterPreprocessorResponse;
		}
	}

	private static final Logger LOG = LoggerFactory.getLogger(CreateLocalTmAction.class);

	/**
	 * Body text of the warning shown when the chosen TM folder is not the default memories
	 * directory.
	 */
	protected static final String TM_DEFAULT_DIR_CHANGE_VIEWABLE = Messages.getString("CreateLocalTmAction.5"); //$NON-NLS-1$

	private AppResourcesService _appResourcesService;

	private final TmValidator _tmValidator;

	public CreateLocalTmAction() {
		this(null);
	}

	/**
	 * A null validator falls back to a new TmValidator, which is what the public constructor
	 * relies on; subclasses may pass their own.
	 */
	protected CreateLocalTmAction(final TmValidator tmValidator) {
		_tmValidator = tmValidator == null ? new TmValidator() : tmValidator;
	}

	public Class<?> getParameterClass() {
		return CreateLocalTmActionParameter.class;
	}

	/**
	 * Asks the TM service to create the TM from the local descriptor and add the returned
	 * descriptor to the configuration item using the ML project's TM options. Service failures
	 * become ActionServiceException. The BL project configuration is saved only after both calls
	 * succeed, and the returned descriptor is the service's, not the input one.
	 */
	private TmConnectionDescriptor addTmInProject(BlProject currentBlProject,
			TmProjectConfigurationItem tmConfigurationItem, LocalTmConnectionDescriptor localDescriptor) {

		TmConnectionDescriptor descriptor = null;
		try {
			descriptor = getTmService().createLocalTm(localDescriptor);
			TmOptionsConfigurationItem tmOptionsItem = currentBlProject.getMlProject()
					.getProjectConfigurationItem(TmOptionsConfigurationItem.class);
			getTmService().addTm(tmConfigurationItem, descriptor, tmOptionsItem);
		} catch (TmServiceException e) {
			throw new ActionServiceException(e.getMessage(), e, true);
		}

		currentBlProject.updateProjectConfigurationItem(tmConfigurationItem);
		return descriptor;
	}

	/**
	 * Adds a replicated copy of the descriptor to the application-level quick tools TM list; only
	 * when the add returns non-null is the configuration saved and a UI state pushed that lists
	 * the new TM.
	 */
	private void addTmToQtTm(final TmConnectionDescriptor tm) {

		UpdatableConfigurationItemHolder applicationItemHolder = getProjectManagerService()
				.getCurrentApplicationConfigurationItemHolder();
		QtTmConfigurationItem qtTmItem = applicationItemHolder
				.getProjectConfigurationItem(QtTmConfigurationItem.class);

		TmConnectionDescriptor qtTm = getTmService().replicateDescriptor(tm);
		if (qtTmItem.addTmConnectionDescriptor(qtTm) != null) {
			applicationItemHolder.updateProjectConfigurationItem(qtTmItem);
			QtTmElement qtTmElement = getWuiElementHolder().getElement(QtTmElement.class);
			qtTmElement.setAddedTms(Arrays.asList(qtTm));
			createState(qtTmElement);
		}
	}

	private void closeCreateTmDialog(final CreateLocalTmActionParameter param) {
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		atomicCloseDialog(dialog, param.getDialogId());
	}

	/**
	 * Getter and setter share this object's lock so injection, removal and the read in longProcess
	 * do not interleave.
	 */
	private synchronized AppResourcesService getAppResourcesService() {
		return _appResourcesService;
	}

	private TmValidator getTmValidator() {
		return _tmValidator;
	}

	/**
	 * Registers the parameter under this action's command id so the user's answer reaches
	 * ThereIsAllreadyPrimaryTmPreprocessor; the button order OK, Close fixes keys 0 and 1.
	 */
	private void openThereIsAllreadyPrimaryTmWarning(CreateLocalTmActionParameter param,
			ProgressActionData progressActionData) {

		String pendingId = getPendingPoolService().addPendingItem(
				new PendingItemHolder(getCommandId(), param, new ThereIsAllreadyPrimaryTmPreprocessor()));
		displayMessage(progressActionData,
				new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION, WuiMessageDialogParam.DialogType.WARNING,
						Messages.getString("CreateLocalTmAction.3"), Messages.getString("CreateLocalTmAction.4"), //$NON-NLS-1$ //$NON-NLS-2$
						new String[] { WuiMessageDialogParam.OK_BUTTON_VIEWABLE,
								WuiMessageDialogParam.CLOSE_BUTTON_VIEWABLE }));
	}

	/**
	 * LocalTmPathPreparator checks the chosen folder and returns the path for the new TM built
	 * from it and the symbolic name; its failures become ActionServiceException.
	 */
	private String prepareTmPath(CreateLocalTmActionParameter param, String symbolicTmName) {
		try {
			return new LocalTmPathPreparator().checkAndPrepareNewLocalTmPath(param.getTmPath(), symbolicTmName);
		} catch (TmServiceException e) {
			throw new ActionServiceException(e.getMessage(), e, true);
		}
	}

	private void refreshProjectTmGrid() {
		ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);
		projectGrid.setProjectTmRefreshNeeded(true);
		createState(projectGrid);
	}

	private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
		_appResourcesService = appResourcesService;
	}

	/**
	 * Button order Yes, No gives AreYouSurePreprocessor keys 0 and 1.
	 */
	private void showWarning(ProgressActionData progressActionData, CreateLocalTmActionParameter param) {
		String pendingId = getPendingPoolService()
				.addPendingItem(new PendingItemHolder(getCommandId(), param, new AreYouSurePreprocessor()));
		displayMessage(progressActionData,
				new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION, WuiMessageDialogParam.DialogType.WARNING,
						WuiMessageDialogParam.WARNING_TITLE_VIEWABLE, TM_DEFAULT_DIR_CHANGE_VIEWABLE, true, false,
						new String[] { WuiMessageDialogParam.YES_BUTTON_VIEWABLE,
								WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
	}

	/**
	 * A null name to exclude means the symbolic name is checked against every TM already in the
	 * configuration item.
	 */
	private void validateTmName(String symbolicTmName, TmProjectConfigurationItem tmConfigurationItem) {
		try {
			String tmToExclude = null;
			getTmValidator().checkTmSymbName(tmConfigurationItem, symbolicTmName, tmToExclude);
		} catch (TmValidatorException e) {
			throw new ActionServiceException(e.getMessage(), e, true);
		}
	}

	/**
	 * Accepts activation only for the command id createLocalTm and stores it for the pending items
	 * created later.
	 */
	protected void activate(Map<String, Object> map) {
		validateCommandId("createLocalTm", map); //$NON-NLS-1$
		saveCommandId(map);
	}

	protected void addAppResourcesService(AppResourcesService service) {
		setAppResourcesService(service);
	}

	/**
	 * Rejects the request at the first empty field, checking name, then path, then target locale;
	 * the source locale is taken from the ML project in longProcess, so it is not required here.
	 */
	protected void checkParameter(Object parameter) throws ActionServiceException {
		CreateLocalTmActionParameter param = (CreateLocalTmActionParameter) parameter;
		if (StringUtils.isEmpty(param.getTmName())) {
			throw new ActionServiceException(Messages.getString("CreateLocalTmAction.0"), true); //$NON-NLS-1$

		}
		if (StringUtils.isEmpty(param.getTmPath())) {
			throw new ActionServiceException(Messages.getString("CreateLocalTmAction.1"), true); //$NON-NLS-1$

		}
		if (StringUtils.isEmpty(param.getTargetLocale())) {
			throw new ActionServiceException(Messages.getString("CreateLocalTmAction.2"), true); //$NON-NLS-1$

		}
	}

	protected void longProcess(ProgressActionData data) throws ActionServiceException {

		CreateLocalTmActionParameter param = (CreateLocalTmActionParameter) data.getActionParam();

		// If the memories directory cannot be resolved it stays null, and any non-null chosen path
		// then compares unequal, so the warning is shown whenever it is enabled and not yet
		// confirmed.
		String defaultTmLocationPath = null;
		try {
			defaultTmLocationPath = getAppResourcesService().getMemoriesDir().getAbsolutePath();
		} catch (IOException e) {
			LOG.error(e.getMessage());
		}

		ProjectManagerService projectManagerService = getProjectManagerService();
		UpdatableConfigurationItemHolder currentApplicationItemHolder = projectManagerService
				.getCurrentApplicationConfigurationItemHolder();
		WarningsConfigurationItem warningsItem = currentApplicationItemHolder
				.getProjectConfigurationItem(WarningsConfigurationItem.class);

		// All three must hold to ask. For example, a path equal to the default directory, a
		// disabled warning, or proceed set after Yes each go straight to creation.
		if (!param.isProceed() && warningsItem.isShowChangeDefaultLocationTmGlossaryBlocklistWarn()
				&& !param.getTmPath().equals(defaultTmLocationPath)) {
			showWarning(data, param);
		} else {
			ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
					.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
			// The chosen folder is saved as the application's TM directory before any of the
			// checks below, so it persists even if later steps fail.
			projectPathsConfigurationItem.setTmDirPath(param.getTmPath());
			currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);

			// first we push out a MlProject using it's id;
			// then we get it's current BlProject;
			// then use this BlProject as a current one;
			// then add btw new project TM inside it;
			checkMlProject(param, projectManagerService);

			MlProject mlProject = projectManagerService.getMlProject(param.getMlProjectId());
			// The target locale string picks which language's BlProject of the ML project receives
			// the TM.
			Locale targetLocale = Locale.makeLocale(param.getTargetLocale());
			BlProject currentBlProject = mlProject.getBlProject(targetLocale);
			checkBlProject(currentBlProject);

			// The monitor and start notification precede path preparation and name validation, so
			// those failures occur after progress has started.
			ProcessMonitor monitor = createDefaultProcessMonitor(data);
			notifyStart(data);

			String symbolicTmName = param.getTmName();
			String tmPath = prepareTmPath(param, symbolicTmName);

			TmProjectConfigurationItem tmConfigurationItem = currentBlProject
					.getProjectConfigurationItem(TmProjectConfigurationItem.class);

			TmOptionsConfigurationItem tmOptionsItem = currentBlProject.getMlProject()
					.getProjectConfigurationItem(TmOptionsConfigurationItem.class);

			validateTmName(symbolicTmName, tmConfigurationItem);

			Locale sourceLocale = mlProject.getSourceLocale();
			LocalTmConnectionDescriptor localDescriptor = getTmService().createLocalTmDescriptor(tmPath,
					symbolicTmName, sourceLocale, targetLocale, param.isReadOnly(), param.isSelected(),
					TmPriorityProvider.convertToBooleanValue(param.getPriority()));

			ObjectHolder<String> tmRestrictionErrorMessage = new ObjectHolder<String>();
			// Restrictions are checked only for a TM that will be selected; the holder receives
			// the message shown if canSelectTm refuses.
			boolean displayTmRestrictionError = localDescriptor.isSelected()
					&& !getTmRestrictionsService().canSelectTm(localDescriptor, tmConfigurationItem,
							getTmService().getLocalTmSizeCalculator(), tmRestrictionErrorMessage, monitor, tmOptionsItem);
			boolean thereIsAlreadyPrimaryTm = tmConfigurationItem.isThereAlreadyPrimaryTm();

			// Stays the unsaved local descriptor when the run ends in one of the two dialogs
			// below.
			TmConnectionDescriptor descriptorFromProject = localDescriptor;

			// Restriction errors take precedence over the primary TM question, which is skipped
			// once the user has confirmed the overwrite.
			if (displayTmRestrictionError) {
				displaySimpleMessage(data, WuiMessageDialogParam.DialogType.ERROR,
						WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, tmRestrictionErrorMessage.getObject());
			} else if (localDescriptor.isPrimary() && thereIsAlreadyPrimaryTm && !param.isOverwritePrimaryTm()) {
				openThereIsAllreadyPrimaryTmWarning(param, data);
			} else {
				// The project's descriptor, not the local one, is what goes into the quick tools
				// list and the event parameter.
				descriptorFromProject = addTmInProject(currentBlProject, tmConfigurationItem, localDescriptor);
				addTmToQtTm(descriptorFromProject);
				monitor.finished();
				closeCreateTmDialog(param);
				refreshProjectTmGrid();
				refreshEditor();
			}
			// Set in every branch after the default-location check, so the event parameter carries
			// the created descriptor or, when a dialog stopped the run, the uncreated local one.
			data.getSequencerData().setEventParam(new ImportIntoNewTmEventParam(descriptorFromProject));
		}
	}

	/**
	 * Clears the service only when the one being removed is the current one.
	 */
	protected void removeAppResourcesService(AppResourcesService service) {
		if (getAppResourcesService().equals(service)) {
			setAppResourcesService(null);
		}
	}
}
