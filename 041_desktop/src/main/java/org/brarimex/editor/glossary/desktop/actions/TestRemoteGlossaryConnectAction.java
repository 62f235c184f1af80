/*
 * Tests a connection to a remote glossary from a dialog and reports the outcome back to that
 * dialog. checkParameter throws for an empty dialog id, an empty connection type, or a type the
 * validator does not treat as remote. longProcess then checks the locales and the URL or API key,
 * builds a descriptor for the http, gl or wfa type, and opens it under a process monitor. Failures
 * in validation, descriptor creation and opening are logged rather than thrown, and then the
 * monitor is finished and the dialog gets testMode true and testSuccess set to the result.
 */
package org.brarimex.editor.glossary.desktop.actions;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.actions.AbstractGlossaryAction;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.glossary.services.WfaGlossaryUrlHelper;
import org.brarimex.editor.glossary.validation.GlossaryValidator;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;

public class TestRemoteGlossaryConnectAction extends AbstractGlossaryAction {

	private static final String GLOSSARY_API_KEY_SHOULD_BE_SET = "Api key should be specified.";
	private static final String GLOSSARY_TYPE_UNKNOWN = "Unknown remote glossary type.";
	private static final String INVALID_CODE_LOCALE = "%s is invalid locale.";
	private static final Log LOG = LogFactory.getLog(TestRemoteGlossaryConnectAction.class);
	private static final String SOURCE_LOCALE_EMPTY = "Source locale is empty.";
	private static final String TARGET_LOCALE_EMPTY = "Target locale is empty.";
	private static final String URL_IS_EMPTY = "URL should be specified.";
	
	protected static final String CONNECTION_TYPE_EMPTY = "Connection type is empty.";
	protected static final String CONNECTION_TYPE_INVALID = "Connection type is invalid remote type.";
	protected static final String DIALOG_ID_NOT_SPECIFIED = "Dialog id must be specified.";

	@Override
	public Class<?> getParameterClass() {
		return TestRemoteGlossaryConnectActionParameter.class;
	}

	/**
	 * Checks the locales first. Only when both are valid does it require an API key for the wfa
	 * type and a URL for any other type, which matches the value longProcess uses to build the
	 * connection for each type.
	 */
	private boolean areFieldsValid(TestRemoteGlossaryConnectActionParameter param) {
		// check source and target locales
		boolean validFields = checkSourceAndTargetLocales(param);
		if (validFields) {
			// check api key or url
			String connectionType = param.getConnectionType();
			if ("wfa".equals(connectionType)) {
				if (StringUtils.isEmpty(param.getApiKey())) {
					LOG.error(GLOSSARY_API_KEY_SHOULD_BE_SET);
					validFields = false;
				}
			} else {
				if (StringUtils.isEmpty(param.getUrl())) {
					LOG.error(URL_IS_EMPTY);
					validFields = false;
				}
			}
		}

		return validFields;
	}

	/**
	 * When a code X is rejected, the log reads "X is invalid locale."
	 */
	private boolean checkLocale(String codeLocale) {
		boolean validLocale = Locale.checkLocale(codeLocale);
		if (!validLocale) {
			LOG.error(String.format(INVALID_CODE_LOCALE, codeLocale));
		}
		return validLocale;
	}

	/**
	 * Each check runs only if the earlier ones passed, so at most one error is logged. For
	 * example, with an empty source locale the target is never examined and only
	 * SOURCE_LOCALE_EMPTY is logged.
	 */
	private boolean checkSourceAndTargetLocales(TestRemoteGlossaryConnectActionParameter param) {
		boolean validLocales = true;
		// check source locale
		String sourceLocale = param.getSourceLocale();
		if (StringUtils.isEmpty(sourceLocale)) {
			LOG.error(SOURCE_LOCALE_EMPTY);
			validLocales = false;
		}

		if (validLocales) {
			validLocales = checkLocale(sourceLocale);
		}

		// check target locale
		String targetLocale = param.getTargetLocale();
		if (validLocales) {
			if (StringUtils.isEmpty(targetLocale)) {
				LOG.error(TARGET_LOCALE_EMPTY);
				validLocales = false;
			} else {
				validLocales = checkLocale(targetLocale);
			}
		}

		return validLocales;
	}

	/**
	 * Sends the result to the dialog with the given id as two entries, testMode always TRUE and
	 * testSuccess the outcome, and calls createState only after that update.
	 */
	private void wuiProcessing(String dialogId, boolean success) {
		Map<String, Object> updateDialogMap = new HashMap<String, Object>();
		updateDialogMap.put("testMode", Boolean.TRUE);
		updateDialogMap.put("testSuccess", success);

		WuiDialog dialog = this.getWuiElementHolder().getElement(WuiDialog.class);
		dialog.updateDialog(dialogId, updateDialogMap);
		createState(dialog);
	}

	/**
	 * Throws ActionServiceException here, unlike longProcess, which only logs. wuiProcessing needs
	 * the dialog id to report back, and the connection type must be one the validator accepts as
	 * remote.
	 */
	@Override
	protected void checkParameter(Object parameter) {
		TestRemoteGlossaryConnectActionParameter param = (TestRemoteGlossaryConnectActionParameter) parameter;
		String dialogId = param.getDialogId();
		if (StringUtils.isEmpty(dialogId)) {
			throw new ActionServiceException(DIALOG_ID_NOT_SPECIFIED);
		}

		// check connection type correctness
		String connectionType = param.getConnectionType();
		if (StringUtils.isEmpty(connectionType)) {
			throw new ActionServiceException(CONNECTION_TYPE_EMPTY);
		} else {
			GlossaryValidator validator = new GlossaryValidator();
			if (!validator.isRemote(connectionType)) {
				throw new ActionServiceException(CONNECTION_TYPE_INVALID);
			}
		}
	}

	@Override
	protected void longProcess(ProgressActionData data) {
		TestRemoteGlossaryConnectActionParameter param = (TestRemoteGlossaryConnectActionParameter) data
		        .getActionParam();
		String dialogId = param.getDialogId();

		ProcessMonitor monitor = this.createDefaultProcessMonitor(data);
		this.notifyStart(data);

		// Stays false unless openDescriptor returns without throwing.
		boolean success = false;
		boolean validFields = areFieldsValid(param);

		if (validFields) {
			try {
				checkMlProject(param);

				String url = param.getUrl();
				String symbolicName = null;
				Locale sourceLocale = Locale.makeLocale(param.getSourceLocale());
				Locale targetLocale = Locale.makeLocale(param.getTargetLocale());
				boolean readOnly = Boolean.FALSE;
				boolean selected = Boolean.TRUE;
				boolean useObfuscatedUrl = Boolean.FALSE;

				Object descriptor = null;
				String connectionType = param.getConnectionType();
				if ("http".equals(connectionType)) {
					descriptor = getGlossaryService().createHttpGlossaryDescriptor(url, symbolicName, sourceLocale,
					        targetLocale, readOnly, selected, useObfuscatedUrl);
				} else if ("gl".equals(connectionType)) {
					descriptor = getGlossaryService().createGlGlossaryDescriptor(url, symbolicName, sourceLocale,
					        targetLocale, readOnly, selected);
				} else if ("wfa".equals(connectionType)) {
					// For wfa the URL parameter is ignored and the connection string comes from
					// the API key. This is why areFieldsValid requires the key, not the URL, for
					// this type.
					url = WfaGlossaryUrlHelper.createConnectionString(param.getApiKey());
					descriptor = getGlossaryService().createWfaGlossaryDescriptor(url, symbolicName, sourceLocale,
					        targetLocale, readOnly, selected);
				} else {
					// A type the validator accepts as remote but not handled here is caught by the
					// generic catch below, so it is logged and reported as a failed test.
					throw new ActionServiceException(GLOSSARY_TYPE_UNKNOWN);
				}

				getGlossaryService().openDescriptor((GlossaryConnectionDescriptor) descriptor, true, monitor);
				success = true;
			} catch (GlossaryServiceException e) {
				LOG.error(e, e);
			} catch (Exception e) {
				LOG.error(e, e);
			}
		}

		// Reached after success, after invalid fields, and after any caught failure, so in each of
		// these cases the monitor is finished and the dialog is updated.
		monitor.finished();
		wuiProcessing(dialogId, success);
	}
}
