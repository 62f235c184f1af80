package org.brarimex.editor.project.desktop.creation.glossary.modify;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.descriptors.GlGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a connection test for a modified glossary server entry and reports the outcome back to the
 * dialog that asked for it, rather than throwing to the caller.
 */
public class PcTestModifiedGlossaryWfServerConnectionAction extends AbstractWuiAction {

	protected static final String DIALOG_ID_SHOULD_BE_SET = "dialogId should be set!";

	protected static final String GLOSSARY_URL_SHOULD_BE_SET = "url should be set!";

	protected static final String INVALID_LOCALE_CODE = "Invalid locale code (%s).";

	protected static final Logger LOG = LoggerFactory.getLogger(PcTestModifiedGlossaryWfServerConnectionAction.class);

	private GlossaryService _glossaryService;

	public Class<?> getParameterClass() {
		return PcTestModifiedGlossaryWfServerConnectionParameter.class;
	}

	/**
	 * Only the url is required here, because the test descriptor is created without locales. A
	 * failure is logged and turns into a failed test instead of an exception.
	 */
	private boolean areFieldsValid(PcTestModifiedGlossaryWfServerConnectionParameter param) {
		boolean validFields = true;

		if (StringUtils.isEmpty(param.getUrl())) {
			LOG.error(GLOSSARY_URL_SHOULD_BE_SET);
			validFields = false;
		}

		return validFields;
	}

	/**
	 * This method verifies the HTTP connection to the remote Glossary instance by
	 * opening the Glossary Descriptor.
	 * 
	 * @param param   The list of Parameters.
	 * @param monitor Used for reporting current progress of the test.
	 * @throws GlossaryServiceException If the validation fails.
	 */
	private void checkConnectionToGlossary(PcTestModifiedGlossaryWfServerConnectionParameter param,
			ProcessMonitor monitor) throws GlossaryServiceException {
		// source and target locales are not given here
		Locale targetLocale = null;
		Locale sourceLocale = null;

		// not used in this case
		boolean readOnly = false;
		boolean selected = true;

		String url = param.getUrl();

		// The name (the 2nd parameter) is only a placeholder for the test.
		GlGlossaryConnectionDescriptor descriptor = getGlossaryService()
				.createGlGlossaryDescriptor(url, "testName", sourceLocale, targetLocale, readOnly, selected);

		/*
		 * Note that we are calling the same method as for connecting. If we are able
		 * to connect and open the descriptor then the connection test is considered
		 * valid. Hence, the 2nd parameter, connectInd, is set to 'true' to actually
		 * connect.
		 */
		boolean connectInd = true;

		getGlossaryService().openDescriptor(descriptor, connectInd, monitor);
	}

	/**
	 * Access is synchronized because the service can be bound or unbound while a long process is
	 * running on another thread.
	 */
	private synchronized GlossaryService getGlossaryService() {
		return _glossaryService;
	}

	private synchronized void setGlossaryService(GlossaryService service) {
		_glossaryService = service;
	}

	/**
	 * The dialog is found through dialogId, so checkParameter has to reject an empty id before
	 * this point is reached.
	 */
	private void updateDialog(boolean testSuccess, String dialogId) {
		Map<String, Object> testResultMap = new HashMap<>();
		testResultMap.put("testMode", Boolean.TRUE);
		testResultMap.put("testSuccess", testSuccess);
		testResultMap.put("dialogId", dialogId);

		final WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		dialog.updateDialog(dialogId, testResultMap);
		// The state is created after the update so that it holds the test result.
		createState(dialog);
	}

	protected void addGlossaryService(GlossaryService service) {
		setGlossaryService(service);
	}

	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		// Only dialogId is enforced here. Without it, the outcome could not be delivered to any
		// dialog, whereas an empty url just produces a failed test.
		PcTestModifiedGlossaryWfServerConnectionParameter param = (PcTestModifiedGlossaryWfServerConnectionParameter) parameter;
		if (StringUtils.isEmpty(param.getDialogId())) {
			throw new ActionServiceException(DIALOG_ID_SHOULD_BE_SET);
		}
	}

	@Override
	protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
		PcTestModifiedGlossaryWfServerConnectionParameter param = (PcTestModifiedGlossaryWfServerConnectionParameter) progressActionData
				.getActionParam();

		ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
		notifyStart(progressActionData);

		boolean testSuccess = false;

		// Any failure, a missing service included, ends as testSuccess false. The dialog is still
		// updated in every case.
		boolean validFields = areFieldsValid(param);
		if (validFields) {
			try {
				checkConnectionToGlossary(param, monitor);
				testSuccess = true;
			} catch (Exception e) {
				LOG.error(e.getMessage(), e);
			}
		}

		// The monitor is marked finished before the dialog is updated, on both the success path
		// and the failure path.
		monitor.finished();
		updateDialog(testSuccess, param.getDialogId());
	}

	/**
	 * The service is only cleared when the one being removed is the one currently held, so
	 * unbinding a different instance leaves it in place.
	 */
	protected void removeGlossaryService(GlossaryService service) {
		if (service.equals(getGlossaryService())) {
			setGlossaryService(null);
		}
	}
}
