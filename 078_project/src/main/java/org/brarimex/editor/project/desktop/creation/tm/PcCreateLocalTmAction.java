/*
 * Creates a new local translation memory in a folder chosen from the project creation dialog and
 * adds it to that dialog. checkParameter validates the request first. longProcess then does one of
 * two things. If the warning is enabled, the parameter is not yet marked to proceed, and the
 * chosen folder differs from the application memories directory, it parks the parameter in the
 * pending pool and shows a warning. Otherwise it saves the folder as the TM directory path,
 * creates the TM through TmService, registers it with PcRegistryService, closes the creation
 * dialog and pushes the TM into the project creation dialog. AreYouSurePreprocessor handles the
 * warning's answer by setting the proceed flag on that parked parameter.
 */
package org.brarimex.editor.project.desktop.creation.tm;

import java.io.File;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.commons.utils.ReplaceForbiddenCharsUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.desktop.creation.PcDialogDataBuilder;
import org.brarimex.editor.project.desktop.creation.model.TmDialogData;
import org.brarimex.editor.project.desktop.creation.tm.imports.PcImportIntoNewTmEventParam;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmPriorityProvider;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcCreateLocalTmAction extends AbstractWuiAction {
	// handles the answer to the non-default TM location warning.
	private final static class AreYouSurePreprocessor implements ParameterPreprocessor {

		/**
		 * Reads the answer to the warning built in showWarning. Pressed key 0 sets proceed on the
		 * parked parameter, so a later longProcess run with it takes the creation branch. Key 1
		 * marks the response to skip further processing. Any other key throws PendingException.
		 */
		@Override
		public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
				throws PendingException {

			PcCreateLocalTmParameter param = (PcCreateLocalTmParameter) parameter;

			ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
			// Closing the message dialog is requested up front, so it applies to both accepted
			// keys.
			preprocessorResponse.setCloseMessageDialog(true);

			ProjectManagerService projectManagerService = ContextHolder.getContext().getProjectManager();
			UpdatableConfigurationItemHolder currentApplicationItemHolder = projectManagerService
					.getCurrentApplicationConfigurationItemHolder();

			WarningsConfigurationItem warningsItem = currentApplicationItemHolder
					.getProjectConfigurationItem(WarningsConfigurationItem.class);
			// The checkbox is handled before the key is examined. Ticking it turns the warning off
			// in the application configuration even when the answer is key 1 or an unsupported
			// key.
			if (dialogResponse.isCheckBoxChecked()) {
				warningsItem.setShowChangeDefaultLocationTmGlossaryBlocklistWarn(false);
				currentApplicationItemHolder.updateProjectConfigurationItem(warningsItem);
			}

			switch (dialogResponse.getPressedKey()) {
			case 1: {
				preprocessorResponse.setSkipFuther(true);
				break;
			}
			case 0: {
				param.setProceed(true);
				break;
			}
			default: {
				throw new PendingException(
						String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey()));
			}
			}

			return preprocessorResponse;
		}
	}

	/**
	 * Used only to report a failed lookup of the memories directory in longProcess.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(PcCreateLocalTmAction.class);

	/**
	 * The VIEWABLE texts come from the message bundle and are always passed to
	 * ActionServiceException with the flag true. The plain literals used in checkParameter are
	 * passed without that flag.
	 */
	protected static final String ADDING_TM_MONITOR_VIEWABLE = Messages.getString("PcCreateLocalTmAction.4"); //$NON-NLS-1$

	protected static final String CANT_LOAD_TM_VIEWABLE = Messages.getString("PcCreateLocalTmAction.3"); //$NON-NLS-1$

	protected static final String DIALOG_ID_PARAMETER_NULL = "Parameter dialogId is null."; //$NON-NLS-1$

	protected static final String DIRECTORY_EXISTS_VIEWABLE = Messages.getString("PcCreateLocalTmAction.7"); //$NON-NLS-1$

	protected static final String INVALID_SOURCE_LOCALE = "Parameter sourceLocale is invalid"; //$NON-NLS-1$

	protected static final String INVALID_TARGET_LOCALE = "Parameter targetLocale is invalid"; //$NON-NLS-1$

	protected static final String NEW_TM_BAD_DIRECTORY_PATH_VIEWABLE = Messages.getString("PcCreateLocalTmAction.6"); //$NON-NLS-1$

	protected static final String NON_MATCHING_SOURCE_LOCALES = "tmSourceLocale doesn't match with projectSourceLocale."; //$NON-NLS-1$

	protected static final String NON_MATCHING_TARGET_LOCALES = "tmTargetLocale doesn't match with projectTargetLocale."; //$NON-NLS-1$

	protected static final String TM_ALREADY_ADDED_VIEWABLE = Messages.getString("PcCreateLocalTmAction.5"); //$NON-NLS-1$

	protected static final String TM_DEFAULT_DIR_CHANGE_VIEWABLE = Messages.getString("PcCreateLocalTmAction.8"); //$NON-NLS-1$

	protected static final String TM_NAME_MUST_SPECIFY_VIEWABLE = Messages.getString("PcCreateLocalTmAction.2"); //$NON-NLS-1$

	protected static final String TM_PATH_BAD_VIEWABLE = Messages.getString("PcCreateLocalTmAction.0"); //$NON-NLS-1$

	protected static final String TM_PATH_PARAMETER_NULL = "Parameter tmPath is null."; //$NON-NLS-1$

	protected static final String TM_TYPE_BAD_VIEWABLE = Messages.getString("PcCreateLocalTmAction.1"); //$NON-NLS-1$

	/**
	 * The three services are set and cleared through the add and remove methods and read through
	 * synchronized getters. They are null before injection and after removal.
	 */
	private AppResourcesService _appResourcesService;

	private PcRegistryService _pcRegistryService;

	private TmService _tmService;

	/**
	 * Joins the parent folder and the sanitized TM name into the new TM folder path. The result
	 * must be absolute and must not exist yet, so a new TM never reuses an existing folder. Both
	 * failures are shown to the user.
	 */
	private String checkAndPrepareNewLocalTmPath(String parentPath, String folderName) {
		String folderPath = FilePathUtils.path(parentPath, folderName);

		File file = new File(folderPath);

		if (!file.isAbsolute()) {
			throw new ActionServiceException(NEW_TM_BAD_DIRECTORY_PATH_VIEWABLE, true);
		}

		if (file.exists()) {
			throw new ActionServiceException(DIRECTORY_EXISTS_VIEWABLE, true);
		}

		return folderPath;
	}

	/**
	 * Closes the create-local-TM dialog, identified by the dialog id sent with the request.
	 */
	private void closeCreateLocalTmDialog(String dialogId) {
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

		atomicCloseDialog(dialog, dialogId);
	}

	/**
	 * Runs in a fixed order: path check, descriptor creation, duplicate check against the dialog's
	 * TMs, createLocalTm, then the abort check. The cancel check runs only after createLocalTm
	 * returns, so cancelling does not interrupt that call. Instead it makes this method throw
	 * ProcessCancelledException instead of returning the descriptor.
	 */
	private TmConnectionDescriptor createTmConnectionDescriptor(PcCreateLocalTmParameter param, ProcessMonitor monitor)
			throws TmServiceException {
		String tmPath = prepareTmPath(param);
		String symbolicName = param.getTmName();
		Locale sourceLocale = Locale.makeLocale(param.getSourceLocale());
		Locale targetLocale = Locale.makeLocale(param.getTargetLocale());
		boolean readOnly = param.isReadOnly();
		// A newly created TM is always marked selected.
		boolean selected = true;
		// The priority string from the dialog is turned into the primary flag by
		// TmPriorityProvider.
		boolean primary = TmPriorityProvider.convertToBooleanValue(param.getPriority());

		LocalTmConnectionDescriptor localDescriptor = getTmService().createLocalTmDescriptor(tmPath, symbolicName,
				sourceLocale, targetLocale, readOnly, selected, primary);
		// Rejects the new TM when its URL or symbolic name equals that of a TM already listed in
		// the project creation dialog, before the TM is created on disk.
		if (!isAppropriateToAddTm(localDescriptor, param.getAlreadyAddedTmIds())) {
			throw new ActionServiceException(TM_ALREADY_ADDED_VIEWABLE, true);
		}
		TmConnectionDescriptor descriptor = getTmService().createLocalTm(localDescriptor);

		if (monitor.isAborted()) {
			throw new ProcessCancelledException();
		}

		return descriptor;
	}

	private synchronized AppResourcesService getAppResourcesService() {
		return _appResourcesService;
	}

	private synchronized PcRegistryService getPcRegistryService() {
		return _pcRegistryService;
	}

	private synchronized TmService getTmService() {
		return _tmService;
	}

	/**
	 * Returns false as soon as any listed TM has the same URL or the same symbolic name as the new
	 * one, and true for an empty list. For example, an existing TM named Legal blocks a new TM
	 * named Legal even in another folder. tmIds must not be null, and each id is resolved through
	 * the registry.
	 */
	private boolean isAppropriateToAddTm(TmConnectionDescriptor newTmDesc, List<String> tmIds) {
		boolean isTmAddable = true;

		for (String id : tmIds) {
			TmConnectionDescriptor addedTm = getPcRegistryService().getTmDescriptor(id);

			if (addedTm.getUrl().equals(newTmDesc.getUrl())
					|| addedTm.getSymbolicName().equals(newTmDesc.getSymbolicName())) {
				isTmAddable = false;

				break;
			}
		}

		return isTmAddable;
	}

	/**
	 * Only the folder name has forbidden characters replaced. The symbolic name passed to
	 * createLocalTmDescriptor keeps the TM name exactly as entered.
	 */
	private String prepareTmPath(PcCreateLocalTmParameter param) {
		String tmFolderName = ReplaceForbiddenCharsUtils.replaceForbiddenChars(param.getTmName());

		return checkAndPrepareNewLocalTmPath(param.getTmPath(), tmFolderName);
	}

	private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
		_appResourcesService = appResourcesService;
	}

	private synchronized void setPcRegistryService(PcRegistryService pcRegistryService) {
		_pcRegistryService = pcRegistryService;
	}

	private synchronized void setTmService(TmService tmService) {
		_tmService = tmService;
	}

	/**
	 * Parks the parameter together with AreYouSurePreprocessor in the pending pool under this
	 * action's command id. The returned pendingId goes into the message dialog so its answer
	 * reaches that pending item.
	 */
	private void showWarning(ProgressActionData progressActionData, PcCreateLocalTmParameter param) {
		String pendingId = getPendingPoolService()
				.addPendingItem(new PendingItemHolder(getCommandId(), param, new AreYouSurePreprocessor()));

		displayMessage(progressActionData,
				new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION, WuiMessageDialogParam.DialogType.WARNING,
						WuiMessageDialogParam.WARNING_TITLE_VIEWABLE, TM_DEFAULT_DIR_CHANGE_VIEWABLE, true, false,
						WuiMessageDialogParam.YES_BUTTON_VIEWABLE, WuiMessageDialogParam.NO_BUTTON_VIEWABLE));
	}

	/**
	 * Sends the project creation dialog a one-entry TM map keyed by the TM's source and target
	 * locale pair, holding a single entry marked valid. The dialog is found through the init
	 * dialog data of the project creation dialog, and createState follows the update.
	 */
	private void updatePcDialog(String tmId, TmConnectionDescriptor tmDesc) {
		/*
		 * Add the new TM to the project creation dialog
		 */
		AbstractMap.SimpleEntry<Locale, Locale> localePairDirection = new AbstractMap.SimpleEntry<Locale, Locale>(
				tmDesc.getSourceLocale(), tmDesc.getTargetLocale());
		boolean isValid = true;
		TmDialogData tmData = new TmDialogData(tmId, tmDesc, isValid);

		Map<AbstractMap.SimpleEntry<Locale, Locale>, List<TmDialogData>> tm = Collections
				.singletonMap(localePairDirection, Collections.singletonList(tmData));
		PcDialogDataBuilder pcDialogBuilder = new PcDialogDataBuilder().setTms(tm);

		Map<String, Object> updateDialogMap = pcDialogBuilder.build();
		InitDialogData initDialogData = getInitDialogDataCollector()
				.getInitDialogData(FrequentDialog.PROJECT_CREATION);

		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		dialog.updateDialog(initDialogData.getDialogId(), updateDialogMap);

		createState(dialog);
	}

	/**
	 * Tells the action framework to cast incoming parameters to PcCreateLocalTmParameter.
	 */
	public Class<?> getParameterClass() {
		return PcCreateLocalTmParameter.class;
	}

	/**
	 * Checks that the command id is pcCreateLocalTm, then saves it. showWarning later reads it
	 * back through getCommandId.
	 */
	protected void activate(Map<String, Object> map) {
		validateCommandId("pcCreateLocalTm", map);

		saveCommandId(map);
	}

	protected void addAppResourcesService(AppResourcesService service) {
		setAppResourcesService(service);
	}

	protected void addPcRegistryService(PcRegistryService service) {
		setPcRegistryService(service);
	}

	protected void addTmService(TmService service) {
		setTmService(service);
	}

	/**
	 * Checks run in order, and the first failure throws. The order is: path not empty, path
	 * exists, path is a directory, name not empty, source locale valid, target locale valid,
	 * dialog id not empty.
	 */
	protected void checkParameter(Object parameter) throws ActionServiceException {
		PcCreateLocalTmParameter param = (PcCreateLocalTmParameter) parameter;

		if (StringUtils.isEmpty(param.getTmPath())) {
			throw new ActionServiceException(TM_PATH_PARAMETER_NULL);
		}

		File file = new File(param.getTmPath());

		if (!file.exists()) {
			throw new ActionServiceException(TM_PATH_BAD_VIEWABLE, true);
		}

		if (!file.isDirectory()) {
			throw new ActionServiceException(TM_TYPE_BAD_VIEWABLE, true);
		}

		if (StringUtils.isEmpty(param.getTmName())) {
			throw new ActionServiceException(TM_NAME_MUST_SPECIFY_VIEWABLE, true);
		}

		if (!Locale.checkLocale(param.getSourceLocale())) {
			throw new ActionServiceException(INVALID_SOURCE_LOCALE);
		}

		if (!Locale.checkLocale(param.getTargetLocale())) {
			throw new ActionServiceException(INVALID_TARGET_LOCALE);
		}

		if (StringUtils.isEmpty(param.getDialogId())) {
			throw new ActionServiceException(DIALOG_ID_PARAMETER_NULL);
		}
	}

	protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
		PcCreateLocalTmParameter param = (PcCreateLocalTmParameter) progressActionData.getActionParam();
		// Stays null if the memories directory cannot be resolved. The equals test below is then
		// false, so the warning shows whenever it is enabled and proceed is not set.
		String defaultTmLocationPath = null;
		try {
			defaultTmLocationPath = getAppResourcesService().getMemoriesDir().getAbsolutePath();
		} catch (IOException e) {
			LOG.error(e.getMessage());
		}

		ProjectManagerService projectManagerService = ContextHolder.getContext().getProjectManager();
		UpdatableConfigurationItemHolder currentApplicationItemHolder = projectManagerService
				.getCurrentApplicationConfigurationItemHolder();

		WarningsConfigurationItem warningsItem = currentApplicationItemHolder
				.getProjectConfigurationItem(WarningsConfigurationItem.class);

		// The warning is shown only when all three hold. When it is shown, nothing is created in
		// this run.
		if (!param.isProceed() && warningsItem.isShowChangeDefaultLocationTmGlossaryBlocklistWarn()
				&& !param.getTmPath().equals(defaultTmLocationPath)) {
			showWarning(progressActionData, param);
		} else {
			ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
					.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
			// The chosen folder is stored as the TM directory path before creation starts, so it
			// is kept even if creation fails afterwards.
			projectPathsConfigurationItem.setTmDirPath(param.getTmPath());
			currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);

			ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

			notifyStart(progressActionData);

			monitor.message(ADDING_TM_MONITOR_VIEWABLE);

			TmConnectionDescriptor tmDesc;

			try {
				tmDesc = createTmConnectionDescriptor(param, monitor);
			} catch (TmServiceException e) {
				// A TmService failure is rethrown as a user-visible error with the original cause
				// attached.
				throw new ActionServiceException(CANT_LOAD_TM_VIEWABLE, e, true);
			}

			// The registry's temporary id is used both for the dialog update and for the event
			// parameter below.
			String tmId = getPcRegistryService().addTmTempData(tmDesc);

			closeCreateLocalTmDialog(param.getDialogId());

			updatePcDialog(tmId, tmDesc);

			monitor.finished();
			// Hands the new TM id to the sequencer as the event parameter for the step that
			// follows this action.
			progressActionData.getSequencerData().setEventParam(new PcImportIntoNewTmEventParam(tmId));
		}
	}

	/**
	 * Clears the reference only when the given service equals the current one. Any other service
	 * is ignored.
	 */
	protected void removeAppResourcesService(AppResourcesService service) {
		if (getAppResourcesService().equals(service)) {
			setAppResourcesService(null);
		}
	}

	/**
	 * Same rule as removeAppResourcesService, with the comparison made on the given service.
	 */
	protected void removePcRegistryService(PcRegistryService service) {
		if (service.equals(getPcRegistryService())) {
			setPcRegistryService(null);
		}
	}

	/**
	 * Same rule, applied to the TM service.
	 */
	protected void removeTmService(TmService service) {
		if (service.equals(getTmService())) {
			setTmService(null);
		}
	}
}
