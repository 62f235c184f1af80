/*
 * Tests whether an edited GL server connection for a stored quick-tools TM entry can be opened,
 * without saving anything. longProcess validates url and tmId and fetches the stored descriptor by
 * id. It then builds a throwaway GL descriptor named TEST_NAME and opens it through the injected
 * TmService, with encryption taken from the parameter. On success, on invalid fields and after a
 * caught exception alike, the monitor is finished and the dialog receives testMode, testSuccess
 * and dialogId. checkParameter refuses only an empty dialogId.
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
import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtTestModifiedTmWfServerConnectionAction extends AbstractWuiAction {

	private static final Logger LOG = LoggerFactory
			.getLogger(QtTestModifiedTmWfServerConnectionAction.class);

	/**
	 * The three key constants name entries in the dialog's model map; TEST_NAME labels the
	 * temporary descriptor.
	 */
	protected static final String DIALOG_ID = "dialogId"; //$NON-NLS-1$
	protected static final String PARAM_DIALOG_ID_INVALID = "Parameter dialogId is null or empty."; //$NON-NLS-1$
	protected static final String PARAM_TM_ID_INVALID = "Parameter tmId is null or empty."; //$NON-NLS-1$
	protected static final String PARAM_URL_INVALID = "Parameter url is null or empty."; //$NON-NLS-1$
	protected static final String TEST_MODE = "testMode"; //$NON-NLS-1$
	protected static final String TEST_NAME = "testName"; //$NON-NLS-1$
	protected static final String TEST_SUCCESS = "testSuccess"; //$NON-NLS-1$

	/**
	 * Set and cleared by addTmService and removeTmService, always through the synchronized
	 * accessors.
	 */
	private TmService _tmService;

	@Override
	public Class<?> getParameterClass() {
		return QtTestModifiedTmWfServerConnectionParameter.class;
	}

	/**
	 * Checks both fields and logs each empty one, returning false if either url or tmId is empty.
	 */
	private boolean areFieldsValid(QtTestModifiedTmWfServerConnectionParameter param) {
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
	 * Opens a GL descriptor shaped like the stored one; the test counts as passed if
	 * openDescriptor does not throw, and the returned descriptor is not kept.
	 */
	private void checkConnectionToTm(
			QtTestModifiedTmWfServerConnectionParameter param,
			TmConnectionDescriptor oldTmDescriptor, ProcessMonitor monitor)
			throws TmServiceException {
		Locale sourceLocale = null;
		Locale targetLocale = null;
		String cleanupPassword = null;
		boolean readOnly = false;
		boolean selected = true;
		boolean primary = false;

		// Throws ClassCastException if the stored entry is not a GL descriptor, which longProcess
		// turns into a failed test.
		GlTmConnectionDescriptor oldGlTmDescriptor =
				(GlTmConnectionDescriptor) oldTmDescriptor;
		boolean useObfuscatedUrl = oldGlTmDescriptor.isUseObfuscatedUrl();
		// The encryption choice comes from the request, not from the stored descriptor.
		boolean encryptConnect = param.isEncryptConnection();
		// With the stored descriptor's URL flag set, its own URL is tested and the typed one
		// ignored; the flag is copied to the new descriptor as well.
		String url = useObfuscatedUrl ? oldGlTmDescriptor.getUrl()
				: param.getUrl();
		final GlTmConnectionDescriptor descriptor =
				getTmService().createGlTmDescriptor(url, TEST_NAME, sourceLocale,
						targetLocale, readOnly, selected, primary, encryptConnect,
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
	 * Passes the model to the WuiDialog with this id, then records its state with createState.
	 */
	private void updateDialog(Map<String, Object> modelMap, String dialogId) {
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		dialog.updateDialog(dialogId, modelMap);

		createState(dialog);
	}

	/**
	 * testMode is always TRUE; testSuccess is true only after a connection opened without error.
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
	 * Only an empty dialogId is an error here; bad url or tmId shows up as testSuccess false
	 * instead.
	 */
	protected void checkParameter(Object parameter)
			throws ActionServiceException {
		QtTestModifiedTmWfServerConnectionParameter param =
				(QtTestModifiedTmWfServerConnectionParameter) parameter;

		if (StringUtils.isEmpty(param.getDialogId())) {
			throw new ActionServiceException(PARAM_DIALOG_ID_INVALID);
		}
	}

	protected void longProcess(ProgressActionData progressActionData)
			throws ActionServiceException {
		QtTestModifiedTmWfServerConnectionParameter param =
				(QtTestModifiedTmWfServerConnectionParameter) progressActionData
						.getActionParam();
		ProcessMonitor monitor =
				createDefaultProcessMonitor(progressActionData);
		notifyStart(progressActionData);

		boolean testSuccess = false;

		// When validation fails, no connection is tried and the dialog is told the test failed.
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

					// testSuccess is set only if this call completes.
					checkConnectionToTm(param, oldTmDescriptor, monitor);
					testSuccess = true;
				}catch (Exception e){
					LOG.error(e.getMessage(), e);
				}
			}

		// Finishing the monitor comes before the dialog update on every path that reaches here.
		monitor.finished();
		updateModifyTmDialog(param.getDialogId(), testSuccess);
	}

	protected void removeTmService(TmService service) {
		if (getTmService().equals(service)) {
			setTmService(null);
		}
	}

}
