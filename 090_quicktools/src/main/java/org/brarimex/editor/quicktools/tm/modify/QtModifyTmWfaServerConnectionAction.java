/*
 * Applies an edited server connection to a stored quick-tools translation memory entry.
 * longProcess looks up the entry by tmId in the current application configuration. It compares the
 * new name, and the connection string built from url plus apiKey, with the stored ones. Only when
 * either differs does it open a new descriptor through the injected TmService, replace the entry,
 * save the configuration item, push the descriptor to the QtTmElement and close the dialog;
 * otherwise it logs a warning and just closes the dialog. checkParameter rejects a parameter in
 * which any of its five fields is empty.
 */
package org.brarimex.editor.quicktools.tm.modify;

import java.util.Collections;
import java.util.Objects;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtTmConfigurationItem;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tm.services.WfaTmConnectionDescriptor;
import org.brarimex.editor.tm.services.WfaTmUrlHelper;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.QtTmElement;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtModifyTmWfaServerConnectionAction extends AbstractWuiAction {

	private static final Logger LOG = LoggerFactory
			.getLogger(QtModifyTmWfaServerConnectionAction.class);

	/**
	 * Message pattern with two %s slots, filled with the API key and then the TM name when the
	 * configuration item refuses the replacement.
	 */
	protected static final String ALREADY_ADDED_TM_VIEWABLE = Messages
			.getString("QtModifyTmWfaServerConnectionAction.0"); //$NON-NLS-1$
	protected static final String NOTHING_TO_UPDATE_IN_TM = "Nothing to update in tmDescriptor."; //$NON-NLS-1$
	protected static final String PARAM_API_KEY_INVALID = "Parameter apiKey is null or empty."; //$NON-NLS-1$
	protected static final String PARAM_URL_INVALID = "Parameter url is null or empty."; //$NON-NLS-1$
	protected static final String PARAM_DIALOG_ID_INVALID = "Parameter dialogId is null or empty."; //$NON-NLS-1$
	protected static final String PARAM_TM_ID_INVALID = "Parameter tmId is null or empty."; //$NON-NLS-1$
	protected static final String PARAM_TM_NAME_INVALID = "Parameter tmName is null or empty."; //$NON-NLS-1$

	/**
	 * Service used to create and open descriptors. It is read and written only through the
	 * synchronized accessors, so a change made by addTmService or removeTmService on one thread is
	 * seen by another.
	 */
	private TmService _tmService;

	@Override
	public Class<?> getParameterClass() {
		return QtModifyTmWfaServerConnectionParameter.class;
	}

	/**
	 * Closes the dialog with the given id, using the holder's WuiDialog element and
	 * atomicCloseDialog.
	 */
	private void closeModifyTmDialog(String dialogId) {
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		atomicCloseDialog(dialog, dialogId);
	}

	private ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}

	private synchronized TmService getTmService() {
		return _tmService;
	}

	/**
	 * Returns false only when both the name and the combined connection string equal the stored
	 * ones, and Objects.equals counts two nulls as equal. Example: the same name and URL with a
	 * new API key give a different connection string, so the result is true.
	 */
	private boolean isTmUpdatable(QtModifyTmWfaServerConnectionParameter param,
			TmConnectionDescriptor oldTmDescriptor) {
		String url = WfaTmUrlHelper.createConnectionString(param.getUrl(),
				param.getApiKey());

		return !(Objects.equals(param.getTmName(), oldTmDescriptor.getSymbolicName()) &&
				Objects.equals(url, oldTmDescriptor.getUrl()));
	}

	/**
	 * Builds a fresh WFA descriptor from the parameter with no locales, writable, selected and not
	 * primary, then opens it with connecting requested and the default holder's TM options. A
	 * TmServiceException is rethrown as ActionServiceException with its localized message and the
	 * flag true.
	 */
	private TmConnectionDescriptor provideDescriptor(
			QtModifyTmWfaServerConnectionParameter param, ProcessMonitor monitor) {
		String symbolicName = param.getTmName();
		Locale sourceLocale = null;
		Locale targetLocale = null;
		boolean readOnly = false;
		boolean selected = true;
		boolean primary = false;

		String url = WfaTmUrlHelper.createConnectionString(param.getUrl(),
				param.getApiKey());

		final WfaTmConnectionDescriptor descriptor = getTmService()
				.createWfaTmDescriptor(url, symbolicName, sourceLocale,
						targetLocale, readOnly, selected, primary);

		try {
			boolean connectInd = true;

			TmOptionsConfigurationItem tmOptionsItem =
					ContextHolder.getContext().getProjectManager()
							.getDefaultConfigurationItemHolder()
							.getProjectConfigurationItem(
									TmOptionsConfigurationItem.class);

			// The descriptor returned by openDescriptor, not the one created above, is what the
			// caller stores.
			return getTmService()
					.openDescriptor(descriptor, connectInd, monitor,
							tmOptionsItem);

		} catch (final TmServiceException e) {
			throw new ActionServiceException(e.getLocalizedMessage(), e, true);
		}

	}

	private synchronized void setTmService(TmService tmService) {
		_tmService = tmService;
	}

	/**
	 * Tells the QtTmElement that exactly this one descriptor changed, then records the element's
	 * state through createState.
	 */
	private void updateQtTmWuiElement(TmConnectionDescriptor descriptor) {
		QtTmElement qtTmsElement =
				getWuiElementHolder().getElement(QtTmElement.class);
		qtTmsElement.setUpdatedTms(Collections.singletonList(descriptor));

		createState(qtTmsElement);
	}

	protected void addTmService(TmService service) {
		setTmService(service);
	}

	/**
	 * Fields are checked in the order dialogId, tmId, tmName, url, apiKey, and the first empty one
	 * decides which message is thrown.
	 */
	protected void checkParameter(Object parameter)
			throws ActionServiceException {
		QtModifyTmWfaServerConnectionParameter param =
				(QtModifyTmWfaServerConnectionParameter) parameter;

		if (StringUtils.isEmpty(param.getDialogId())) {
			throw new ActionServiceException(PARAM_DIALOG_ID_INVALID);
		}

		if (StringUtils.isEmpty(param.getTmId())) {
			throw new ActionServiceException(PARAM_TM_ID_INVALID);
		}

		if (StringUtils.isEmpty(param.getTmName())) {
			throw new ActionServiceException(PARAM_TM_NAME_INVALID);
		}

		if (StringUtils.isEmpty(param.getUrl())) {
			throw new ActionServiceException(PARAM_URL_INVALID);
		}

		if (StringUtils.isEmpty(param.getApiKey())) {
			throw new ActionServiceException(PARAM_API_KEY_INVALID);
		}
	}

	protected void longProcess(ProgressActionData progressActionData)
			throws ActionServiceException {
		QtModifyTmWfaServerConnectionParameter param =
				(QtModifyTmWfaServerConnectionParameter) progressActionData
						.getActionParam();
		ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
		notifyStart(progressActionData);

		String tmId = param.getTmId();
		UpdatableConfigurationItemHolder currentApplicationItemHolder =
				getProjectManager().getCurrentApplicationConfigurationItemHolder();

		QtTmConfigurationItem qtTmItem =
				currentApplicationItemHolder
						.getProjectConfigurationItem(QtTmConfigurationItem.class);
		TmConnectionDescriptor oldTmDescriptor =
				qtTmItem.getTmConnectionDescriptorById(tmId);

		// Nothing is opened or saved unless the name or the connection string differs from the
		// stored entry.
		if (isTmUpdatable(param, oldTmDescriptor)) {
			TmConnectionDescriptor modifiedTm =
					provideDescriptor(param, monitor);

			// A false result aborts before the item is saved, the element is updated or the dialog
			// is closed, so the dialog is left open.
			if (!qtTmItem.updateTmConnectionDescriptor(tmId, modifiedTm)) {
				throw new ActionServiceException(String.format(ALREADY_ADDED_TM_VIEWABLE,
						param.getApiKey(), param.getTmName()), true);
			}

			// Writes the changed item back to the holder; the element and dialog are updated only
			// after this.
			currentApplicationItemHolder.updateProjectConfigurationItem(qtTmItem);

			updateQtTmWuiElement(modifiedTm);
			closeModifyTmDialog(param.getDialogId());
		} else {
			LOG.warn(NOTHING_TO_UPDATE_IN_TM);
			closeModifyTmDialog(param.getDialogId());
		}
		// Reached on both branches, but skipped when an exception leaves the method early.
		monitor.finished();
	}

	/**
	 * Clears the field only when the given service equals the one held, so removing some other
	 * service leaves it in place.
	 */
	protected void removeTmService(TmService service) {
		if (service.equals(getTmService())) {
			setTmService(null);
		}
	}

}
