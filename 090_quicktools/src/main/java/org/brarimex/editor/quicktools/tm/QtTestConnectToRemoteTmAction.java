/*
 * Tests whether a remote translation memory can be reached with settings entered in a dialog, and
 * writes the outcome back into that dialog. checkParameter requires a dialog id and one of the
 * connection types "http", "wfa" or "gltm". longProcess then checks the type-specific fields,
 * builds a descriptor of the matching kind through the TM service and opens it. Any exception
 * while building or opening the connection is logged and treated as failure rather than
 * propagated, so a failed test still ends with the dialog updated. The TM service is bound through
 * addTmService and removeTmService, like the import action.
 */
package org.brarimex.editor.quicktools.tm;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.tm.services.RemoteTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tm.services.WfaTmUrlHelper;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Quick Tools action used to test the connection to a remote TM. The following
 * steps are performed:
 * <p>
 * 1) Validate parameters
 * <p>
 * 2) Connect to TM
 * <p>
 * 3) Update wui elements
 */
public class QtTestConnectToRemoteTmAction extends AbstractWuiAction {

	private static final Logger LOG = LoggerFactory.getLogger(QtTestConnectToRemoteTmAction.class);

	/**
	 * These messages are plain literals; they are logged or carried in exceptions, not looked up
	 * in Messages.
	 */
	protected static final String PARAM_API_KEY_EMPTY = "Parameter apiKey is null or empty."; //$NON-NLS-1$
	protected static final String PARAM_CONNECTION_TYPE_EMPTY = "Parameter connectionType is null or empty."; //$NON-NLS-1$
	protected static final String PARAM_DIALOG_ID_EMPTY = "Parameter dialogId is null or empty."; //$NON-NLS-1$
	protected static final String PARAM_TM_TYPE_INVALID_REMOTE = "Tm type %s is not valid remote type."; //$NON-NLS-1$
	protected static final String PARAM_URL_EMPTY = "Parameter url is null or empty."; //$NON-NLS-1$
	/**
	 * Keys of the map sent to the dialog: the test-mode flag and the boolean outcome.
	 */
	protected static final String TEST_MODE = "testMode"; //$NON-NLS-1$
	protected static final String TEST_SUCCESS = "testSuccess"; //$NON-NLS-1$
	protected static final String TM_TYPE_NOT_SUPPORTED = "Tm type %s is not supported."; //$NON-NLS-1$

	private TmService _tmService;

	@Override
	public Class<?> getParameterClass() {
		return QtTestConnectToRemoteTmParameter.class;
	}

	/**
	 * For "wfa" only the API key is required and the URL is not checked; every other type requires
	 * a URL. A missing field is logged and yields false without throwing, so the dialog is told
	 * the test failed.
	 */
	private boolean areFieldsValid(QtTestConnectToRemoteTmParameter param) {
		boolean validFields = true;

		String url = param.getUrl();

		if ("wfa".equals(param.getConnectionType())) { //$NON-NLS-1$
			if (StringUtils.isEmpty(param.getApiKey())) {
				LOG.error(PARAM_API_KEY_EMPTY);

				validFields = false;
			}
		} else if (StringUtils.isEmpty(url)) {
			LOG.error(PARAM_URL_EMPTY);

			validFields = false;
		}
		return validFields;
	}

	private synchronized TmService getTmService() {
		return _tmService;
	}

	/**
	 * Must list the same types that proceedTest can build; a type accepted here but not handled
	 * there ends in its unsupported-type exception.
	 */
	private boolean isRemote(String tmType) {
		return "http".equals(tmType) //$NON-NLS-1$
				|| "wfa".equals(tmType) //$NON-NLS-1$
				|| "gltm".equals(tmType); //$NON-NLS-1$
	}

	/**
	 * Builds a descriptor that is never kept: empty symbolic name, no locales, writable, selected,
	 * not primary, and no cleanup password. The test passes when openDescriptor returns without
	 * throwing.
	 */
	private void proceedTest(QtTestConnectToRemoteTmParameter param, ProcessMonitor monitor) throws TmServiceException {
		String symbolicName = ""; //$NON-NLS-1$
		Locale sourceLocale = null;
		Locale targetLocale = null;
		String url = param.getUrl();
		boolean readOnly = false;
		boolean selected = true;
		boolean primary = false;
		boolean encryptConnection = param.isEncryptConnection();
		boolean useObfuscatedUrl = false;
		String cleanupPassword = null;

		RemoteTmConnectionDescriptor remoteDescriptor = null;

		String connectionType = param.getConnectionType();
		TmConnectionDescriptor descriptor;
		if ("http".equals(connectionType)) { //$NON-NLS-1$
			descriptor = getTmService().createHttpTmDescriptor(url, symbolicName, sourceLocale, targetLocale,
					readOnly, selected, primary, cleanupPassword, useObfuscatedUrl);
		} else if ("gltm".equals(connectionType)) { //$NON-NLS-1$
			// Only the "gltm" descriptor takes the encryptConnection setting from the parameter.
			descriptor = getTmService().createGlTmDescriptor(url, symbolicName, sourceLocale, targetLocale,
					readOnly, selected, primary, encryptConnection, cleanupPassword, useObfuscatedUrl);
		} else if ("wfa".equals(connectionType)) { //$NON-NLS-1$
			String apiKey = param.getApiKey();
			String wfaUrl = param.getUrl();
			// For "wfa", the URL and API key are combined into a single connection string that
			// replaces url.
			url = WfaTmUrlHelper.createConnectionString(wfaUrl, apiKey);

			descriptor = getTmService().createWfaTmDescriptor(url, symbolicName, sourceLocale, targetLocale,
					readOnly, selected, primary);
		} else {
			// Because longProcess catches every Exception, this becomes a failed test rather than
			// an error.
			throw new ActionServiceException(String.format(TM_TYPE_NOT_SUPPORTED, connectionType));
		}

		TmOptionsConfigurationItem tmOptionsItem = ContextHolder.getContext()
				.getProjectManager().getDefaultConfigurationItemHolder()
				.getProjectConfigurationItem(TmOptionsConfigurationItem.class);

		// Nothing is returned; getting past this call is the success signal used by longProcess.
		getTmService().openDescriptor(descriptor, true, monitor, tmOptionsItem);
	}

	private synchronized void setTmService(TmService tmService) {
		_tmService = tmService;
	}

	private void wuiProcessing(String dialogId, boolean success) {
		Map<String, Object> updateDialogMap = new HashMap<String, Object>();
		// testMode is always TRUE, while testSuccess carries the outcome; createState then records
		// the updated dialog.
		updateDialogMap.put(TEST_MODE, Boolean.TRUE);
		updateDialogMap.put(TEST_SUCCESS, success);

		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		dialog.updateDialog(dialogId, updateDialogMap);

		createState(dialog);
	}

	protected void addTmService(TmService service) {
		setTmService(service);
	}

	@Override
	protected void checkParameter(Object parameter) {
		QtTestConnectToRemoteTmParameter param = (QtTestConnectToRemoteTmParameter) parameter;

		String dialogId = param.getDialogId();
		if (StringUtils.isEmpty(dialogId)) {
			throw new ActionServiceException(PARAM_DIALOG_ID_EMPTY);
		}

		String connectionType = param.getConnectionType();
		if (StringUtils.isEmpty(connectionType)) {
			throw new ActionServiceException(PARAM_CONNECTION_TYPE_EMPTY);
		}

		if (!isRemote(connectionType)) {
			throw new ActionServiceException(String.format(PARAM_TM_TYPE_INVALID_REMOTE, connectionType));
		}
	}

	@Override
	protected void longProcess(ProgressActionData data) {
		QtTestConnectToRemoteTmParameter param = (QtTestConnectToRemoteTmParameter) data.getActionParam();

		ProcessMonitor monitor = createDefaultProcessMonitor(data);

		// Here the monitor is created before notifyStart, the reverse of the order in the import
		// action.
		notifyStart(data);

		boolean success = false;

		boolean validFields = areFieldsValid(param);

		if (validFields) {
			try {
				proceedTest(param, monitor);

				success = true;
			} catch (Exception e) {
				LOG.error(e.getMessage(), e);
			}
		}

		// Runs after both success and failure, before the dialog update.
		monitor.finished();

		String dialogId = param.getDialogId();

		wuiProcessing(dialogId, success);
	}

	protected void removeTmService(TmService service) {
		// equals is called on the argument, and the field is cleared only if it still holds that
		// same service.
		if (service.equals(getTmService())) {
			setTmService(null);
		}

	}
}
