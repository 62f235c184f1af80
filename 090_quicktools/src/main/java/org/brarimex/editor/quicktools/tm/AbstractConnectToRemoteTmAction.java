/*
 * Base action that connects to a remote TM and adds it to a TM grid. longProcess first asks
 * TmRestrictionsService whether remote TMs may be used. If not, it shows an error dialog with the
 * reason the service wrote into an ObjectHolder. Otherwise provideRemoteTm builds a descriptor for
 * the requested connection type and opens it through TmService. The opened descriptor is added to
 * the grid from provideTmGrid, the subclass refreshes the UI, and the dialog named by the
 * parameter is closed. Services arrive through the add/remove methods and are read through
 * synchronized accessors.
 */
package org.brarimex.editor.quicktools.tm;

import java.util.Arrays;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.quicktools.grids.TmGridExchanger;
import org.brarimex.editor.quicktools.services.model.TmConnectionDescriptorHolder;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmRestrictionsService;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tm.services.WfaTmUrlHelper;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;

public abstract class AbstractConnectToRemoteTmAction extends AbstractWuiAction {

	public static final String API_KEY_MISSING_VIEWABLE = Messages.getString("AbstractConnectToRemoteTmAction.4");

	public static final String BAD_DIALOG_ID_PARAMETER = "dialogId must be specified";

	public static final String BAD_URL_VIEWABLE = Messages.getString("AbstractConnectToRemoteTmAction.1");

	public static final String CANT_CONNECT_TO_TM_VIEWABLE = Messages.getString("AbstractConnectToRemoteTmAction.3");

	public static final String CONNECTION_SUCCESSFUL = "connectionSuccessful";

	public static final String TM_ALREADY_ADDED_VIEWABLE = Messages.getString("AbstractConnectToRemoteTmAction.0");

	public static final String TM_NAME_EMPTY_VIEWABLE = Messages.getString("AbstractConnectToRemoteTmAction.2");

	public static final String UNKNOWN_REMOTE_TM_TYPE = "%s is unknown remote tm type";

	public static final String UNSUPPORTED_TM_TYPE = "Tm type %s is not supported";

	private TmRestrictionsService _tmRestrictionsService;

	private TmService _tmService;

	public void addTmRestrictionsService(TmRestrictionsService service) {
		setTmRestrictionsService(service);
	}

	public void addTmService(TmService service) {
		setTmService(service);
	}

	/**
	 * Clears the reference only when the departing service equals the current one, so a newer
	 * service is not lost.
	 */
	public void removeTmRestrictionsService(TmRestrictionsService service) {
		if (service.equals(getTmRestrictionsService())) {
			setTmRestrictionsService(null);
		}
	}

	public void removeTmService(TmService service) {
		if (service.equals(getTmService())) {
			setTmService(null);
		}
	}

	/**
	 * Synchronized with the setters so a service swapped on another thread is seen consistently.
	 */
	private synchronized TmRestrictionsService getTmRestrictionsService() {
		return _tmRestrictionsService;
	}

	private synchronized TmService getTmService() {
		return _tmService;
	}

	/**
	 * Builds a descriptor from the parameter's connection type, then opens it. The descriptor has
	 * no locales and is writable, selected, and not primary.
	 */
	private TmConnectionDescriptor provideRemoteTm(AbstractConnectToRemoteTmParameter param, ProcessMonitor monitor) {
		String url = param.getUrl();
		String name = param.getTmName();

		// @formatter:off

		Locale sourceLocale       = null;
		Locale targetLocale       = null;

		boolean readOnly		  = false;
		boolean selected		  = true;
		boolean primary		      = false;
		boolean useObfuscatedUrl  = false;

		// @formatter:on

		TmConnectionDescriptor tmDescriptor;

		String connectionType = param.getConnectionType();
		// "http" and "gltm" both connect to the given url with the cleanup password. "gltm"
		// additionally passes an unencrypted connection flag.
		if ("http".equals(connectionType)) {
			String cleanupPassword = param.getCleanupPassword();

			tmDescriptor = getTmService().createHttpTmDescriptor(url, name, sourceLocale, targetLocale, readOnly,
					selected, primary, cleanupPassword, useObfuscatedUrl);
		} else if ("gltm".equals(connectionType)) {
			String cleanupPassword = param.getCleanupPassword();

			boolean encryptConnection = false;

			tmDescriptor = getTmService().createGlTmDescriptor(url, name, sourceLocale, targetLocale, readOnly,
					selected, primary, encryptConnection, cleanupPassword, useObfuscatedUrl);
		} else if ("wfa".equals(connectionType)) {
			String apiKey = param.getApiKey();
			// For "wfa" the parameter's url is ignored; the connection string is built from the
			// API key alone.
			url = WfaTmUrlHelper.createConnectionString(apiKey);

			tmDescriptor = getTmService().createWfaTmDescriptor(url, name, sourceLocale, targetLocale, readOnly,
					selected, primary);
		} else {
			// Thrown outside the try below, so an unknown type reaches the caller as
			// TmServiceException rather than CANT_CONNECT_TO_TM_VIEWABLE.
			throw new TmServiceException(String.format(UNSUPPORTED_TM_TYPE, connectionType));
		}

		try {
			return getTmService().openDescriptor(tmDescriptor,
					true, monitor, ContextHolder.getContext().getProjectManager().getDefaultConfigurationItemHolder()
							.getProjectConfigurationItem(TmOptionsConfigurationItem.class));

		} catch (TmServiceException e) {
			// A failure while opening the connection is turned into a user-visible connection
			// error.
			throw new ActionServiceException(CANT_CONNECT_TO_TM_VIEWABLE, true);
		}
	}

	/**
	 * Closes the dialog with the given id within the dialog element of this action's element
	 * holder.
	 */
	private void removeDialog(String dialogId) {
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

		atomicCloseDialog(dialog, dialogId);
	}

	private synchronized void setTmRestrictionsService(TmRestrictionsService tmRestrictionsService) {
		_tmRestrictionsService = tmRestrictionsService;
	}

	private synchronized void setTmService(TmService tmService) {
		_tmService = tmService;
	}

	/**
	 * Accepts the same three type strings that provideRemoteTm can build descriptors for.
	 */
	protected boolean isRemote(String tmType) {
		return "http".equals(tmType)
				|| "wfa".equals(tmType)
				|| "gltm".equals(tmType);
	}

	protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
		AbstractConnectToRemoteTmParameter param = (AbstractConnectToRemoteTmParameter) progressActionData
				.getActionParam();

		ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
		notifyStart(progressActionData);

		// Filled by canWorkWithRemoteTm with the reason when remote TMs are refused. It is shown
		// in the error dialog below.
		ObjectHolder<String> errorMessage = new ObjectHolder<String>();
		boolean actionAllowed = getTmRestrictionsService().canWorkWithRemoteTm(errorMessage);

		if (actionAllowed) {
			TmConnectionDescriptor descriptor = provideRemoteTm(param, monitor);

			TmGridExchanger tmGrid = provideTmGrid();

			// An empty result means the grid refused the descriptor (in TmGridExchangerImpl,
			// because of a duplicate url). The throw happens before updateWuiElement and
			// removeDialog, so the connect dialog stays open.
			Map<String, TmConnectionDescriptorHolder> addedTms = tmGrid.addTms(Arrays.asList(descriptor), null);
			if (addedTms.isEmpty()) {
				throw new ActionServiceException(TM_ALREADY_ADDED_VIEWABLE, true);
			}

			updateWuiElement(addedTms);

			// The dialog is closed only after the TM has been added and the UI updated.
			removeDialog(param.getDialogId());
		} else {
			displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.ERROR,
					WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, errorMessage.getObject());
		}

		// Reached after either branch. Any exception thrown above skips it.
		monitor.finished();
	}

	protected abstract TmGridExchanger provideTmGrid();

	protected abstract void updateWuiElement(Map<String, TmConnectionDescriptorHolder> addedTms);
}
