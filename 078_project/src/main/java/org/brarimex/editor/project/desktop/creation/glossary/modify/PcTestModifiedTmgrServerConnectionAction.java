package org.brarimex.editor.project.desktop.creation.glossary.modify;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.descriptors.HttpGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcTestModifiedTmgrServerConnectionAction extends AbstractWuiAction {

	protected static final String CURRENT_GLOSSARY_ID_MUST_BE_SPECIFIED = "currentGlossaryId must be specified!";

	protected static final String DIALOG_ID_SHOULD_BE_SET = "dialogId should be set!";

	protected static final String GLOSSARY_URL_SHOULD_BE_SET = "url should be set!";

	protected static final String INVALID_LOCALE_CODE_LOG = "Invalid locale code ({}).";

	protected static final Logger LOG = LoggerFactory.getLogger(PcTestModifiedTmgrServerConnectionAction.class);

	private GlossaryService _glossaryService;

	private PcRegistryService _pcRegistryService;

	public Class<?> getParameterClass() {
		return PcTestModifiedTmgrServerConnectionParameter.class;
	}

	/**
	 * The checks short-circuit in order: url, target locale, source locale, glossary id. After the
	 * first failure later checks are skipped, so only that first problem is logged.
	 */
	private boolean areFieldsValid(PcTestModifiedTmgrServerConnectionParameter param) {
		boolean validFields = true;

		if (StringUtils.isEmpty(param.getUrl())) {
			LOG.error(GLOSSARY_URL_SHOULD_BE_SET);
			validFields = false;
		}

		final String glossaryTargetLocale = param.getGlossaryTargetLocale();
		if (validFields && !Locale.checkLocale(glossaryTargetLocale)) {
			LOG.error(INVALID_LOCALE_CODE_LOG, glossaryTargetLocale);
			validFields = false;
		}

		final String projectSourceLocale = param.getGlossarySourceLocale();
		if (validFields && !Locale.checkLocale(projectSourceLocale)) {
			LOG.error(INVALID_LOCALE_CODE_LOG, projectSourceLocale);
			validFields = false;
		}

		// The id is required because checkConnectionToGlossary looks up and casts the existing
		// descriptor.
		if (validFields && StringUtils.isEmpty(param.getCurrentGlossaryId())) {
			LOG.error(CURRENT_GLOSSARY_ID_MUST_BE_SPECIFIED);
			validFields = false;
		}

		return validFields;
	}

	/**
	 * This method verifies the HTTP connection to the TM which serves as a Glossary
	 * source by opening its Glossary Descriptor.
	 * 
	 * @param param   The list of Parameters.
	 * @param monitor Used for reporting current progress of the test.
	 * @throws GlossaryServiceException If the validation fails.
	 */
	private void checkConnectionToGlossary(PcTestModifiedTmgrServerConnectionParameter param, ProcessMonitor monitor)
			throws GlossaryServiceException {
		// These locale codes have already passed Locale.checkLocale in areFieldsValid.
		final Locale targetLocale = Locale.makeLocale(param.getGlossaryTargetLocale());
		final Locale sourceLocale = Locale.makeLocale(param.getGlossarySourceLocale());

		// not used in this case
		boolean readOnly = false;
		boolean selected = true;

		/*
		 * The useObfuscatedUrl flag is taken from the existing descriptor; when it is
		 * set, the obfuscated url is also taken from that descriptor instead of the
		 * given url.
		 */
		final HttpGlossaryConnectionDescriptor oldDescriptor = (HttpGlossaryConnectionDescriptor) getPcRegistryService()
				.getGlossaryDescriptor(param.getCurrentGlossaryId());
		final boolean useObfuscatedUrl = oldDescriptor.isUseObfuscatedUrl();
		final String url = useObfuscatedUrl ? oldDescriptor.getUrl() : param.getUrl();

		// The name (the 2nd parameter) is only a placeholder for the test.
		final HttpGlossaryConnectionDescriptor descriptor = getGlossaryService().createHttpGlossaryDescriptor(url,
				"testName", sourceLocale, targetLocale, readOnly, selected, useObfuscatedUrl);

		/*
		 * Note that we are calling the same method as for connecting. If we are able
		 * to connect and open the descriptor then the connection test is considered
		 * valid. Hence, the 2nd parameter, connectInd, is set to 'true'.
		 */
		boolean connectInd = true;

		getGlossaryService().openDescriptor(descriptor, connectInd, monitor);
	}

	private synchronized GlossaryService getGlossaryService() {
		return _glossaryService;
	}

	/**
	 * Synchronized for the same reason as the glossary service accessor: bindings can change while
	 * the long process runs.
	 */
	private synchronized PcRegistryService getPcRegistryService() {
		return _pcRegistryService;
	}

	private synchronized void setGlossaryService(GlossaryService service) {
		_glossaryService = service;
	}

	private synchronized void setPcRegistryService(PcRegistryService service) {
		_pcRegistryService = service;
	}

	private void updateDialog(boolean testSuccess, String dialogId) {
		Map<String, Object> testResultMap = new HashMap<>();
		testResultMap.put("testMode", Boolean.TRUE);
		testResultMap.put("testSuccess", testSuccess);
		testResultMap.put("dialogId", dialogId);

		final WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		dialog.updateDialog(dialogId, testResultMap);
		createState(dialog);
	}

	protected void addGlossaryService(GlossaryService service) {
		setGlossaryService(service);
	}

	protected void addPcRegistryService(PcRegistryService service) {
		setPcRegistryService(service);
	}

	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		PcTestModifiedTmgrServerConnectionParameter param = (PcTestModifiedTmgrServerConnectionParameter) parameter;
		if (StringUtils.isEmpty(param.getDialogId())) {
			throw new ActionServiceException(DIALOG_ID_SHOULD_BE_SET);
		}
	}

	@Override
	protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
		final PcTestModifiedTmgrServerConnectionParameter param = (PcTestModifiedTmgrServerConnectionParameter) progressActionData
				.getActionParam();

		ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
		notifyStart(progressActionData);

		boolean testSuccess = false;

		// An invalid field skips the connection attempt entirely but still reports the failure to
		// the dialog.
		boolean validFields = areFieldsValid(param);
		if (validFields) {
			try {
				checkConnectionToGlossary(param, monitor);
				testSuccess = true;
			} catch (Exception e) {
				LOG.error(e.getMessage(), e);
			}
		}

		monitor.finished();
		updateDialog(testSuccess, param.getDialogId());
	}

	protected void removeGlossaryService(GlossaryService service) {
		if (service.equals(getGlossaryService())) {
			setGlossaryService(null);
		}
	}

	/**
	 * The registry is only cleared if the instance being removed matches the one held.
	 */
	protected void removePcRegistryService(PcRegistryService service) {
		if (service.equals(getPcRegistryService())) {
			setPcRegistryService(null);
		}
	}
}
