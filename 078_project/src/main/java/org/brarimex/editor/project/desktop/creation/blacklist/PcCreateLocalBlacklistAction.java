/*
 * Creates a new local blacklist folder from the project-creation dialog, registers it and passes
 * its id on as the event parameter of the sequence. checkParameter validates the request before
 * longProcess runs. If the chosen parent folder differs from the default blocklist directory,
 * longProcess may stop and queue the request behind a Yes/No warning. In that case
 * AreYouSurePreprocessor handles the answer and sets the proceed flag on that same parameter
 * object. Otherwise longProcess saves the parent path to the application configuration, creates
 * the blacklist, stores it in the registry, closes the create dialog and adds the new entry to the
 * project creation dialog. The three services arrive through the add/remove hooks and are read
 * through synchronized accessors.
 */
package org.brarimex.editor.project.desktop.creation.blacklist;

import java.io.File;
import java.io.IOException;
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
import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistService;
import org.brarimex.editor.blacklist.services.BlacklistServiceException;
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
import org.brarimex.editor.project.desktop.creation.blacklist.imports.PcImportIntoNewBlacklistEventParam;
import org.brarimex.editor.project.desktop.creation.model.BlacklistDialogData;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcCreateLocalBlacklistAction extends AbstractWuiAction {
	/**
	 * Handles the answer to the default-location warning. The "don't show again" checkbox is saved
	 * to the warnings configuration before the pressed button is read, so the preference is stored
	 * even when the user answers No.
	 */
	private static final class AreYouSurePreprocessor implements ParameterPreprocessor {
		@Override
		public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse) throws PendingException {

			PcCreateLocalBlacklistParameter param = (PcCreateLocalBlacklistParameter) parameter;
			ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
			// The message dialog is closed whatever button was pressed.
			preprocessorResponse.setCloseMessageDialog(true);

			ProjectManagerService projectManagerService = ContextHolder.getContext().getProjectManager();
			UpdatableConfigurationItemHolder currentApplicationItemHolder = projectManagerService
					.getCurrentApplicationConfigurationItemHolder();
			WarningsConfigurationItem warningsItem = currentApplicationItemHolder
					.getProjectConfigurationItem(WarningsConfigurationItem.class);

			if (dialogResponse.isCheckBoxChecked()) {
				warningsItem.setShowChangeDefaultLocationTmGlossaryBlocklistWarn(false);
				currentApplicationItemHolder.updateProjectConfigurationItem(warningsItem);
			}

			// 0 = "Yes" (proceed), 1 = "No" (skip)
			switch (dialogResponse.getPressedKey()) {
			case 0:
				// With proceed true, the first condition of the warning check in longProcess
				// fails, so that parameter goes straight to creation.
				param.setProceed(true);
				break;
			case 1:
				// No leaves proceed false and asks the pending machinery to go no further, so
				// nothing is created.
				preprocessorResponse.setSkipFuther(true);
				break;
			// Any index other than the two buttons offered by showWarning is an error.
			default:
				throw new PendingException(String.format("unsuported pressed key parameter: %s",
						dialogResponse.getPressedKey()));
			}

			return preprocessorResponse;
		}
	}

	private static final Logger LOG = LoggerFactory.getLogger(PcCreateLocalBlacklistAction.class);

	/**
	 * _VIEWABLE texts come from the message bundle and are thrown with the true flag. The plain
	 * strings report malformed parameters and are thrown without it.
	 */
	protected static final String ADDING_BLACKLIST_MONITOR_VIEWABLE = Messages
			.getString("PcCreateLocalBlacklistAction.4");

	protected static final String ALREADY_ADDED_BLACKLIST_IDS_NULL = "Parameter alreadyAddedBlacklistIds is null.";
	protected static final String BLACKLIST_ALREADY_ADDED_VIEWABLE = Messages
			.getString("PcCreateLocalBlacklistAction.5");
	protected static final String BLACKLIST_NAME_MUST_SPECIFY_VIEWABLE = Messages
			.getString("PcCreateLocalBlacklistAction.2");
	protected static final String BLACKLIST_PATH_BAD_VIEWABLE = Messages.getString("PcCreateLocalBlacklistAction.0");
	protected static final String BLACKLIST_PATH_PARAMETER_NULL = "Parameter blacklistPath is null.";
	protected static final String BLACKLIST_TYPE_BAD_VIEWABLE = Messages.getString("PcCreateLocalBlacklistAction.1");
	protected static final String BLOCKLIST_DEFAULT_DIR_CHANGE_VIEWABLE = Messages
			.getString("PcCreateLocalBlacklistAction.8");
	protected static final String CANT_LOAD_BLACKLIST_VIEWABLE = Messages.getString("PcCreateLocalBlacklistAction.3");
	protected static final String DIALOG_ID_PARAMETER_NULL = "Parameter dialogId is null.";
	protected static final String DIRECTORY_EXISTS_VIEWABLE = Messages.getString("PcCreateLocalBlacklistAction.7");

	protected static final String INVALID_TARGET_LOCALE = "Parameter targetLocale is invalid";
	protected static final String NEW_BLACKLIST_BAD_DIRECTORY_PATH_VIEWABLE = Messages
			.getString("PcCreateLocalBlacklistAction.6");
	protected static final String TARGET_LOCALE_NULL = "Parameter targetLocale is null";

	/**
	 * All three services stay null until the add hooks run, and a matching remove hook sets them
	 * back to null.
	 */
	private AppResourcesService _appResourcesService;
	private BlacklistService _blacklistService;
	private PcRegistryService _pcRegistryService;

	@Override
	public Class<?> getParameterClass() {
		return PcCreateLocalBlacklistParameter.class;
	}

	/**
	 * The result is the parent path joined with the sanitized name. A relative parent is rejected
	 * here, although checkParameter only checks that it exists and is a directory.
	 */
	private String checkAndPrepareNewLocalBlacklistPath(String parentPath, String folderName) {
		String folderPath = FilePathUtils.path(parentPath, folderName);
		File file = new File(folderPath);

		if (!file.isAbsolute()) {
			throw new ActionServiceException(NEW_BLACKLIST_BAD_DIRECTORY_PATH_VIEWABLE, true);
		}
		// An existing folder with the target name is refused rather than reused.
		if (file.exists()) {
			throw new ActionServiceException(DIRECTORY_EXISTS_VIEWABLE, true);
		}

		return folderPath;
	}

	/**
	 * Closes the create dialog by its id. updatePcDialog looks up the same WuiDialog element
	 * afterwards.
	 */
	private void closeCreateLocalBlacklistDialog(String dialogId) {
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

		atomicCloseDialog(dialog, dialogId);
	}

	/**
	 * The steps run in a fixed order: check the path, build the descriptor, reject duplicates,
	 * create, then check for abort. Cancellation is only noticed after createLocalBlacklist has
	 * returned.
	 */
	private BlacklistConnectionDescriptor createBlacklistConnectionDescriptor(PcCreateLocalBlacklistParameter param,
			ProcessMonitor monitor) throws BlacklistServiceException {
		String blacklistPath = prepareBlacklistPath(param);
		// The symbolic name keeps the raw user text; only the folder name is sanitized.
		String symbolicName = param.getBlacklistName();
		Locale targetLocale = Locale.makeLocale(param.getTargetLocale());
		boolean readOnly = param.isReadOnly();
		// A newly created blacklist is always marked selected.
		boolean selected = true;

		LocalBlacklistConnectionDescriptor localDescriptor = getBlacklistService().createLocalBlacklistDescriptor(
				blacklistPath, symbolicName, targetLocale, readOnly, selected);

		// The duplicate check runs before createLocalBlacklist, so a clash with an added entry
		// stops the action before any creation.
		if (!isAppropriateToAddBlacklist(localDescriptor, param.getAlreadyAddedBlacklistIds())) {
			throw new ActionServiceException(BLACKLIST_ALREADY_ADDED_VIEWABLE, true);
		}

		BlacklistConnectionDescriptor descriptor = getBlacklistService().createLocalBlacklist(localDescriptor);

		if (monitor.isAborted()) {
			throw new ProcessCancelledException();
		}

		return descriptor;
	}

	/**
	 * The accessors are synchronized so that services set or cleared by the hooks on another
	 * thread are seen here.
	 */
	private synchronized AppResourcesService getAppResourcesService() {
		return _appResourcesService;
	}

	private synchronized BlacklistService getBlacklistService() {
		return _blacklistService;
	}

	private synchronized PcRegistryService getPcRegistryService() {
		return _pcRegistryService;
	}

	/**
	 * Returns false at the first registry entry whose URL or symbolic name equals the new one. An
	 * empty id list gives true.
	 */
	private boolean isAppropriateToAddBlacklist(BlacklistConnectionDescriptor newBlacklistDesc,
			List<String> blacklistIds) {

		boolean isBlacklistAddable = true;
		for (String id : blacklistIds) {
			BlacklistConnectionDescriptor addedBlacklist = getPcRegistryService().getBlacklistDescriptor(id);
			if (addedBlacklist.getUrl().equals(newBlacklistDesc.getUrl())
					|| addedBlacklist.getSymbolicName().equals(newBlacklistDesc.getSymbolicName())) {
				isBlacklistAddable = false;
				break;
			}
		}

		return isBlacklistAddable;
	}

	/**
	 * The name is cleaned of forbidden characters only for use as the folder name.
	 */
	private String prepareBlacklistPath(PcCreateLocalBlacklistParameter param) {
		String blacklistFolderName = ReplaceForbiddenCharsUtils.replaceForbiddenChars(param.getBlacklistName());
		return checkAndPrepareNewLocalBlacklistPath(param.getBlacklistPath(), blacklistFolderName);
	}

	private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
		_appResourcesService = appResourcesService;
	}

	private synchronized void setBlacklistService(BlacklistService blacklistService) {
		_blacklistService = blacklistService;
	}

	private synchronized void setPcRegistryService(PcRegistryService pcRegistryService) {
		_pcRegistryService = pcRegistryService;
	}

	/**
	 * Stores the parameter with the preprocessor under the current command id. The button order
	 * Yes, No matches the pressed-key indexes 0 and 1 handled by AreYouSurePreprocessor.
	 */
	private void showWarning(ProgressActionData progressActionData, PcCreateLocalBlacklistParameter param) {
		String pendingId = getPendingPoolService()
				.addPendingItem(new PendingItemHolder(getCommandId(), param, new AreYouSurePreprocessor()));

		displayMessage(progressActionData, new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION,
				WuiMessageDialogParam.DialogType.WARNING, WuiMessageDialogParam.WARNING_TITLE_VIEWABLE,
				BLOCKLIST_DEFAULT_DIR_CHANGE_VIEWABLE, true, false, new String[] {
						WuiMessageDialogParam.YES_BUTTON_VIEWABLE, WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
	}

	/**
	 * Sends a one-entry map to the project creation dialog: the blacklist's target locale mapped
	 * to a single-element list holding the new entry, flagged valid. createState then records the
	 * updated dialog.
	 */
	private void updatePcDialog(String blacklistId, BlacklistConnectionDescriptor blacklistDesc) {
		boolean isValid = true;

		BlacklistDialogData blacklistData = new BlacklistDialogData(blacklistId, blacklistDesc, isValid);

		Map<Locale, List<BlacklistDialogData>> blacklist = Collections.singletonMap(blacklistDesc.getTargetLocale(),
				Collections.singletonList(blacklistData));

		PcDialogDataBuilder pcDialogBuilder = new PcDialogDataBuilder().setBlacklists(blacklist);
		Map<String, Object> updateDialogMap = pcDialogBuilder.build();

		InitDialogData initDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.PROJECT_CREATION);

		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

		dialog.updateDialog(initDialogData.getDialogId(), updateDialogMap);

		createState(dialog);
	}

	@Override
	protected void activate(Map<String, Object> map) {
		// Activation fails for any command id other than pcCreateLocalBlacklist.
		validateCommandId("pcCreateLocalBlacklist", map);
		saveCommandId(map);
	}

	protected void addAppResourcesService(AppResourcesService service) {
		setAppResourcesService(service);
	}

	protected void addBlacklistService(BlacklistService service) {
		setBlacklistService(service);
	}

	protected void addPcRegistryService(PcRegistryService service) {
		setPcRegistryService(service);
	}

	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		PcCreateLocalBlacklistParameter param = (PcCreateLocalBlacklistParameter) parameter;

		if (StringUtils.isEmpty(param.getBlacklistPath())) {
			throw new ActionServiceException(BLACKLIST_PATH_PARAMETER_NULL);
		}
		File file = new File(param.getBlacklistPath());
		if (!file.exists()) {
			throw new ActionServiceException(BLACKLIST_PATH_BAD_VIEWABLE, true);
		}
		if (!file.isDirectory()) {
			throw new ActionServiceException(BLACKLIST_TYPE_BAD_VIEWABLE, true);
		}
		if (StringUtils.isEmpty(param.getBlacklistName())) {
			throw new ActionServiceException(BLACKLIST_NAME_MUST_SPECIFY_VIEWABLE, true);
		}
		if (param.getTargetLocale() == null) {
			throw new ActionServiceException(TARGET_LOCALE_NULL);
		}
		if (!Locale.checkLocale(param.getTargetLocale())) {
			throw new ActionServiceException(INVALID_TARGET_LOCALE);
		}
		if (StringUtils.isEmpty(param.getDialogId())) {
			throw new ActionServiceException(DIALOG_ID_PARAMETER_NULL);
		}
		if (param.getAlreadyAddedBlacklistIds() == null) {
			throw new ActionServiceException(ALREADY_ADDED_BLACKLIST_IDS_NULL);
		}
	}

	@Override
	protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
		PcCreateLocalBlacklistParameter param = (PcCreateLocalBlacklistParameter) progressActionData.getActionParam();

		// If the blocklist directory cannot be resolved, the default path stays null. No path then
		// equals it, so the warning shows for any folder while it is enabled.
		String defaultBlocklistLocationPath = null;
		try {
			defaultBlocklistLocationPath = getAppResourcesService().getBlocklistDir().getAbsolutePath();
		} catch (IOException e) {
			LOG.error(e.getMessage());
		}

		ProjectManagerService projectManagerService = ContextHolder.getContext().getProjectManager();
		UpdatableConfigurationItemHolder currentApplicationItemHolder = projectManagerService
				.getCurrentApplicationConfigurationItemHolder();
		WarningsConfigurationItem warningsItem = currentApplicationItemHolder
				.getProjectConfigurationItem(WarningsConfigurationItem.class);

		// Example: proceed false, warning enabled, path "/work/lists" and default
		// "/app/blocklists". All three conditions hold, so the warning is queued and nothing is
		// created in this run.
		if (!param.isProceed() && warningsItem.isShowChangeDefaultLocationTmGlossaryBlocklistWarn()
				&& !param.getBlacklistPath().equals(defaultBlocklistLocationPath)) {
			showWarning(progressActionData, param);
			return;
		}
		// The parent path is saved before creation, so it stays stored even if creation fails
		// afterwards.
		ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
				.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
		projectPathsConfigurationItem.setBlacklistPath(param.getBlacklistPath());
		currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);

		ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
		notifyStart(progressActionData);
		monitor.message(ADDING_BLACKLIST_MONITOR_VIEWABLE);

		BlacklistConnectionDescriptor blacklistDesc;
		try {
			blacklistDesc = createBlacklistConnectionDescriptor(param, monitor);
		} catch (BlacklistServiceException e) {
			throw new ActionServiceException(CANT_LOAD_BLACKLIST_VIEWABLE, e, true);
		}

		// The registry assigns the id used by both the dialog update and the event parameter.
		String blacklistId = getPcRegistryService().addBlacklistTempData(blacklistDesc);

		// The create dialog is closed before the project creation dialog receives the new entry.
		closeCreateLocalBlacklistDialog(param.getDialogId());

		updatePcDialog(blacklistId, blacklistDesc);

		monitor.finished();

		// The event parameter carries the new id through the sequencer data.
		progressActionData.getSequencerData().setEventParam(new PcImportIntoNewBlacklistEventParam(blacklistId));
	}

	/**
	 * A service is cleared only when it matches the one currently held; any other instance is
	 * ignored.
	 */
	protected void removeAppResourcesService(AppResourcesService service) {
		if (getAppResourcesService().equals(service)) {
			setAppResourcesService(null);
		}
	}

	protected void removeBlacklistService(BlacklistService service) {
		if (service.equals(getBlacklistService())) {
			setBlacklistService(null);
		}
	}

	protected void removePcRegistryService(PcRegistryService service) {
		if (service.equals(getPcRegistryService())) {
			setPcRegistryService(null);
		}
	}

}
