/*
 * Validates a request to connect a remote glossary of type http, gl or wfa, opens it through
 * GlossaryService, and registers the resulting descriptor in the current application's Quick Tools
 * glossary configuration. checkParameter runs first and rejects incomplete input. longProcess then
 * asks GlossaryRestrictionsService whether remote glossaries are permitted. If they are, it
 * connects, persists the configuration, refreshes the glossary UI element and closes the
 * originating dialog; if not, it shows the restriction message. Both services are bound and
 * unbound through the add and remove methods and read through synchronized accessors, so they must
 * be bound before longProcess runs.
 */
package org.brarimex.editor.quicktools.glossary;

import java.util.Collections;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryRestrictionsService;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.glossary.services.WfaGlossaryUrlHelper;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtGlossaryConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.QtGlossaryElement;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;

/**
 * Action is responsible for connecting to remote glossary and adding it to the
 * Quick Tools glossaries.
 */
public class QtConnectToRemoteGlossaryAction extends AbstractWuiAction {

	/**
	 * Constants ending in _VIEWABLE are localized texts, and every exception this class builds
	 * from one also gets the true flag, while the PARAM_ and UNSUPPORTED messages are thrown
	 * without it.
	 */
	protected static final String BAD_URL_VIEWABLE = Messages.getString("QtConnectToRemoteGlossaryAction.0"); //$NON-NLS-1$
	protected static final String CANT_CONNECT_TO_GLOSSARY_VIEWABLE = Messages
			.getString("QtConnectToRemoteGlossaryAction.3"); //$NON-NLS-1$

	protected static final String GLOSSARY_ALREADY_ADDED_VIEWABLE = Messages
			.getString("QtConnectToRemoteGlossaryAction.2"); //$NON-NLS-1$

	protected static final String GLOSSARY_API_KEY_SHOULD_BE_SET_VIEWABLE = Messages
			.getString("QtConnectToRemoteGlossaryAction.4"); //$NON-NLS-1$

	protected static final String GLOSSARY_NAME_EMPTY_VIEWABLE = Messages
			.getString("QtConnectToRemoteGlossaryAction.1"); //$NON-NLS-1$

	protected static final String PARAM_CONNECTION_TYPE_EMPTY = "Parameter connectionType is null or empty."; //$NON-NLS-1$

	protected static final String PARAM_DIALOG_ID_EMPTY = "Parameter dialogId is null or empty."; //$NON-NLS-1$

	/**
	 * Filled with the rejected type through String.format, so a request with type "ftp" reports
	 * "Parameter glossaryType ftp is not valid remote type.".
	 */
	protected static final String PARAM_GLOSSARY_TYPE_INVALID_REMOTE = "Parameter glossaryType %s is not valid remote type."; //$NON-NLS-1$

	protected static final String UNSUPPORTED_GLOSSARY_TYPE = "Glossary type %s is not supported."; //$NON-NLS-1$

	/**
	 * Both service fields are written only through the synchronized setters and read through the
	 * synchronized getters, so a bind or unbind on another thread is visible to longProcess.
	 */
	private GlossaryRestrictionsService _glossaryRestrictionsService;

	private GlossaryService _glossaryService;

	@Override
	public Class<?> getParameterClass() {
		return QtConnectToRemoteGlossaryParameter.class;
	}

	private synchronized GlossaryRestrictionsService getGlossaryRestrictionsService() {
		return _glossaryRestrictionsService;
	}

	private synchronized GlossaryService getGlossaryService() {
		return _glossaryService;
	}

	private ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}

	/**
	 * Matches case-sensitively against the three connection types that provideRemoteGlossary knows
	 * how to build; "HTTP" or null returns false.
	 */
	private boolean isRemote(String glossaryType) {
		return ("http".equals(glossaryType) || "wfa".equals(glossaryType) || "gl".equals( //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				glossaryType));
	}

	/**
	 * Builds a type-specific descriptor and opens it, returning the descriptor that openDescriptor
	 * yields rather than the one built here. Every type gets readOnly false and selected true.
	 */
	private GlossaryConnectionDescriptor provideRemoteGlossary(QtConnectToRemoteGlossaryParameter param,
			ProcessMonitor monitor) {
		String url = param.getUrl();
		String name = param.getGlossaryName();
		Locale sourceLocale = null;
		Locale targetLocale = null;
		boolean readOnly = false;
		boolean selected = true;
		boolean useObfuscatedUrl = false;
		GlossaryConnectionDescriptor descriptor;
		String connectionType = param.getConnectionType();

		// http and wfa descriptors carry locales parsed from the parameter strings, while the gl
		// branch passes both locales as null.
		if ("http".equals(connectionType)) //$NON-NLS-1$
		{
			sourceLocale = Locale.makeLocale(param.getSourceLocale());
			targetLocale = Locale.makeLocale(param.getTargetLocale());

			descriptor = getGlossaryService().createHttpGlossaryDescriptor(url, name, sourceLocale, targetLocale,
					readOnly, selected, useObfuscatedUrl);
		} else if ("gl".equals(connectionType)) //$NON-NLS-1$
		{
			descriptor = getGlossaryService().createGlGlossaryDescriptor(url, name, sourceLocale, targetLocale,
					readOnly, selected);
		} else if ("wfa".equals(connectionType)) //$NON-NLS-1$
		{
			sourceLocale = Locale.makeLocale(param.getSourceLocale());
			targetLocale = Locale.makeLocale(param.getTargetLocale());
			// For wfa the URL handed to the service is a connection string made from the entered
			// URL and the API key, which is why checkParameter demands the key instead of the URL
			// for this type.
			url = WfaGlossaryUrlHelper.createConnectionString(param.getUrl(), param.getApiKey());

			descriptor = getGlossaryService().createWfaGlossaryDescriptor(url, name, sourceLocale, targetLocale,
					readOnly, selected);
		} else {
			// checkParameter already rejects any type outside these three branches through
			// isRemote.
			throw new ActionServiceException(String.format(UNSUPPORTED_GLOSSARY_TYPE, connectionType));
		}

		try {
			return getGlossaryService().openDescriptor(descriptor, true,
					monitor);
		} catch (GlossaryServiceException e) {
			throw new ActionServiceException(CANT_CONNECT_TO_GLOSSARY_VIEWABLE, e, true);
		}
	}

	/**
	 * Closes the dialog with the given id through atomicCloseDialog, using the WuiDialog element
	 * taken from the element holder.
	 */
	private void removeDialog(String dialogId) {

		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

		atomicCloseDialog(dialog, dialogId);
	}

	private synchronized void setGlossaryRestrictionsService(
			GlossaryRestrictionsService glossaryRestrictionsService) {
		_glossaryRestrictionsService = glossaryRestrictionsService;
	}

	private synchronized void setGlossaryService(GlossaryService glossaryService) {
		_glossaryService = glossaryService;
	}

	/**
	 * Pushes a one-element list holding only the new descriptor into the glossary element, then
	 * calls createState on that element.
	 */
	private void updateQtGlossariesWuiElement(GlossaryConnectionDescriptor descriptor) {
		QtGlossaryElement qtGlossariesElement = getWuiElementHolder().getElement(QtGlossaryElement.class);
		qtGlossariesElement.setAddedGlossaries(Collections.singletonList(descriptor));

		createState(qtGlossariesElement);
	}

	/**
	 * Binding hook; the matching remove method clears the field only if it still holds an equal
	 * service.
	 */
	protected void addGlossaryRestrictionsService(GlossaryRestrictionsService service) {
		setGlossaryRestrictionsService(service);
	}

	protected void addGlossaryService(GlossaryService service) {
		setGlossaryService(service);
	}

	/**
	 * Checks run in a fixed order and the first failure wins: dialog id, glossary name, connection
	 * type present, type is remote, then the API key for wfa or the URL for the other two. A wfa
	 * request with an empty URL but a key therefore passes.
	 */
	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		QtConnectToRemoteGlossaryParameter param = (QtConnectToRemoteGlossaryParameter) parameter;

		if (StringUtils.isEmpty(param.getDialogId())) {
			throw new ActionServiceException(PARAM_DIALOG_ID_EMPTY);
		}

		if (StringUtils.isEmpty(param.getGlossaryName())) {
			throw new ActionServiceException(GLOSSARY_NAME_EMPTY_VIEWABLE, true);
		}

		String connectionType = param.getConnectionType();
		if (StringUtils.isEmpty(connectionType)) {
			throw new ActionServiceException(PARAM_CONNECTION_TYPE_EMPTY);
		}

		if (!isRemote(connectionType)) {
			throw new ActionServiceException(String.format(PARAM_GLOSSARY_TYPE_INVALID_REMOTE, connectionType));
		}

		if ("wfa".equals(connectionType)) //$NON-NLS-1$
		{
			if (StringUtils.isEmpty(param.getApiKey())) {
				throw new ActionServiceException(GLOSSARY_API_KEY_SHOULD_BE_SET_VIEWABLE, true);
			}
		} else {
			if (StringUtils.isEmpty(param.getUrl())) {
				throw new ActionServiceException(BAD_URL_VIEWABLE, true);
			}
		}
	}

	@Override
	protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
		QtConnectToRemoteGlossaryParameter param = (QtConnectToRemoteGlossaryParameter) progressActionData
				.getActionParam();
		ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

		notifyStart(progressActionData);

		ObjectHolder<String> errorMessage = new ObjectHolder<String>();
		// When it refuses, the restriction check fills errorMessage through the holder; that text
		// is shown in an error dialog and nothing is connected or saved.
		boolean actionAllowed = getGlossaryRestrictionsService().canWorkWithRemoteGlossary(errorMessage);

		if (actionAllowed) {
			GlossaryConnectionDescriptor descriptor = provideRemoteGlossary(param, monitor);

			UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
					.getCurrentApplicationConfigurationItemHolder();

			QtGlossaryConfigurationItem qtGlossaryItem = currentApplicationItemHolder
					.getProjectConfigurationItem(QtGlossaryConfigurationItem.class);
			// addGlossaryConnectionDescriptor returns null for a glossary the item already holds.
			// The exception is then thrown before updateProjectConfigurationItem, so nothing is
			// persisted and the dialog is not closed.
			String glossaryId = qtGlossaryItem.addGlossaryConnectionDescriptor(descriptor);

			if (glossaryId == null) {
				throw new ActionServiceException(GLOSSARY_ALREADY_ADDED_VIEWABLE, true);
			}

			// Persisting comes before the UI refresh and the dialog close.
			currentApplicationItemHolder.updateProjectConfigurationItem(qtGlossaryItem);

			updateQtGlossariesWuiElement(descriptor);

			removeDialog(param.getDialogId());

		} else {
			displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.ERROR,
					WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, errorMessage.getObject());
		}

		// Reached only when nothing above threw; a refused action also ends here after its message
		// dialog.
		monitor.finished();
	}

	/**
	 * Unbinding hook: the field is cleared only if service equals the one currently bound, so a
	 * different instance or an already empty field leaves it unchanged.
	 */
	protected void removeGlossaryRestrictionsService(GlossaryRestrictionsService service) {
		if (service.equals(getGlossaryRestrictionsService())) {
			setGlossaryRestrictionsService(null);
		}
	}

	protected void removeGlossaryService(GlossaryService service) {
		if (service.equals(getGlossaryService())) {
			setGlossaryService(null);
		}
	}
}
