/*
 * Tests whether a modified server TM connection can be opened, and reports the result to the
 * modify dialog without touching the registry. longProcess checks the URL and the current TM id.
 * It then builds an HTTP descriptor from the stored TM's settings and the given URL and opens it
 * through the TmService. Finally it sends testMode, testSuccess and dialogId to the dialog.
 * Missing fields and connection errors are logged and end as a failed test rather than an action
 * error; only a missing dialogId makes checkParameter reject the request.
 */
package org.brarimex.editor.project.desktop.creation.tm.modify;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.tm.services.HttpTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcTestModifiedTmServerConnectionAction extends AbstractWuiAction {

	private static final Logger LOG = LoggerFactory.getLogger(PcTestModifiedTmServerConnectionAction.class);

	protected static final String CURRENT_TM_ID_MUST_BE_SET = "currentTmId must be set"; //$NON-NLS-1$

	protected static final String DIALOG_ID_IS_NULL = "dialogId is null"; //$NON-NLS-1$

	protected static final String TMS_URL_IS_NULL = "url must be specified"; //$NON-NLS-1$

	private PcRegistryService _pcRegistryService;

	private TmService _tmService;

	@Override
	public Class<?> getParameterClass() {
		return PcTestModifiedTmServerConnectionParameter.class;
	}

	/**
	 * Logs each missing field and returns false instead of throwing, so the dialog still gets a
	 * failed result. Both fields are checked even when the first one is missing.
	 */
	private boolean areFieldsValid(PcTestModifiedTmServerConnectionParameter param) {
		boolean validFields = true;

		if (StringUtils.isEmpty(param.getUrl())) {
			LOG.error(TMS_URL_IS_NULL);

			validFields = false;
		}

		if (StringUtils.isEmpty(param.getCurrentTmId())) {
			LOG.error(CURRENT_TM_ID_MUST_BE_SET);

			validFields = false;
		}

		return validFields;
	}

	/**
	 * Reads the stored descriptor for currentTmId and casts it to HttpTmConnectionDescriptor. When
	 * that descriptor's URL flag is set, its stored URL is reused and the request URL is ignored;
	 * otherwise the request URL is tried. The test descriptor has no name or locales, is neither
	 * read-only nor primary, and is only opened, never stored.
	 */
	private void checkConnectionToTm(PcTestModifiedTmServerConnectionParameter param, ProcessMonitor monitor,
			TmOptionsConfigurationItem tmOptionsItem) throws TmServiceException {
		String symbolicName = null;

		Locale sourceLocale = null;

		Locale targetLocale = null;

		boolean readOnly = false;

		boolean selected = true;

		boolean primary = false;

		HttpTmConnectionDescriptor oldDescriptor = (HttpTmConnectionDescriptor) getPcRegistryService()
				.getTmDescriptor(param.getCurrentTmId());

		boolean useObfuscatedUrl = oldDescriptor.isUseObfuscatedUrl();

		String url = useObfuscatedUrl ? oldDescriptor.getUrl() : param.getUrl();

		String cleanupPassword = null;

		HttpTmConnectionDescriptor descriptor = getTmService().createHttpTmDescriptor(url, symbolicName, sourceLocale,
				targetLocale, readOnly, selected, primary, cleanupPassword, useObfuscatedUrl);

		boolean connectInd = true;

		getTmService().openDescriptor(descriptor, connectInd, monitor, tmOptionsItem);
	}

	private synchronized PcRegistryService getPcRegistryService() {
		return _pcRegistryService;
	}

	private synchronized TmService getTmService() {
		return _tmService;
	}

	private synchronized void setPcRegistryService(PcRegistryService service) {
		_pcRegistryService = service;
	}

	private synchronized void setTmService(TmService tmService) {
		_tmService = tmService;
	}

	private void updateDialog(Map<String, Object> modelMap, String dialogId) {
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

		dialog.updateDialog(dialogId, modelMap);

		createState(dialog);
	}

	/**
	 * Keys read by the dialog: testMode is always true here, testSuccess carries the outcome, and
	 * dialogId names the dialog being updated.
	 */
	private void updateModifyTmDialog(String dialogId, boolean testSuccess) {

		Map<String, Object> testResultMap = new HashMap<>();

		testResultMap.put("testMode", Boolean.TRUE); //$NON-NLS-1$

		testResultMap.put("testSuccess", testSuccess); //$NON-NLS-1$

		testResultMap.put("dialogId", dialogId); //$NON-NLS-1$

		updateDialog(testResultMap, dialogId);
	}

	protected void addPcRegistryService(PcRegistryService service) {
		setPcRegistryService(service);
	}

	protected void addTmService(TmService service) {
		setTmService(service);
	}

	/**
	 * Only dialogId is required, because updateModifyTmDialog needs it to report any result. The
	 * other fields are checked in longProcess.
	 */
	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		PcTestModifiedTmServerConnectionParameter param = (PcTestModifiedTmServerConnectionParameter) parameter;

		if (StringUtils.isEmpty(param.getDialogId())) {
			throw new ActionServiceException(DIALOG_ID_IS_NULL);
		}
	}

	@Override
	protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
		PcTestModifiedTmServerConnectionParameter param = (PcTestModifiedTmServerConnectionParameter) progressActionData
				.getActionParam();

		ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

		notifyStart(progressActionData);

		boolean testSuccess = false;

		boolean validFields = areFieldsValid(param);

		if (validFields) {
			try {
				TmOptionsConfigurationItem tmOptionsItem = ContextHolder.getContext().getProjectManager()
						.getDefaultConfigurationItemHolder()
						.getProjectConfigurationItem(TmOptionsConfigurationItem.class);

				checkConnectionToTm(param, monitor, tmOptionsItem);

				testSuccess = true;
			} catch (Exception e) {
				LOG.error(e.getMessage(), e);
			}
		}

		// The monitor is finished before the dialog update, on success and on failure alike.
		monitor.finished();

		updateModifyTmDialog(param.getDialogId(), testSuccess);
	}

	protected void removePcRegistryService(PcRegistryService service) {
		if (service.equals(getPcRegistryService())) {
			setPcRegistryService(null);
		}
	}

	protected void removeTmService(TmService service) {
		if (getTmService().equals(service)) {
			setTmService(null);
		}
	}
}
