/*
 * Connects the project to a remote blacklist reached over HTTP and registers it in the current
 * application's quick-tools blacklist configuration. checkParameter rejects a request with no
 * dialog id, name or URL. longProcess then asks the restrictions service whether remote blacklists
 * may be used, opens a descriptor through the blacklist service, stores it in
 * QtBlacklistConfigurationItem and persists that item. It then pushes the new entry to
 * QtBlacklistElement and closes the dialog by its id. Both services live in fields that the add
 * and remove methods fill and clear, and they must be set before longProcess runs.
 */
package org.brarimex.editor.quicktools.blacklist;

import java.util.Collections;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.blacklist.descriptors.HttpBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistRestrictionsService;
import org.brarimex.editor.blacklist.services.BlacklistService;
import org.brarimex.editor.blacklist.services.BlacklistServiceException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtBlacklistConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.QtBlacklistElement;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;

public class QtConnectToRemoteBlacklistAction extends AbstractWuiAction {
	
	protected static final String BAD_URL_VIEWABLE = Messages.getString("QtConnectToRemoteBlacklistAction.0"); //$NON-NLS-1$
	
	protected static final String BLACKLIST_NAME_EMPTY_VIEWABLE = Messages.getString("QtConnectToRemoteBlacklistAction.1"); //$NON-NLS-1$
	
	protected static final String BLACKLIST_ALREADY_ADDED_VIEWABLE = Messages.getString("QtConnectToRemoteBlacklistAction.2"); //$NON-NLS-1$
	
	protected static final String CANT_CONNECT_TO_BLACKLIST_VIEWABLE = Messages.getString("QtConnectToRemoteBlacklistAction.3"); //$NON-NLS-1$
	
	protected static final String PARAM_DIALOG_ID_EMPTY = "Parameter dialogId is null or empty."; //$NON-NLS-1$
	
	/**
	 * Set by addBlacklistRestrictionsService and addBlacklistService and reset to null by the
	 * matching remove methods; longProcess dereferences both.
	 */
	private BlacklistRestrictionsService _blacklistRestrictionsService;
	
	private BlacklistService _blacklistService;

	@Override
	public Class<?> getParameterClass() {
		return QtConnectToRemoteBlacklistParameter.class;
	}
	
	/**
	 * The accessors and mutators share the instance lock, so a reference swapped by an add or
	 * remove call on one thread is visible to the thread running longProcess.
	 */
	private synchronized BlacklistRestrictionsService getBlacklistRestrictionsService() {
		return _blacklistRestrictionsService;
	}

	private synchronized BlacklistService getBlacklistService() {
		return _blacklistService;
	}
	
	/**
	 * Looked up from ContextHolder on every call rather than kept in a field.
	 */
	private ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}
	
	/**
	 * Builds a writable (readOnly false), selected HTTP descriptor and opens it with connect set
	 * to true and the caller's monitor. A BlacklistServiceException from the try block becomes an
	 * ActionServiceException with the cannot-connect message, so longProcess stops before touching
	 * the configuration.
	 */
	private BlacklistConnectionDescriptor provideRemoteBlacklist(QtConnectToRemoteBlacklistParameter param, ProcessMonitor monitor) {
		String url = param.getUrl();
		String name = param.getBlacklistName();
		Locale targetLocale = null;
		boolean readOnly = false;
		boolean selected = true;
		boolean useObfuscatedUrl = false;
		targetLocale = Locale.makeLocale(param.getTargetLocale());
		try {
			HttpBlacklistConnectionDescriptor remoteDescriptor = getBlacklistService().createHttpBlacklistDescriptor(url, name, targetLocale, readOnly, selected,
			        useObfuscatedUrl);
			boolean connectInd = true;
			return getBlacklistService().openDescriptor(remoteDescriptor, connectInd, monitor);
		} catch(BlacklistServiceException e) {
			throw new ActionServiceException(CANT_CONNECT_TO_BLACKLIST_VIEWABLE, e, true);
		}
	}
	
	/**
	 * Finds the WuiDialog element and closes, through atomicCloseDialog, the dialog whose id came
	 * with the request.
	 */
	private void removeDialog(String dialogId) {
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		atomicCloseDialog(dialog, dialogId);
	}
	
	private synchronized void setBlacklistRestrictionsService(BlacklistRestrictionsService blacklistRestrictionsService) {
		_blacklistRestrictionsService = blacklistRestrictionsService;
	}
	
	private synchronized void setBlacklistService(BlacklistService blacklistService) {
		_blacklistService = blacklistService;
	}
	
	/**
	 * Replaces the element's added-blacklists list with a one-item list holding only the new
	 * descriptor, then passes the element to createState.
	 */
	private void updateQtBlacklistsWuiElement(BlacklistConnectionDescriptor descriptor) {
		QtBlacklistElement qtBlacklistsElement = getWuiElementHolder().getElement(QtBlacklistElement.class);
		qtBlacklistsElement.setAddedBlacklists(Collections.singletonList(descriptor));
		createState(qtBlacklistsElement);
	}
	
	protected void addBlacklistRestrictionsService(BlacklistRestrictionsService service) {
		setBlacklistRestrictionsService(service);
	}
	
	protected void addBlacklistService(BlacklistService service) {
		setBlacklistService(service);
	}
	
	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		QtConnectToRemoteBlacklistParameter param = (QtConnectToRemoteBlacklistParameter) parameter;
		if(StringUtils.isEmpty(param.getDialogId())) {
			throw new ActionServiceException(PARAM_DIALOG_ID_EMPTY);
		}
		if(StringUtils.isEmpty(param.getBlacklistName())) {
			throw new ActionServiceException(BLACKLIST_NAME_EMPTY_VIEWABLE, true);
		}
		if(StringUtils.isEmpty(param.getUrl())) {
			throw new ActionServiceException(BAD_URL_VIEWABLE, true);
		}
	}

	@Override
	protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
		QtConnectToRemoteBlacklistParameter param = (QtConnectToRemoteBlacklistParameter) progressActionData.getActionParam();
		ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
		notifyStart(progressActionData);
		// The restrictions service can fill this holder with the refusal text that the else branch
		// displays.
		ObjectHolder<String> errorMessage = new ObjectHolder<String>();
		boolean actionAllowed = getBlacklistRestrictionsService().canWorkWithRemoteBlacklist(errorMessage);
		if(actionAllowed) {
			BlacklistConnectionDescriptor descriptor = provideRemoteBlacklist(param, monitor);
			UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager().getCurrentApplicationConfigurationItemHolder();
			QtBlacklistConfigurationItem qtBlacklistItem = currentApplicationItemHolder
			        .getProjectConfigurationItem(QtBlacklistConfigurationItem.class);
			// A null id means the configuration item did not accept the descriptor, and this is
			// reported as already added. The exception is thrown before the item is persisted, the
			// element is updated or the dialog is closed, so the dialog stays open.
			String blacklistId = qtBlacklistItem.addBlacklistConnectionDescriptor(descriptor);
			if(blacklistId == null) {
				throw new ActionServiceException(BLACKLIST_ALREADY_ADDED_VIEWABLE, true);
			} else {
				currentApplicationItemHolder.updateProjectConfigurationItem(qtBlacklistItem);
			}
			updateQtBlacklistsWuiElement(descriptor);
			removeDialog(param.getDialogId());
		} else {
			displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.ERROR, WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, errorMessage.getObject());
		}
		// Called on both the allowed and the refused branch, but not when an exception leaves the
		// method.
		monitor.finished();
	}

	/**
	 * Clears the field only if the service going away is the one currently held, so removing some
	 * other instance leaves the current one in place.
	 */
	protected void removeBlacklistRestrictionsService(BlacklistRestrictionsService service) {
		if(service.equals(getBlacklistRestrictionsService())) {
			setBlacklistRestrictionsService(null);
		}
	}

	protected void removeBlacklistService(BlacklistService service) {
		if(service.equals(getBlacklistService())) {
			setBlacklistService(null);
		}
	}
	
}
