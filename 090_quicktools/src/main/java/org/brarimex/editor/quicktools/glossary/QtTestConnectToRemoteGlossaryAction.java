/*
 * Tests a connection to a remote glossary as a long-running WUI action and reports the outcome to
 * the dialog that asked for it. checkParameter rejects requests that have no dialog id or whose
 * connection type is not "http", "wfa" or "gl". longProcess then validates the locales and the url
 * or api key, builds a throwaway descriptor through the bound GlossaryService and opens it. A
 * validation failure or an exception becomes a false testSuccess flag and is not propagated. The
 * service reference is shared state, set and cleared through synchronized accessors by
 * addGlossaryService and removeGlossaryService.
 */
package org.brarimex.editor.quicktools.glossary;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.RemoteGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.glossary.services.WfaGlossaryUrlHelper;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtTestConnectToRemoteGlossaryAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(QtTestConnectToRemoteGlossaryAction.class);

    protected static final String GLOSSARY_TYPE_NOT_SUPPORTED = "Glossary type %s is not supported.";

    /**
     * The %s templates are filled by String.format, but this one uses the SLF4J {} placeholder and
     * is passed straight to the logger.
     */
    protected static final String INVALID_CODE_LOCALE_LOG = "{} is invalid code locale.";

    protected static final String PARAM_API_KEY_EMPTY = "Parameter apiKey is null or empty.";

    protected static final String PARAM_CONNECTION_TYPE_EMPTY = "Parameter connectionType is null or empty.";

    protected static final String PARAM_DIALOG_ID_EMPTY = "Parameter dialogId is null or empty.";

    protected static final String PARAM_GLOSSARY_TYPE_INVALID_REMOTE = "Glossary type %s is not valid remote type.";

    protected static final String PARAM_SOURCE_LOCALE_EMPTY = "Parameter sourceLocale is null or empty.";

    protected static final String PARAM_TARGET_LOCALE_EMPTY = "Parameter targetLocale is null or empty.";

    protected static final String PARAM_URL_EMPTY = "Parameter url is null or empty.";

    /**
     * Keys of the map that wuiProcessing sends to the dialog; testMode is always TRUE and
     * testSuccess carries the result.
     */
    protected static final String TEST_MODE = "testMode";

    protected static final String TEST_SUCCESS = "testSuccess";

    /**
     * Read and written only through the synchronized getter and setter, and stays null until
     * addGlossaryService is called.
     */
    private GlossaryService _glossaryService;

    @Override
    public Class<?> getParameterClass() {
        return QtTestConnectToRemoteGlossaryParameter.class;
    };

    /**
     * Locales are checked first, except for "gl". Then "wfa" needs a non-empty api key and every
     * other type needs a non-empty url; the url of a "wfa" request is not checked here. Failures
     * are logged rather than thrown, so longProcess can still report them to the dialog.
     */
    private boolean areFieldsValid(QtTestConnectToRemoteGlossaryParameter param) {
        boolean validFields = checkSourceAndTargetLocales(param);

        if ("wfa".equals(param.getConnectionType())) {
            if (StringUtils.isEmpty(param.getApiKey())) {
                LOG.error(PARAM_API_KEY_EMPTY);
                validFields = false;
            }
        } else if (StringUtils.isEmpty(param.getUrl())) {
            LOG.error(PARAM_URL_EMPTY);
            validFields = false;
        }

        return validFields;
    }

    private boolean checkLocale(String codeLocale) {
        boolean validLocale = Locale.checkLocale(codeLocale);
        if (!validLocale) {
            LOG.error(INVALID_CODE_LOCALE_LOG, codeLocale);
        }
        return validLocale;
    }

    /**
     * Checking stops at the first failure: with sourceLocale "" only the source error is logged
     * and the target is never examined. For "gl" both locales are ignored and the result is true.
     */
    private boolean checkSourceAndTargetLocales(QtTestConnectToRemoteGlossaryParameter param) {
        boolean validLocales = true;
        if (!"gl".equals(param.getConnectionType())) {
            String sourceLocale = param.getSourceLocale();
            if (StringUtils.isEmpty(sourceLocale)) {
                LOG.error(PARAM_SOURCE_LOCALE_EMPTY);
                validLocales = false;
            }

            if (validLocales) {
                validLocales = checkLocale(sourceLocale);
            }

            String targetLocale = param.getTargetLocale();
            if (validLocales) {
                if (StringUtils.isEmpty(targetLocale)) {
                    LOG.error(PARAM_TARGET_LOCALE_EMPTY);
                    validLocales = false;
                } else {
                    validLocales = checkLocale(targetLocale);
                }
            }
        }
        return validLocales;
    }

    private synchronized GlossaryService getGlossaryService() {
        return _glossaryService;
    }

    /**
     * The connection types proceedTest can build a descriptor for; checkParameter uses this to
     * reject all others before the long process starts.
     */
    private boolean isRemote(String glossaryType) {
        return "http".equals(glossaryType)
                || "wfa".equals(glossaryType)
                || "gl".equals(glossaryType);
    }

    /**
     * Builds a descriptor with an empty symbolic name, not read-only and selected, then opens it.
     * The test counts as passed when neither the factory call nor openDescriptor throws.
     */
    private void proceedTest(QtTestConnectToRemoteGlossaryParameter param, ProcessMonitor monitor) throws GlossaryServiceException {
        String symbolicName = "";
        Locale sourceLocale = null;
        Locale targetLocale = null;
        String url = param.getUrl();

        boolean readOnly = false;
        boolean selected = true;
        boolean isObfuscatedConnection = false;

        RemoteGlossaryConnectionDescriptor remoteDescriptor = null;
        GlossaryConnectionDescriptor descriptor;

        String connectionType = param.getConnectionType();

        if ("http".equals(connectionType)) {
            sourceLocale = Locale.makeLocale(param.getSourceLocale());
            targetLocale = Locale.makeLocale(param.getTargetLocale());
            descriptor = getGlossaryService().createHttpGlossaryDescriptor(url, symbolicName, sourceLocale,
                                                                           targetLocale, readOnly, selected, isObfuscatedConnection);
        } else if ("gl".equals(connectionType)) {
            // The "gl" descriptor gets null source and target locales, which matches the
            // validation that ignores locales for this type.
            descriptor = getGlossaryService().createGlGlossaryDescriptor(url, symbolicName, sourceLocale,
                                                                         targetLocale, readOnly, selected);
        } else if ("wfa".equals(connectionType)) {
            sourceLocale = Locale.makeLocale(param.getSourceLocale());
            targetLocale = Locale.makeLocale(param.getTargetLocale());
            
            // For "wfa" the url given to the factory is the connection string built from the
            // request url and api key, not the plain url.
            url = WfaGlossaryUrlHelper.createConnectionString(param.getUrl(), param.getApiKey());

            descriptor = getGlossaryService().createWfaGlossaryDescriptor(url, symbolicName, sourceLocale,
                                                                          targetLocale, readOnly, selected);
        } else {
            // ActionServiceException is unchecked here, since only GlossaryServiceException is
            // declared; longProcess catches it along with other exceptions and reports a failed
            // test.
            throw new ActionServiceException(String.format(GLOSSARY_TYPE_NOT_SUPPORTED, connectionType));
        }

        getGlossaryService().openDescriptor(descriptor, true, monitor);
    }

    private synchronized void setGlossaryService(GlossaryService glossaryService) {
        _glossaryService = glossaryService;
    }

    /**
     * Sends testMode and testSuccess to the dialog identified by dialogId. createState is called
     * with the dialog only after it has been updated.
     */
    private void wuiProcessing(String dialogId, boolean success) {
        Map<String, Object> updateDialogMap = new HashMap<String, Object>();
        updateDialogMap.put(TEST_MODE, Boolean.TRUE);
        updateDialogMap.put(TEST_SUCCESS, success);

        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        dialog.updateDialog(dialogId, updateDialogMap);
        
        createState(dialog);
    }

    /**
     * Binding hook for the glossary service; the last service passed replaces any earlier one.
     */
    protected void addGlossaryService(GlossaryService service) {
        setGlossaryService(service);
    }

    @Override
    protected void checkParameter(Object parameter) {
        QtTestConnectToRemoteGlossaryParameter param = (QtTestConnectToRemoteGlossaryParameter) parameter;

        String dialogId = param.getDialogId();
        if (StringUtils.isEmpty(dialogId)) {
            throw new ActionServiceException(PARAM_DIALOG_ID_EMPTY);
        }

        String connectionType = param.getConnectionType();
        if (StringUtils.isEmpty(connectionType)) {
            throw new ActionServiceException(PARAM_CONNECTION_TYPE_EMPTY);
        }

        if (!isRemote(connectionType)) {
            throw new ActionServiceException(String.format(PARAM_GLOSSARY_TYPE_INVALID_REMOTE, connectionType));
        }
    }

    @Override
    protected void longProcess(ProgressActionData data) {
        QtTestConnectToRemoteGlossaryParameter param = (QtTestConnectToRemoteGlossaryParameter) data.getActionParam();

        ProcessMonitor monitor = createDefaultProcessMonitor(data);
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

        // The monitor is finished on every path, whether or not the test ran, and before the
        // dialog is updated.
        monitor.finished();
        wuiProcessing(param.getDialogId(), success);
    }

    /**
     * The reference is cleared only when the given service equals the bound one, so removing a
     * different service leaves the current binding in place.
     */
    protected void removeGlossaryService(GlossaryService service) {
        if (service.equals(getGlossaryService())) {
            setGlossaryService(null);
        }
    }
}
