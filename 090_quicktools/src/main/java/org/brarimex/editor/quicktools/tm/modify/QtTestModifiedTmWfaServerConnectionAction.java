/*
 * Runs a connection test against a WFA TM server as a long-running progress action, using the URL
 * and API key entered in a modify dialog. checkParameter rejects requests without a dialog id.
 * longProcess then checks the API key, builds a WFA descriptor from the URL and key, and asks the
 * TM service to open it with the project's TM options. The test counts as passed only if no
 * exception escapes that call. In every case it finishes the monitor and pushes testMode,
 * testSuccess and dialogId back into the dialog. The TM service lives in a synchronized field set
 * and cleared through addTmService and removeTmService.
 */
package org.brarimex.editor.quicktools.tm.modify;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tm.services.WfaTmConnectionDescriptor;
import org.brarimex.editor.tm.services.WfaTmUrlHelper;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtTestModifiedTmWfaServerConnectionAction extends AbstractWuiAction {

    private static final Logger LOG =
            LoggerFactory.getLogger(QtTestModifiedTmWfaServerConnectionAction.class);

    /**
     * DIALOG_ID, TEST_MODE and TEST_SUCCESS are the keys of the model map that
     * updateModifyTmDialog sends to the dialog.
     */
    protected static final String DIALOG_ID = "dialogId";

    protected static final String PARAM_API_KEY_INVALID =
            "Parameter apiKey is null or empty.";

    protected static final String PARAM_DIALOG_ID_INVALID =
            "Parameter dialogId is null or empty.";

    protected static final String TEST_MODE = "testMode";

    /**
     * A fixed name passed to createWfaTmDescriptor for the descriptor built only for this test.
     */
    protected static final String TEST_NAME = "testName";

    protected static final String TEST_SUCCESS = "testSuccess";

    private TmService _tmService;

    @Override
    public Class<?> getParameterClass() {
        return QtTestModifiedTmWfaServerConnectionParameter.class;
    }

    /**
     * Only the API key is checked here, not the URL. An empty key is logged and returns false, so
     * longProcess skips the connection attempt and reports the test as failed.
     */
    private boolean areFieldsValid(
            QtTestModifiedTmWfaServerConnectionParameter param) {
        boolean validFields = true;

        String apiKey = param.getApiKey();

        if (StringUtils.isEmpty(apiKey)) {
            LOG.error(PARAM_API_KEY_INVALID);
            validFields = false;
        }

        return validFields;
    }

    /**
     * Locales are null, and the descriptor is writable, selected and not primary. Opening it with
     * the connect flag true makes the TM service attempt the connection. Any TmServiceException
     * reaches longProcess, which treats it as a failed test.
     */
    private void checkConnectionToTm(
            QtTestModifiedTmWfaServerConnectionParameter param,
            ProcessMonitor monitor) throws TmServiceException {

        Locale sourceLocale = null;
        Locale targetLocale = null;
        boolean readOnly = false;
        boolean selected = true;
        boolean primary = false;

        String url = WfaTmUrlHelper.createConnectionString(param.getUrl(),
                param.getApiKey());

        WfaTmConnectionDescriptor descriptor =
                getTmService()
                        .createWfaTmDescriptor(url, TEST_NAME, sourceLocale,
                                targetLocale, readOnly, selected, primary);

        boolean connectInd = true;

        TmOptionsConfigurationItem tmOptionsItem = ContextHolder
                .getContext().getProjectManager()
                .getDefaultConfigurationItemHolder().getProjectConfigurationItem(
                        TmOptionsConfigurationItem.class);

        // The TM options are read from the default configuration item holder on each test, so
        // changes to the project options apply to the next test.
        getTmService().openDescriptor(descriptor, connectInd, monitor,
                tmOptionsItem);

    }

    /**
     * Access to the service field is synchronized, so a service set or cleared on another thread
     * is seen here.
     */
    private synchronized TmService getTmService() {
        return _tmService;
    }

    private synchronized void setTmService(TmService tmService) {
        _tmService = tmService;
    }

    /**
     * The dialog model is updated first and createState is called afterwards. Reversing the order
     * would publish a state that lacks the test result.
     */
    private void updateDialog(Map<String, Object> modelMap, String dialogId) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

        dialog.updateDialog(dialogId, modelMap);

        // create state
        createState(dialog);
    }

    /**
     * Example: an empty API key gives the map {testMode: true, testSuccess: false, dialogId: the
     * given id}.
     */
    private void updateModifyTmDialog(String dialogId, boolean testSuccess) {
        Map<String, Object> testResultMap = new HashMap<>();
        testResultMap.put(TEST_MODE, Boolean.TRUE);
        testResultMap.put(TEST_SUCCESS, testSuccess);
        testResultMap.put(DIALOG_ID, dialogId);

        updateDialog(testResultMap, dialogId);
    }

    /**
     * Stores the service that checkConnectionToTm reads through getTmService.
     */
    protected void addTmService(TmService service) {
        setTmService(service);
    }

    /**
     * A null or empty dialog id throws ActionServiceException, because the result can only be
     * delivered to a dialog identified by that id.
     */
    @Override
    protected void checkParameter(Object parameter)
            throws ActionServiceException {
        QtTestModifiedTmWfaServerConnectionParameter param =
                (QtTestModifiedTmWfaServerConnectionParameter) parameter;

        String dialogId = param.getDialogId();

        if (StringUtils.isEmpty(dialogId)) {
            throw new ActionServiceException(PARAM_DIALOG_ID_INVALID);
        }

    }

    @Override
    protected void longProcess(ProgressActionData progressActionData)
            throws ActionServiceException {

        QtTestModifiedTmWfaServerConnectionParameter param =
                (QtTestModifiedTmWfaServerConnectionParameter) progressActionData
                        .getActionParam();

        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

        notifyStart(progressActionData);

        // testSuccess starts false and becomes true only after checkConnectionToTm returns
        // normally.
        boolean testSuccess = false;     

        boolean validFields = areFieldsValid(param);

        if (validFields) {

            try {
                checkConnectionToTm(param, monitor);
                testSuccess = true;
            }
            catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }

        }

        // The monitor is finished before the dialog update on both the success and the failure
        // path.
        monitor.finished();

        updateModifyTmDialog(param.getDialogId(), testSuccess);

    }

    /**
     * The service is cleared only when it equals the one currently held, so removing a different
     * instance leaves the current one in place.
     */
    protected void removeTmService(TmService service) {
        if (getTmService().equals(service)) {
            setTmService(null);
        }
    }
}
