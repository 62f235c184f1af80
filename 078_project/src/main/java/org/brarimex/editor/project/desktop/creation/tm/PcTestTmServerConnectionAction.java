/*
 * Tests whether a TM server can be reached over HTTP from a creation dialog and reports the
 * outcome back to that dialog. longProcess checks that a URL is present and builds a bare HTTP
 * descriptor from it. It opens the descriptor through the TmService using the default TM options,
 * then writes testMode, testSuccess and dialogId into the dialog and marks the monitor finished.
 * The test counts as passed only when opening the descriptor throws nothing.
 */
package org.brarimex.editor.project.desktop.creation.tm;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.tm.services.HttpTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcTestTmServerConnectionAction extends AbstractWuiAction {
    private static final Logger LOG = LoggerFactory.getLogger(PcTestTmServerConnectionAction.class);

    protected static final String DIALOG_ID_IS_NULL = "dialogId is null";

    protected static final String TMS_URL_IS_NULL = "url must be specified";

    private TmService _tmService;

    @Override
    public Class<?> getParameterClass() {
        return PcTestTmServerConnectionParameter.class;
    }

    /**
     * Only emptiness is checked; an empty URL is logged and the connection attempt is skipped, yet
     * the dialog still receives a failed result.
     */
    private boolean areFieldsValid(PcTestTmServerConnectionParameter param) {
        boolean validFields = true;

        if (StringUtils.isEmpty(param.getUrl())) {
            LOG.error(TMS_URL_IS_NULL);
            validFields = false;
        }

        return validFields;
    }

    /**
     * The descriptor carries just the URL: no name or locales, writable, selected and not primary.
     * openDescriptor is called with the connect flag true, so reaching the server is part of the
     * call. Any TmServiceException propagates to longProcess, where it becomes a failed test.
     */
    private void checkConnectionToTm(PcTestTmServerConnectionParameter param, ProcessMonitor monitor)
            throws TmServiceException {
        String url = param.getUrl();
        // Testing the connection needs no symbolic name or locales
        final String symbolicName = null;
        final Locale sourceLocale = null;
        final Locale targetLocale = null;
        boolean readOnly = false;
        boolean selected = true;
        boolean primary = false;
        String cleanupPassword = null;
        boolean useObfuscatedUrl = false;

        HttpTmConnectionDescriptor descriptor = getTmService().createHttpTmDescriptor(url, symbolicName, sourceLocale,
                targetLocale, readOnly, selected, primary, cleanupPassword, useObfuscatedUrl);

        boolean connectInd = true;

        // Options come from the default configuration holder, not from the current application
        // one.
        TmOptionsConfigurationItem tmOptionsItem = ContextHolder.getContext()
                .getProjectManager().getDefaultConfigurationItemHolder()
                .getProjectConfigurationItem(TmOptionsConfigurationItem.class);

        getTmService().openDescriptor(descriptor, connectInd, monitor, tmOptionsItem);
    }

    private synchronized TmService getTmService() {
        return _tmService;
    }

    private synchronized void setTmService(TmService tmService) {
        _tmService = tmService;
    }

    /**
     * Pushes the result map to the dialog with the given id, then records the dialog state through
     * createState.
     */
    private void updateDialog(Map<String, Object> modelMap, final String dialogId) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        dialog.updateDialog(dialogId, modelMap);
        createState(dialog);
    }

    protected void addTmService(TmService service) {
        setTmService(service);

    }

    /**
     * Rejects a missing dialog id up front, since the result is always sent back to that dialog.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        PcTestTmServerConnectionParameter param = (PcTestTmServerConnectionParameter) parameter;

        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(DIALOG_ID_IS_NULL);
        }
    }

    /**
     * Any exception from the connection test is logged and turns into testSuccess false rather
     * than failing the action. The dialog is updated before monitor.finished is called, whether or
     * not the URL was valid.
     */
    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        PcTestTmServerConnectionParameter param = (PcTestTmServerConnectionParameter) progressActionData.getActionParam();
        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

        notifyStart(progressActionData);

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

        Map<String, Object> testResultMap = new HashMap<String, Object>();
        testResultMap.put("testMode", Boolean.TRUE);
        testResultMap.put("testSuccess", testSuccess);
        testResultMap.put("dialogId", param.getDialogId());

        updateDialog(testResultMap, param.getDialogId());

        monitor.finished();

    }

    /**
     * Clears the reference only when the given service equals the one held.
     */
    protected void removeTmService(TmService service) {
        if (getTmService().equals(service)) {
            setTmService(null);
        }
    }

}
