/*
 * Creates a new local blacklist in a user-chosen directory and registers it in the current
 * application's quick-tools configuration. activate validates and saves the command id, and
 * checkParameter requires a dialog id, target locale, name and path. longProcess compares the
 * chosen path with the application's blocklist directory. If they differ, the warning is enabled
 * and the request is not yet confirmed, it parks the parameter as a pending item and shows a
 * Yes/No warning, whose answer AreYouSurePreprocessor handles. Otherwise it remembers the path,
 * prepares the file path and creates the blacklist. It then stores and persists the descriptor,
 * updates QtBlacklistElement, passes the new id on as an event parameter and closes the dialog.
 */
package org.brarimex.editor.quicktools.blacklist;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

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
import org.brarimex.editor.blacklist.services.LocalBlacklistPathPreparator;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtBlacklistConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.QtBlacklistElement;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtCreateLocalBlacklistAction extends AbstractWuiAction {

	/**
	 * Handles the answer to the location warning for the parameter stored in the pending item, and
	 * always asks for the message dialog to be closed.
	 */
	private final static class AreYouSurePreprocessor implements ParameterPreprocessor {

		@Override
		public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse) throws PendingException {
			QtCreateLocalBlacklistParameter param = (QtCreateLocalBlacklistParameter) parameter;
			ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
			preprocessorResponse.setCloseMessageDialog(true);
			ProjectManagerService projectManagerService = ContextHolder.getContext().getProjectManager();
			UpdatableConfigurationItemHolder currentApplicationItemHolder = projectManagerService.getCurrentApplicationConfigurationItemHolder();
			WarningsConfigurationItem warningsItem = currentApplicationItemHolder
			        .getProjectConfigurationItem(WarningsConfigurationItem.class);
			// The checkbox is handled before the key switch, so turning the warning off is
			// persisted even when the user declines.
			if(dialogResponse.isCheckBoxChecked()) {
				warningsItem.setShowChangeDefaultLocationTmGlossaryBlocklistWarn(false);
				currentApplicationItemHolder.updateProjectConfigurationItem(warningsItem);
			}
			// Key 0 sets proceed on the parameter, which lets longProcess bypass the warning
			// branch; key 1 sets skip-further; any other key raises PendingException.
			switch(dialogResponse.getPressedKey()) {
				case 0:
					param.setProceed(true);
					break;
				case 1:
					preprocessorResponse.setSkipFuther(true);
					break;
				default:
					throw new PendingException(String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey())); //$NON-NLS-1$
			}
			return preprocessorResponse;
		}

	}

	private static final Logger LOG = LoggerFactory.getLogger(QtCreateLocalBlacklistAction.class);

	protected static final String BLACKLIST_DEFAULT_DIR_CHANGE_VIEWABLE = Messages.getString("QtCreateLocalBlacklistAction.3"); //$NON-NLS-1$

	protected static final String BLACKLIST_NAME_NOT_SPECIFIED_VIEWABLE = Messages.getString("QtCreateLocalBlacklistAction.0"); //$NON-NLS-1$

	protected static final String BLACKLIST_PATH_NOT_SPECIFIED_VIEWABLE = Messages.getString("QtCreateLocalBlacklistAction.1"); //$NON-NLS-1$

	protected static final String CANT_CREATE_LOCAL_BLACKLIST_VIEWABLE = Messages.getString("QtCreateLocalBlacklistAction.2"); //$NON-NLS-1$

	/**
	 * Plain-text messages for the two checks that use the one-argument ActionServiceException
	 * constructor.
	 */
	protected static final String PARAM_DIALOG_ID_EMPTY = "Parameter dialogId is null or empty."; //$NON-NLS-1$

	protected static final String PARAM_TARGET_LOCALE_EMPTY = "Parameter targetLocale is null or empty."; //$NON-NLS-1$

	/**
	 * Set and cleared through the add and remove methods; longProcess uses both services, so they
	 * must be set before it runs.
	 */
	private AppResourcesService _appResourcesService;

	private BlacklistService _blacklistService;

	@Override
	public Class<?> getParameterClass() {
		return QtCreateLocalBlacklistParameter.class;
	}

	/**
	 * Builds a writable, selected local descriptor for the prepared path, asks the blacklist
	 * service to create the blacklist from it and returns that call's result. A
	 * BlacklistServiceException from the creation becomes an ActionServiceException with the
	 * cannot-create message.
	 */
	private BlacklistConnectionDescriptor createDescriptor(String blacklistPath, QtCreateLocalBlacklistParameter param) {
		String blacklistName = param.getBlacklistName();
		Locale targetLocale = Locale.makeLocale(param.getTargetLocale());
		boolean readOnly = false;
		boolean selected = true;
		LocalBlacklistConnectionDescriptor localDescriptor = getBlacklistService().createLocalBlacklistDescriptor(blacklistPath, blacklistName, targetLocale,
		        readOnly, selected);
		try {
			return getBlacklistService().createLocalBlacklist(localDescriptor);
		} catch(BlacklistServiceException e) {
			throw new ActionServiceException(CANT_CREATE_LOCAL_BLACKLIST_VIEWABLE, e, true);
		}
	}

	/**
	 * Synchronized on the instance, so references changed by add or remove on another thread are
	 * seen here.
	 */
	private synchronized AppResourcesService getAppResourcesService() {
		return _appResourcesService;
	}

	private synchronized BlacklistService getBlacklistService() {
		return _blacklistService;
	}

	private ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}

	private void removeDialog(String dialogId) {
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		atomicCloseDialog(dialog, dialogId);
	}

	private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
		_appResourcesService = appResourcesService;
	}

	private synchronized void setBlacklistService(BlacklistService blacklistService) {
		_blacklistService = blacklistService;
	}

	/**
	 * Registers a pending item holding the command id, this parameter and a new
	 * AreYouSurePreprocessor. It then shows a warning dialog tied to the returned pending id, with
	 * Yes and No buttons.
	 */
	private void showWarning(ProgressActionData progressActionData, QtCreateLocalBlacklistParameter param) {
		String pendingId = getPendingPoolService().addPendingItem(new PendingItemHolder(getCommandId(), param, new AreYouSurePreprocessor()));
		displayMessage(progressActionData, new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION, WuiMessageDialogParam.DialogType.WARNING,
		        WuiMessageDialogParam.WARNING_TITLE_VIEWABLE, BLACKLIST_DEFAULT_DIR_CHANGE_VIEWABLE, true, false, new String[] { WuiMessageDialogParam.YES_BUTTON_VIEWABLE,
		                WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
	}

	/**
	 * Replaces the element's added-blacklists list with a one-item list of the new descriptor and
	 * hands the element to createState.
	 */
	private void updateQtBlacklistsWuiElement(BlacklistConnectionDescriptor descriptor) {
		QtBlacklistElement qtBlacklistsElement = getWuiElementHolder().getElement(QtBlacklistElement.class);
		qtBlacklistsElement.setAddedBlacklists(Collections.singletonList(descriptor));
		createState(qtBlacklistsElement);
	}

	@Override
	protected void activate(Map<String, Object> map) {
		validateCommandId("qtCreateLocalBlacklist", map);
		saveCommandId(map);
	}

	protected void addAppResourcesService(AppResourcesService service) {
		setAppResourcesService(service);
	}

	protected void addBlacklistService(BlacklistService service) {
		setBlacklistService(service);
	}

	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		QtCreateLocalBlacklistParameter param = (QtCreateLocalBlacklistParameter) parameter;
		if(StringUtils.isEmpty(param.getDialogId())) {
			throw new ActionServiceException(PARAM_DIALOG_ID_EMPTY);
		}
		if(StringUtils.isEmpty(param.getTargetLocale())) {
			throw new ActionServiceException(PARAM_TARGET_LOCALE_EMPTY);
		}
		if(StringUtils.isEmpty(param.getBlacklistName())) {
			throw new ActionServiceException(BLACKLIST_NAME_NOT_SPECIFIED_VIEWABLE, true);
		}
		if(StringUtils.isEmpty(param.getBlacklistPath())) {
			throw new ActionServiceException(BLACKLIST_PATH_NOT_SPECIFIED_VIEWABLE, true);
		}
	}

	@Override
	protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
		QtCreateLocalBlacklistParameter param = (QtCreateLocalBlacklistParameter) progressActionData.getActionParam();
		String defaultBlocklistLocationPath = null;
		// If the blocklist directory cannot be resolved, the error is only logged and the default
		// path stays null. The equals test below then never matches, so the warning appears
		// whenever it is enabled and not yet confirmed.
		try {
			defaultBlocklistLocationPath = getAppResourcesService().getBlocklistDir().getAbsolutePath();
		} catch(IOException e) {
			LOG.error(e.getMessage());
		}

		UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager().getCurrentApplicationConfigurationItemHolder();
		WarningsConfigurationItem warningsItem = currentApplicationItemHolder.getProjectConfigurationItem(WarningsConfigurationItem.class);

		// Ask for confirmation when a non-default location is chosen, unless already confirmed or the warning is turned off
		if(!param.isProceed() && warningsItem.isShowChangeDefaultLocationTmGlossaryBlocklistWarn() && !param.getBlacklistPath().equals(defaultBlocklistLocationPath)) {
			showWarning(progressActionData, param);
		} else {
			// The chosen directory is saved as the project's blacklist path before creation is
			// attempted, so it is kept even if creating the blacklist fails.
			ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
			        .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
			projectPathsConfigurationItem.setBlacklistPath(param.getBlacklistPath());
			currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);

			// The path handed to createDescriptor comes from LocalBlacklistPathPreparator, given
			// the chosen directory and the blacklist name, rather than being the directory itself.
			String blacklistPath = new LocalBlacklistPathPreparator().checkAndPrepareNewLocalBlacklistPath(param.getBlacklistPath(), param.getBlacklistName());

			try {
				BlacklistConnectionDescriptor descriptor = createDescriptor(blacklistPath, param);
				QtBlacklistConfigurationItem qtBlacklistItem = currentApplicationItemHolder
				        .getProjectConfigurationItem(QtBlacklistConfigurationItem.class);
				String blacklistId = qtBlacklistItem.addBlacklistConnectionDescriptor(descriptor);
				// A null id means the configuration item did not add the descriptor. Then nothing
				// is persisted, the element is not updated and no event parameter is set, yet the
				// dialog is still closed without an error.
				if(blacklistId != null) {
					currentApplicationItemHolder.updateProjectConfigurationItem(qtBlacklistItem);
					updateQtBlacklistsWuiElement(descriptor);
					// Puts the new id into the sequencer data as its event parameter, wrapped in a
					// QtImportIntoNewBlacklistEventParam.
					progressActionData.getSequencerData().setEventParam(new QtImportIntoNewBlacklistEventParam(blacklistId));
				}
				removeDialog(param.getDialogId());
			} catch(BlacklistServiceException e) {
				LOG.error(e.getMessage(), e);
				throw new ActionServiceException(CANT_CREATE_LOCAL_BLACKLIST_VIEWABLE, e, true);
			}
		}
	}

	/**
	 * Clears the field only when the held service equals the one being removed, so removing
	 * another instance keeps the current reference.
	 */
	protected void removeAppResourcesService(AppResourcesService service) {
		if(getAppResourcesService().equals(service)) {
			setAppResourcesService(null);
		}
	}

	protected void removeBlacklistService(BlacklistService service) {
		if(service.equals(getBlacklistService())) {
			setBlacklistService(null);
		}
	}

}
