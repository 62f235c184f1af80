/*
 * Checks whether a remote glossary can be opened from the values entered in a dialog, without
 * storing the result. checkParameter rejects a missing dialog id, a missing type or a non-remote
 * type by throwing. longProcess then validates locales plus either the URL or the API key, builds
 * an http, gl or wfa descriptor and tries to open it. Every failure in that step is logged and
 * reported to the dialog as a failed test, not thrown. The dialog always receives the test-mode
 * flag and the outcome at the end.
 */
package org.brarimex.editor.glossary.actions;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.WfaGlossaryUrlHelper;
import org.brarimex.editor.glossary.validation.GlossaryValidator;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestRemoteGlossaryConnectAction extends AbstractGlossaryAction {

    private static final String GLOSSARY_API_KEY_SHOULD_BE_SET = "Api key should be specified."; //$NON-NLS-1$
    private static final String GLOSSARY_TYPE_UNKNOWN = "Unknown remote glossary type."; //$NON-NLS-1$
    private static final String INVALID_CODE_LOCALE_LOG = "{} is invalid locale."; //$NON-NLS-1$
    private static final Logger LOG = LoggerFactory.getLogger(TestRemoteGlossaryConnectAction.class);
    private static final String SOURCE_LOCALE_EMPTY = "Source locale is empty."; //$NON-NLS-1$
    private static final String TARGET_LOCALE_EMPTY = "Target locale is empty."; //$NON-NLS-1$
    private static final String URL_IS_EMPTY = "URL should be specified."; //$NON-NLS-1$

    protected static final String CONNECTION_TYPE_EMPTY = "Connection type is empty."; //$NON-NLS-1$
    protected static final String CONNECTION_TYPE_INVALID = "Connection type is invalid remote type."; //$NON-NLS-1$;
    protected static final String DIALOG_ID_NOT_SPECIFIED = "Dialog id must be specified."; //$NON-NLS-1$

    @Override
    public Class<?> getParameterClass() {
        return TestRemoteGlossaryConnectActionParameter.class;
    }

    /**
     * Locales are checked first. After that, the "wfa" type needs only an API key and every other
     * type needs a URL. Example: type "gl" with an empty URL passes the locale check but returns
     * false here.
     */
    private boolean areFieldsValid(TestRemoteGlossaryConnectActionParameter param) {
        boolean validFields = checkSourceAndTargetLocales(param);
        if (validFields) {
            String connectionType = param.getConnectionType();
            if ("wfa".equals(connectionType)) { //$NON-NLS-1$
                if (StringUtils.isEmpty(param.getApiKey())) {
                    LOG.error(GLOSSARY_API_KEY_SHOULD_BE_SET);
                    validFields = false;
                }
            } else if (StringUtils.isEmpty(param.getUrl())) {
                LOG.error(URL_IS_EMPTY);
                validFields = false;
            }
        }
        return validFields;
    }

    private boolean checkLocale(String codeLocale) {
        // The failed code is logged with the parameter placeholder before false is returned.
        boolean validLocale = Locale.checkLocale(codeLocale);
        if (!validLocale) {
            LOG.error(INVALID_CODE_LOCALE_LOG, codeLocale);
        }
        return validLocale;
    }

    /**
     * The "gl" type skips locale checks entirely, matching the null locales its descriptor is
     * built with below. For the other types, the target is examined only after the source passed,
     * so only the first problem is logged.
     */
    private boolean checkSourceAndTargetLocales(TestRemoteGlossaryConnectActionParameter param) {
        boolean validLocales = true;
        if (!"gl".equals(param.getConnectionType())) { //$NON-NLS-1$
            String sourceLocale = param.getSourceLocale();
            if (StringUtils.isEmpty(sourceLocale)) {
                LOG.error(SOURCE_LOCALE_EMPTY);
                validLocales = false;
            }
            if (validLocales) {
                validLocales = checkLocale(sourceLocale);
            }
            String targetLocale = param.getTargetLocale();
            if (validLocales) {
                if (StringUtils.isEmpty(targetLocale)) {
                    LOG.error(TARGET_LOCALE_EMPTY);
                    validLocales = false;
                } else {
                    validLocales = checkLocale(targetLocale);
                }
            }
        }
        return validLocales;
    }

    /**
     * Runs after every test, including one skipped for invalid fields, so the dialog identified by
     * dialogId always leaves its waiting state with testMode true and the outcome.
     */
    private void wuiProcessing(String dialogId, boolean success) {
        Map<String, Object> updateDialogMap = new HashMap<String, Object>();
        updateDialogMap.put("testMode", Boolean.TRUE); //$NON-NLS-1$
        updateDialogMap.put("testSuccess", success); //$NON-NLS-1$
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        dialog.updateDialog(dialogId, updateDialogMap);
        createState(dialog);
    }

    @Override
    protected void checkParameter(Object parameter) {
        TestRemoteGlossaryConnectActionParameter param = (TestRemoteGlossaryConnectActionParameter) parameter;
        String dialogId = param.getDialogId();
        if (StringUtils.isEmpty(dialogId)) {
            throw new ActionServiceException(DIALOG_ID_NOT_SPECIFIED);
        }
        String connectionType = param.getConnectionType();
        if (StringUtils.isEmpty(connectionType)) {
            throw new ActionServiceException(CONNECTION_TYPE_EMPTY);
        }
        // The type must be non-empty before the validator sees it, so isRemote never receives an
        // empty string from here.
        if (!new GlossaryValidator().isRemote(connectionType)) {
            throw new ActionServiceException(CONNECTION_TYPE_INVALID);
        }
    }

    @Override
    protected void longProcess(ProgressActionData data) {
        TestRemoteGlossaryConnectActionParameter param = (TestRemoteGlossaryConnectActionParameter) data.getActionParam();
        String dialogId = param.getDialogId();
        ProcessMonitor monitor = createDefaultProcessMonitor(data);

        // Invalid fields skip the connection attempt but still reach monitor.finished and the
        // dialog update with success false.
        notifyStart(data);
        boolean success = false;
        boolean validFields = areFieldsValid(param);
        if (validFields) {
            try {
                checkMlProject(param);
                String url = param.getUrl();
                // The descriptor is only opened here and never added to a configuration item, so
                // it gets no name, is writable and marked selected.
                String symbolicName = null;
                Locale sourceLocale = null;
                Locale targetLocale = null;
                boolean readOnly = false;
                boolean selected = true;
                boolean useObfuscatedUrl = false;
                GlossaryConnectionDescriptor descriptor;
                String connectionType = param.getConnectionType();
                if ("http".equals(connectionType)) { //$NON-NLS-1$
                    // Locale strings are parsed only for types whose strings areFieldsValid
                    // already checked.
                    sourceLocale = Locale.makeLocale(param.getSourceLocale());
                    targetLocale = Locale.makeLocale(param.getTargetLocale());
                    descriptor = getGlossaryService().createHttpGlossaryDescriptor(url, symbolicName, sourceLocale,
                            targetLocale, readOnly, selected, useObfuscatedUrl);
                } else if ("gl".equals(connectionType)) { //$NON-NLS-1$
                    // The URL and locales are passed through unchanged; for this type the locales
                    // are still null.
                    descriptor = getGlossaryService().createGlGlossaryDescriptor(url, symbolicName, sourceLocale,
                            targetLocale, readOnly, selected);
                } else if ("wfa".equals(connectionType)) { //$NON-NLS-1$
                    sourceLocale = Locale.makeLocale(param.getSourceLocale());
                    targetLocale = Locale.makeLocale(param.getTargetLocale());
                    // The entered URL and API key are combined by the helper, and only the API key
                    // was checked for emptiness.
                    url = WfaGlossaryUrlHelper.createConnectionString(param.getUrl(), param.getApiKey());
                    descriptor = getGlossaryService().createWfaGlossaryDescriptor(url, symbolicName, sourceLocale,
                            targetLocale, readOnly, selected);
                } else {
                    // Reached by a type that passes isRemote but is none of the three handled
                    // here. It is thrown inside the try, so it is logged below and the test
                    // reports failure.
                    throw new ActionServiceException(GLOSSARY_TYPE_UNKNOWN);
                }
                // The opened descriptor is discarded; success depends only on this call returning
                // without an exception.
                getGlossaryService().openDescriptor(descriptor, true, monitor);
                success = true;
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
        }
        monitor.finished();
        wuiProcessing(dialogId, success);
    }
}
