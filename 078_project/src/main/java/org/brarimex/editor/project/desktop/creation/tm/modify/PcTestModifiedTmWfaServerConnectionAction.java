/*
 * Tests whether a modified Wfa TM connection, given by URL and API key, can be opened, and reports
 * the result to the modify dialog. longProcess checks that an API key is present. It then joins
 * URL and key into a connection string through WfaTmUrlHelper, builds a descriptor from it and
 * opens it with the TM service; any exception counts as failure. On every path the monitor is
 * finished and the dialog with the given id receives testMode, testSuccess and dialogId. Nothing
 * is read from a registry, so the test uses only what the parameter carries.
 */
package org.brarimex.editor.project.desktop.creation.tm.modify;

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

public class PcTestModifiedTmWfaServerConnectionAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(PcTestModifiedTmWfaServerConnectionAction.class);

    protected static final String API_KEY_MUST_BE_SET = "apiKey must be set!";

    protected static final String DIALOG_ID_IS_NULL = "dialogId is null";

    /**
     * TM service set through addTmService and removeTmService; it is read and written under this
     * instance's lock.
     */
    private TmService _tmService;

    @Override
    public Class<?> getParameterClass() {
        return PcTestModifiedTmWfaServerConnectionParameter.class;
    }

    /**
     * Only the API key is required; the URL is not checked and is passed to the helper as given. A
     * false result skips the connection attempt and reports failure without throwing.
     */
    private boolean areFieldsValid(PcTestModifiedTmWfaServerConnectionParameter param) {
        boolean validFields = true;
        if (StringUtils.isEmpty(param.getApiKey())) {
            LOG.error(API_KEY_MUST_BE_SET);
            validFields = false;
        }

        return validFields;
    }

    private void checkConnectionToTm(PcTestModifiedTmWfaServerConnectionParameter param, ProcessMonitor monitor)
            throws TmServiceException {
        // Descriptor for the test only: no symbolic name or locales, selected, and neither
        // read-only nor primary.
        String symbolicName = null;
        Locale sourceLocale = null;
        Locale targetLocale = null;
        boolean readOnly = false;
        boolean selected = true;
        boolean primary = false;

        // The descriptor takes a single connection string built from both values, so the key
        // travels inside url rather than as a separate argument.
        String url = WfaTmUrlHelper.createConnectionString(param.getUrl(), param.getApiKey());
        WfaTmConnectionDescriptor descriptor = getTmService().createWfaTmDescriptor(url, symbolicName, sourceLocale,
                targetLocale, readOnly, selected, primary);

        boolean connectInd = true;

        TmOptionsConfigurationItem tmOptionsItem = ContextHolder.getContext()
                .getProjectManager().getDefaultConfigurationItemHolder()
                .getProjectConfigurationItem(TmOptionsConfigurationItem.class);

        // A normal return means success. A TmServiceException or any other exception goes up to
        // longProcess, where it is logged and reported as a failed test.
        getTmService().openDescriptor(descriptor, connectInd, monitor, tmOptionsItem);
    }

    private synchronized TmService getTmService() {
        return _tmService;
    }

    private synchronized void setTmService(TmService tmService) {
        _tmService = tmService;
    }

    private void updateDialog(Map<String, Object> modelMap, String dialogId) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        dialog.updateDialog(dialogId, modelMap);
        createState(dialog);
    }

    /**
     * For example, a successful test yields testMode=true, testSuccess=true and the dialog id
     * unchanged.
     */
    private void updateModifyTmDialog(String dialogId, boolean testSuccess) {
        Map<String, Object> testResultMap = new HashMap<String, Object>();
        testResultMap.put("testMode", Boolean.TRUE);
        testResultMap.put("testSuccess", testSuccess);
        testResultMap.put("dialogId", dialogId);

        updateDialog(testResultMap, dialogId);
    }

    protected void addTmService(TmService service) {
        setTmService(service);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        PcTestModifiedTmWfaServerConnectionParameter param = (PcTestModifiedTmWfaServerConnectionParameter) parameter;
        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(DIALOG_ID_IS_NULL);
        }
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        PcTestModifiedTmWfaServerConnectionParameter param = (PcTestModifiedTmWfaServerConnectionParameter) progressActionData
                .getActionParam();

        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

        notifyStart(progressActionData);

        // Stays false unless checkConnectionToTm returns normally.
        boolean testSuccess = false;

        boolean validFields = areFieldsValid(param);
        if (validFields) {
            try {
                checkConnectionToTm(param, monitor);

                testSuccess = true;
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
        }

        // Runs whether the test passed, failed validation or threw.
        monitor.finished();

        updateModifyTmDialog(param.getDialogId(), testSuccess);
    }

    /**
     * Clears the TM service only when the service being removed equals the current one.
     */
    protected void removeTmService(TmService service) {
        if (getTmService().equals(service)) {
            setTmService(null);
        }
    }
}
