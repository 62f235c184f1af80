/*
 * Tests whether an edited HTTP server connection for a stored quick-tools TM entry can be opened,
 * without changing the configuration. longProcess checks url and tmId, looks up the stored
 * descriptor by id, builds a throwaway descriptor under the fixed name TEST_NAME and opens it
 * through the injected TmService. Whether the test passes, the fields are invalid or an exception
 * is caught, the method finishes the monitor and sends the dialog a model with testMode,
 * testSuccess and dialogId. Only an empty dialogId is rejected up front, by checkParameter.
 */
package org.brarimex.editor.quicktools.tm.modify;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtTmConfigurationItem;
import org.brarimex.editor.tm.services.HttpTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtTestModifiedTmServerConnectionAction extends AbstractWuiAction {

	private static final Logger LOG = LoggerFactory
			.getLogger(QtTestModifiedTmServerConnectionAction.class);

	/**
	 * DIALOG_ID, TEST_MODE and TEST_SUCCESS are keys of the model map sent to the dialog;
	 * TEST_NAME is instead the symbolic name given to the test descriptor.
	 */
	protected static final String DIALOG_ID = "dialogId"; //$NON-NLS-1$
	protected static final String PARAM_DIALOG_ID_INVALID = "Parameter dialogId is null or empty."; //$NON-NLS-1$
	protected static final String PARAM_TM_ID_INVALID = "Parameter tmId is null or empty."; //$NON-NLS-1$
	protected static final String PARAM_URL_INVALID = "Parameter url is null or empty."; //$NON-NLS-1$
	protected static final String TEST_MODE = "testMode"; //$NON-NLS-1$
	protected static final String TEST_NAME = "testName"; //$NON-NLS-1$
	protected static final String TEST_SUCCESS = "testSuccess"; //$NON-NLS-1$

	/**
	 * Accessed only through the synchronized getter and setter, so add and remove calls on other
	 * threads are visible here.
	 */
	private TmService _tmService;

	@Override
	public Class<?> getParameterClass() {
		return QtTestModifiedTmServerConnectionParameter.class;
	}

	/**
	 * Logs every empty field instead of stopping at the first, so both url and tmId can be
	 * reported in one run; returns false if either is empty.
	 */
	private boolean areFieldsValid(QtTestModifiedTmServerConnectionParameter param) {
		boolean validFields = true;

		if (StringUtils.isEmpty(param.getUrl())) {
			LOG.error(PARAM_URL_INVALID);
			validFields = false;
		}

		if (StringUtils.isEmpty(param.getTmId())) {
			LOG.error(PARAM_TM_ID_INVALID);
			validFields = false;
		}

		return validFields;
	}

	/**
	 * Opens a descriptor modelled on the stored one with connecting requested. Success means
	 * openDescriptor returned without throwing; its result is discarded.
	 */
	private void checkConnectionToTm(
			QtTestModifiedTmServerConnectionParameter param,
			TmConnectionDescriptor oldTmDescriptor, ProcessMonitor monitor)
			throws TmServiceException {
		Locale sourceLocale = null;
		Locale targetLocale = null;
		boolean readOnly = false;
		boolean selected = true;
		boolean primary = false;

		// Throws ClassCastException if the stored entry is not an HTTP descriptor; longProcess
		// catches it and reports a failed test.
		HttpTmConnectionDescriptor oldHttpTmDescriptor =
				(HttpTmConnectionDescriptor) oldTmDescriptor;
		boolean useObfuscatedUrl = oldHttpTmDescriptor.isUseObfuscatedUrl();
		// When the stored descriptor's URL flag is set, its stored URL is tested instead of the
		// typed one, and the same flag is passed to the new descriptor.
		String url = useObfuscatedUrl ? oldHttpTmDescriptor.getUrl()
				: param.getUrl();
		String cleanupPassword = null;
		final HttpTmConnectionDescriptor descriptor =
				getTmService().createHttpTmDescriptor(url, TEST_NAME,
						sourceLocale, targetLocale, readOnly, selected, primary,
						cleanupPassword, useObfuscatedUrl);

		boolean connectInd = true;

		TmOptionsConfigurationItem tmOptionsItem =
				ContextHolder.getContext().getProjectManager()
						.getDefaultConfigurationItemHolder()
						.getProjectConfigurationItem(
								TmOptionsConfigurationItem.class);
		getTmService().openDescriptor(descriptor, connectInd, monitor, tmOptionsItem);
	}

	private ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}

	private synchronized TmService getTmService() {
		return _tmService;
	}

	private synchronized void setTmService(TmService tmService) {
		_tmService = tmService;
	}

	/**
	 * Hands the model to the WuiDialog for the given id and records the dialog's state via
	 * createState.
	 */
	private void updateDialog(Map<String, Object> modelMap, String dialogId) {
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		dialog.updateDialog(dialogId, modelMap);

		createState(dialog);
	}

	/**
	 * testMode is always TRUE here and testSuccess carries the result, for example false when url
	 * was empty.
	 */
	private void updateModifyTmDialog(String dialogId, boolean testSuccess) {
		Map<String, Object> testResultMap = new HashMap<String, Object>();
		testResultMap.put(TEST_MODE, Boolean.TRUE);
		testResultMap.put(TEST_SUCCESS, testSuccess);
		testResultMap.put(DIALOG_ID, dialogId);

		updateDialog(testResultMap, dialogId);
	}

	protected void addTmService(TmService service) {
		setTmService(service);
	}

	/**
	 * Only dialogId is enforced here, since the result has to be sent to that dialog; empty url or
	 * tmId is handled later as a failed test.
	 */
	protected void checkParameter(Object parameter)
			throws ActionServiceException {
		QtTestModifiedTmServerConnectionParameter param =
				(QtTestModifiedTmServerConnectionParameter) parameter;

		if (StringUtils.isEmpty(param.getDialogId())) {
			throw new ActionServiceException(PARAM_DIALOG_ID_INVALID);
		}
	}

	protected void longProcess(ProgressActionData progressActionData)
			throws ActionServiceException {
		QtTestModifiedTmServerConnectionParameter param =
				(QtTestModifiedTmServerConnectionParameter) progressActionData
						.getActionParam();
		ProcessMonitor monitor =
				createDefaultProcessMonitor(progressActionData);
		notifyStart(progressActionData);

		boolean testSuccess = false;

		// An empty url or tmId skips the connection attempt entirely and leaves testSuccess false.
		boolean validFields = areFieldsValid(param);
		if (validFields) {
			try {
				String tmId = param.getTmId();
				UpdatableConfigurationItemHolder currentApplicationItemHolder =
						getProjectManager().getCurrentApplicationConfigurationItemHolder();

				QtTmConfigurationItem qtTmItem =
						currentApplicationItemHolder
								.getProjectConfigurationItem(QtTmConfigurationItem.class);
				TmConnectionDescriptor oldTmDescriptor =
						qtTmItem.getTmConnectionDescriptorById(tmId);

					// testSuccess becomes true only if this returns without throwing.
					checkConnectionToTm(param, oldTmDescriptor, monitor);
					testSuccess = true;
				}catch (Exception e){
					LOG.error(e.getMessage(), e);
				}
			}

		// The monitor is finished before the dialog is updated, on every path that reaches this
		// point.
		monitor.finished();
		updateModifyTmDialog(param.getDialogId(), testSuccess);
	}

	/**
	 * Clears the field only when the held service equals the given one.
	 */
	protected void removeTmService(TmService service) {
		if (getTmService().equals(service)) {
			setTmService(null);
		}
	}

}
