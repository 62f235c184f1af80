/*
 * Tests whether a modified HTTP blacklist connection can be opened and reports the result into the
 * dialog without saving anything. checkParameter requires a non-empty dialog id, blacklist id and
 * URL and a locale code accepted by Locale.checkLocale. longProcess fetches the stored descriptor
 * by id, builds a new HTTP descriptor named TEST_NAME from the parameter's locale and a chosen
 * URL, and opens it. A BlacklistServiceException is logged and makes the result false. Either
 * outcome is then passed to the WuiDialog as a map.
 */
package org.brarimex.editor.quicktools.blacklist.modify;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.blacklist.descriptors.HttpBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistService;
import org.brarimex.editor.blacklist.services.BlacklistServiceException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtBlacklistConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtTestModifiedBlacklistServerConnectionAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(QtTestModifiedBlacklistServerConnectionAction.class);

    /**
     * The three keys TEST_MODE, TEST_SUCCESS and DIALOG_ID below form the result map sent to the
     * dialog by updateDialog.
     */
    protected static final String DIALOG_ID = "dialogId"; //$NON-NLS-1$

    protected static final String INVALID_LOCALE_CODE = "Invalid locale code (%s)."; //$NON-NLS-1$

    protected static final String PARAM_BLACKLIST_ID_INVALID = "Parameter blacklistId is null or empty."; //$NON-NLS-1$

    protected static final String PARAM_BLACKLIST_URL_INVALID = "Parameter blacklistUrl is null or empty."; //$NON-NLS-1$

    protected static final String PARAM_DIALOG_ID_INVALID = "Parameter dialogId is null or empty."; //$NON-NLS-1$

    protected static final String TEST_MODE = "testMode"; //$NON-NLS-1$

    /**
     * Name given to the test descriptor; the stored blacklist's name plays no part in the test.
     */
    protected static final String TEST_NAME = "testName"; //$NON-NLS-1$

    protected static final String TEST_SUCCESS = "testSuccess"; //$NON-NLS-1$

    /**
     * Set and cleared only through the synchronized accessors; checkConnectionToBlacklist reads it
     * twice.
     */
    private BlacklistService _blacklistService;

    @Override
    public Class<?> getParameterClass() {
        return QtTestModifiedBlacklistServerConnectionParameter.class;
    }

    /**
     * The stored descriptor is cast to the HTTP type and its URL flag is copied to the test
     * descriptor. A test passes when openDescriptor returns without throwing; its result is not
     * kept.
     */
    private void checkConnectionToBlacklist(QtTestModifiedBlacklistServerConnectionParameter param,
            BlacklistConnectionDescriptor oldBlacklistDescriptor, ProcessMonitor monitor)
            throws BlacklistServiceException {

        // The code was already validated by checkParameter with Locale.checkLocale.
        Locale targetLocale = Locale.makeLocale(param.getBlacklistTargetLocale());
        boolean readOnly = false;
        boolean selected = true;
        HttpBlacklistConnectionDescriptor oldHttpBlacklistDescriptor = (HttpBlacklistConnectionDescriptor) oldBlacklistDescriptor;
        boolean useObfuscatedUrl = oldHttpBlacklistDescriptor.isUseObfuscatedUrl();
        // With the flag true the stored URL is tested and the parameter's URL is ignored; with it
        // false the parameter's URL is used.
        String url = useObfuscatedUrl ? oldHttpBlacklistDescriptor.getUrl()
                : param.getBlacklistUrl();

        HttpBlacklistConnectionDescriptor descriptor = getBlacklistService().createHttpBlacklistDescriptor(url,
                TEST_NAME,
                targetLocale, readOnly, selected, useObfuscatedUrl);

        boolean connectInd = true;

        getBlacklistService().openDescriptor(descriptor, connectInd, monitor);
    }

    private synchronized BlacklistService getBlacklistService() {
        return _blacklistService;
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    private synchronized void setBlacklistService(BlacklistService blacklistService) {
        _blacklistService = blacklistService;
    }

    /**
     * Builds a map such as {testMode=true, testSuccess=false, dialogId="d1"}, hands it to the
     * dialog with that id, then records the dialog's state with createState.
     */
    private void updateDialog(boolean testSuccess, String dialogId) {

        Map<String, Object> testResultMap = new HashMap<String, Object>();

        testResultMap.put(TEST_MODE, Boolean.TRUE);
        testResultMap.put(TEST_SUCCESS, testSuccess);
        testResultMap.put(DIALOG_ID, dialogId);

        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

        dialog.updateDialog(dialogId, testResultMap);

        createState(dialog);
    }

    protected void addBlacklistService(BlacklistService service) {
        setBlacklistService(service);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        QtTestModifiedBlacklistServerConnectionParameter param = (QtTestModifiedBlacklistServerConnectionParameter) parameter;

        // Same order as the rename action: dialog id, blacklist id, then URL, so only the first
        // empty value is reported.
        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(PARAM_DIALOG_ID_INVALID);
        } else if (StringUtils.isEmpty(param.getBlacklistId())) {
            throw new ActionServiceException(PARAM_BLACKLIST_ID_INVALID);
        } else if (StringUtils.isEmpty(param.getBlacklistUrl())) {
            throw new ActionServiceException(PARAM_BLACKLIST_URL_INVALID);
        }

        String blacklistTargetLocale = param.getBlacklistTargetLocale();
        // Rejects an unusable locale code here, so Locale.makeLocale in the test receives only
        // checked codes; the message includes the code as given.
        if (!Locale.checkLocale(blacklistTargetLocale)) {
            throw new ActionServiceException(String.format(INVALID_LOCALE_CODE, blacklistTargetLocale));
        }
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        QtTestModifiedBlacklistServerConnectionParameter param = (QtTestModifiedBlacklistServerConnectionParameter) progressActionData
                .getActionParam();
        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

        notifyStart(progressActionData);

        String blacklistId = param.getBlacklistId();

        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();

        QtBlacklistConfigurationItem qtBlacklistItem = currentApplicationItemHolder
                .getProjectConfigurationItem(QtBlacklistConfigurationItem.class);

        BlacklistConnectionDescriptor blacklistDesc = qtBlacklistItem.getBlacklistConnectionDescriptorById(blacklistId);

        // Stays false unless the open call returns normally; a service failure is logged at error
        // level and not rethrown.
        boolean testSuccess = false;
        try {
            checkConnectionToBlacklist(param, blacklistDesc, monitor);
            testSuccess = true;
        } catch (BlacklistServiceException e) {
            LOG.error(e.getMessage(), e);
        }

        // The dialog is updated for success and failure alike.
        updateDialog(testSuccess, param.getDialogId());

        monitor.finished();
    }

    /**
     * Clears the field only when the departing service matches the held one.
     */
    protected void removeBlacklistService(BlacklistService service) {
        if (getBlacklistService().equals(service)) {
            setBlacklistService(null);
        }
    }
}
