/*
 * Tests whether the blacklist server connection entered in a modify dialog can be opened, and
 * reports the outcome back into that dialog. checkParameter rejects a missing dialog id, URL or
 * current blacklist id, or an invalid target locale. longProcess builds a temporary HTTP
 * descriptor from the form and the stored descriptor of the blacklist being edited, asks
 * BlacklistService to open it with a connect request, and writes a success flag into the dialog.
 * The two services come in through the add and remove methods and are read through synchronized
 * accessors.
 */
package org.brarimex.editor.project.desktop.creation.blacklist.modify;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.blacklist.descriptors.HttpBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistService;
import org.brarimex.editor.blacklist.services.BlacklistServiceException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcTestModifiedBlacklistServerConnectionAction extends AbstractWuiAction {
    private static final Logger LOG = LoggerFactory.getLogger(PcTestModifiedBlacklistServerConnectionAction.class);

    /**
     * Messages for the exceptions thrown by checkParameter; INVALID_LOCALE_CODE is filled with the
     * rejected code through String.format.
     */
    protected static final String BLACKLIST_URL_SHOULD_BE_SET = "url should be set!";
    protected static final String CURRENT_BLACKLIST_ID_SHOULD_BE_SET = "currentBlacklistId should be set!";
    protected static final String DIALOG_ID_SHOULD_BE_SET = "dialogId should be set!";
    protected static final String INVALID_LOCALE_CODE = "Invalid locale code (%s).";

    private BlacklistService _blacklistService;
    private PcRegistryService _pcRegistryService;

    @Override
    public Class<?> getParameterClass() {
        return PcTestModifiedBlacklistServerConnectionParameter.class;
    }

    /**
     * The stored descriptor for currentBlacklistId must be an HttpBlacklistConnectionDescriptor,
     * as it is cast without a check. The temporary descriptor is named testName, is not read-only,
     * is selected and is only opened, so a failed connection reaches the caller as
     * BlacklistServiceException.
     */
    private void checkConnectionToBlacklist(PcTestModifiedBlacklistServerConnectionParameter param,
            ProcessMonitor monitor) throws BlacklistServiceException {
        // NOTE: create the temporary Http descriptor to verify whether the
        // information in the form input is correct.
        Locale targetLocale = Locale.makeLocale(param.getBlacklistTargetLocale());
        boolean readOnly = false;
        boolean selected = true;

        HttpBlacklistConnectionDescriptor oldBlacklistDescriptor = (HttpBlacklistConnectionDescriptor) getPcRegistryService()
                .getBlacklistDescriptor(param.getCurrentBlacklistId());

        boolean useObfuscatedUrl = oldBlacklistDescriptor.isUseObfuscatedUrl();
        // The flag read from the stored descriptor picks the URL and is carried into the new
        // descriptor: when true the stored URL is tested and the form URL is ignored; when false
        // the form URL is tested.
        String url = useObfuscatedUrl ? oldBlacklistDescriptor.getUrl() : param.getUrl();

        HttpBlacklistConnectionDescriptor descriptor = getBlacklistService().createHttpBlacklistDescriptor(url,
                "testName", targetLocale, readOnly, selected, useObfuscatedUrl);

        boolean connectInd = true;
        getBlacklistService().openDescriptor(descriptor, connectInd, monitor);
    }

    /**
     * The service fields are read and written under the instance lock, the same lock the add and
     * remove methods go through.
     */
    private synchronized BlacklistService getBlacklistService() {
        return _blacklistService;
    }

    private synchronized PcRegistryService getPcRegistryService() {
        return _pcRegistryService;
    }

    private synchronized void setBlacklistService(BlacklistService blacklistService) {
        _blacklistService = blacklistService;
    }

    private synchronized void setPcRegistryService(PcRegistryService service) {
        this._pcRegistryService = service;
    }

    /**
     * Sends testMode=true, the testSuccess flag and the dialog id to the dialog with that id, then
     * passes the dialog to createState.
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

    protected void addPcRegistryService(PcRegistryService service) {
        setPcRegistryService(service);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        PcTestModifiedBlacklistServerConnectionParameter param = (PcTestModifiedBlacklistServerConnectionParameter) parameter;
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

        if (StringUtils.isEmpty(param.getCurrentBlacklistId())) {
            throw new ActionServiceException(CURRENT_BLACKLIST_ID_SHOULD_BE_SET);
        }
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        PcTestModifiedBlacklistServerConnectionParameter param = (PcTestModifiedBlacklistServerConnectionParameter) progressActionData.getActionParam();
        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
        notifyStart(progressActionData);
        // Starts false so the dialog reports failure unless checkConnectionToBlacklist returns
        // normally; only BlacklistServiceException is caught, so other exceptions leave the method
        // before the dialog is updated and before monitor.finished.
        boolean testSuccess = false;
        try {
            checkConnectionToBlacklist(param, monitor);
            testSuccess = true;
        } catch (BlacklistServiceException e) {
            LOG.error(e.getMessage(), e);
        }
        updateDialog(testSuccess, param.getDialogId());
        monitor.finished();
    }

    protected void removeBlacklistService(BlacklistService service) {
        // Clears the field only when the given service equals the one held, so removing some other
        // instance leaves the current one in place.
        if (getBlacklistService().equals(service)) {
            setBlacklistService(null);
        }
    }

    protected void removePcRegistryService(PcRegistryService service) {
        if (service.equals(getPcRegistryService())) {
            this.setPcRegistryService(null);
        }
    }
}
