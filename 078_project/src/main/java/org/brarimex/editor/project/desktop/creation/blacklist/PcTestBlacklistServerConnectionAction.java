/*
 * Runs in the background to test whether a blacklist server at a given URL can be opened.
 * checkParameter validates the dialog id, URL and locale code. longProcess then builds a throwaway
 * HTTP descriptor, opens it with connecting enabled, and reports success or failure back to the
 * dialog named by dialogId. The BlacklistService is attached and detached through add/remove and
 * read under the instance lock.
 */
package org.brarimex.editor.project.desktop.creation.blacklist;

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

public class PcTestBlacklistServerConnectionAction
        extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory
            .getLogger(PcTestBlacklistServerConnectionAction.class);

    protected static final String BLACKLIST_URL_SHOULD_BE_SET = "url should be set!";
    protected static final String DIALOG_ID_SHOULD_BE_SET = "dialogId should be set!";
    protected static final String INVALID_LOCALE_CODE = "Invalid locale code (%s).";

    private BlacklistService _blacklistService;

    @Override
    public Class<?> getParameterClass() {
        return PcTestBlacklistServerConnectionParameter.class;
    }

    /**
     * The descriptor uses the fixed name "testName" and is writable and selected. Opening it with
     * connectInd true makes the service contact the server. Any BlacklistServiceException
     * propagates, and longProcess counts it as a failed test.
     */
    private void checkConnectionToBlacklist(PcTestBlacklistServerConnectionParameter param,
            ProcessMonitor monitor)
            throws BlacklistServiceException {
        String url = param.getUrl();
        Locale targetLocale = Locale.makeLocale(param.getBlacklistTargetLocale());
        boolean readOnly = false;
        boolean selected = true;
        boolean useObfuscatedUrl = false;
        HttpBlacklistConnectionDescriptor descriptor = getBlacklistService().createHttpBlacklistDescriptor(url,
                "testName", targetLocale, readOnly, selected, useObfuscatedUrl);

        boolean connectInd = true;
        getBlacklistService().openDescriptor(descriptor, connectInd, monitor);
    }

    private synchronized BlacklistService getBlacklistService() {
        return _blacklistService;
    }

    private synchronized void setBlacklistService(BlacklistService blacklistService) {
        _blacklistService = blacklistService;
    }

    /**
     * Success true with dialogId "d1" sends {testMode: true, testSuccess: true, dialogId: "d1"} to
     * the dialog element. createState then records the dialog after the update.
     */
    private void updateDialog(boolean testSuccess, String dialogId) {
        Map<String, Object> testResultMap = new HashMap<String, Object>();
        testResultMap.put("testMode", Boolean.TRUE);
        testResultMap.put("testSuccess", testSuccess);
        testResultMap.put("dialogId", dialogId);
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        dialog.updateDialog(dialogId, testResultMap);
        createState(dialog);
    }

    protected void addBlacklistService(BlacklistService service) {
        setBlacklistService(service);
    }

    /**
     * The dialog id is checked first because the result can only be reported to a named dialog.
     * The locale error message embeds the rejected code, for example "Invalid locale code (xx).".
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        PcTestBlacklistServerConnectionParameter param = (PcTestBlacklistServerConnectionParameter) parameter;
        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(DIALOG_ID_SHOULD_BE_SET);
        }
        if (StringUtils.isEmpty(param.getUrl())) {
            throw new ActionServiceException(BLACKLIST_URL_SHOULD_BE_SET);
        }
        String blacklistTargetLocale = param.getBlacklistTargetLocale();
        if (!Locale.checkLocale(blacklistTargetLocale)) {
            throw new ActionServiceException(String.format(INVALID_LOCALE_CODE, blacklistTargetLocale));
        }
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        PcTestBlacklistServerConnectionParameter param = (PcTestBlacklistServerConnectionParameter) (progressActionData
                .getActionParam());
        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
        notifyStart(progressActionData);

        // Becomes true only if checkConnectionToBlacklist returns normally. A caught
        // BlacklistServiceException is logged and leaves it false, so the dialog is updated in
        // both outcomes.
        boolean testSuccess = false;
        try {
            checkConnectionToBlacklist(param, monitor);
            testSuccess = true;
        } catch (BlacklistServiceException e) {
            LOG.error(e.getMessage(), e);
        }

        updateDialog(testSuccess, param.getDialogId());

        // Called after the dialog update, so the monitor reports completion only once the result
        // has been delivered.
        monitor.finished();
    }

    /**
     * Clears the field only when the departing service matches the current one.
     */
    protected void removeBlacklistService(BlacklistService service) {
        if (getBlacklistService().equals(service)) {
            setBlacklistService(null);
        }
    }
}
