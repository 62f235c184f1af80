/*
 * Tests whether a remote blacklist can be reached over HTTP and reports the outcome to the dialog
 * that asked. checkParameter only insists on a dialog id. longProcess then validates the locale
 * and URL, builds an HTTP descriptor through the BlacklistService and tries to open it. An invalid
 * field or a caught exception becomes a failed result rather than an action error. The result is
 * written into the dialog as testMode and testSuccess values.
 */
package org.brarimex.editor.quicktools.blacklist;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.blacklist.descriptors.HttpBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistService;
import org.brarimex.editor.blacklist.services.BlacklistServiceException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtTestConnectToRemoteBlacklistAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(QtTestConnectToRemoteBlacklistAction.class);

    protected static final String INVALID_CODE_LOCALE_LOG = "{} is invalid code locale.";
    protected static final String PARAM_DIALOG_ID_EMPTY = "Parameter dialogId is null or empty.";
    protected static final String PARAM_TARGET_LOCALE_EMPTY = "Parameter targetLocale is null or empty.";
    protected static final String PARAM_URL_EMPTY = "Parameter url is null or empty.";
    protected static final String TEST_MODE = "testMode";
    protected static final String TEST_SUCCESS = "testSuccess";

    /**
     * Set by addBlacklistService and cleared by removeBlacklistService; it is read and written
     * only through the synchronized accessors.
     */
    private BlacklistService _blacklistService;

    @Override
    public Class<?> getParameterClass() {
        return QtTestConnectToRemoteBlacklistParameter.class;
    }

    /**
     * Checks if targetLocale and URL are valid or not.
     * 
     * @param param
     * @return <code>true</code> if the fields are valid
     */
    private boolean areFieldsValid(QtTestConnectToRemoteBlacklistParameter param) {
        boolean validFields = false;

        // The checks run in order and stop at the first failure, which is logged. For example, an
        // empty locale is reported even when the URL is also empty. Nothing is thrown, so bad
        // input ends as a failed test.
        String targetLocale = param.getTargetLocale();
        if (StringUtils.isEmpty(targetLocale)) {
            LOG.error(PARAM_TARGET_LOCALE_EMPTY);
        } else if (!Locale.checkLocale(targetLocale)) {
            LOG.error(INVALID_CODE_LOCALE_LOG, targetLocale);
        } else if (StringUtils.isEmpty(param.getUrl())) {
            LOG.error(PARAM_URL_EMPTY);
        } else {
            validFields = true;
        }

        return validFields;
    }

    /**
     * Checks connection to the remote blacklist by trying to open it.
     * 
     * @param param
     * @param monitor
     */
    private void checkConnectionToBlacklist(QtTestConnectToRemoteBlacklistParameter param, ProcessMonitor monitor)
            throws BlacklistServiceException {
        String symbolicName = "";
        Locale targetLocale = Locale.makeLocale(param.getTargetLocale());
        String url = param.getUrl();
        boolean readOnly = false;
        boolean selected = true;
        boolean isObfuscatedConnection = false;

        HttpBlacklistConnectionDescriptor remoteDescriptor = getBlacklistService().createHttpBlacklistDescriptor(url,
                symbolicName, targetLocale, readOnly, selected, isObfuscatedConnection);

        boolean setLastConnected = true;
        getBlacklistService().openDescriptor(remoteDescriptor, setLastConnected, monitor);
    }

    private synchronized BlacklistService getBlacklistService() {
        return _blacklistService;
    }

    /**
     * Sets the testMode and testSuccess values of the dialog after the action
     * checked the connection and tried to open the blacklist
     * 
     * @param dialogId
     *            the unique identification value of the dialog
     * @param success
     *            {@code true} means the connection was successful
     */
    private void updateDialog(String dialogId, boolean success) {
        Map<String, Object> updateDialogMap = new HashMap<String, Object>();
        updateDialogMap.put(TEST_MODE, Boolean.TRUE);
        updateDialogMap.put(TEST_SUCCESS, success);

        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        dialog.updateDialog(dialogId, updateDialogMap);
        createState(dialog);
    }

    private synchronized void setBlacklistService(BlacklistService blacklistService) {
        _blacklistService = blacklistService;
    }

    protected void addBlacklistService(BlacklistService service) {
        setBlacklistService(service);
    }

    /**
     * Only the dialog id is required here because the result is sent to that dialog. The other
     * fields are checked in longProcess, so bad values show up as a failed test.
     */
    @Override
    protected void checkParameter(Object parameter) {
        QtTestConnectToRemoteBlacklistParameter param = (QtTestConnectToRemoteBlacklistParameter) parameter;
        String dialogId = param.getDialogId();
        if (StringUtils.isEmpty(dialogId)) {
            throw new ActionServiceException(PARAM_DIALOG_ID_EMPTY);
        }
    }

    /**
     * success becomes true only if the fields are valid and opening the descriptor throws nothing;
     * any Exception is logged and leaves it false. The monitor is finished and the dialog updated
     * whether or not the test succeeded.
     */
    @Override
    protected void longProcess(ProgressActionData data) {
        QtTestConnectToRemoteBlacklistParameter param = (QtTestConnectToRemoteBlacklistParameter) data.getActionParam();
        ProcessMonitor monitor = createDefaultProcessMonitor(data);
        notifyStart(data);
        boolean success = false;

        boolean validFields = areFieldsValid(param);

        if (validFields) {
            try {
                checkConnectionToBlacklist(param, monitor);
                success = true;
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
        }

        monitor.finished();

        updateDialog(param.getDialogId(), success);
    }

    /**
     * Clears the held service only when the removed service equals it, so a service that has
     * already been replaced stays in place.
     */
    protected void removeBlacklistService(BlacklistService service) {
        if (service.equals(getBlacklistService())) {
            setBlacklistService(null);
        }
    }
}
