/*
 * Tests whether a TM server reachable through a Gl descriptor responds, honouring the caller's
 * choice of an encrypted connection, and reports the result to the dialog that asked. longProcess
 * validates that a URL is present and builds a bare descriptor from the URL and encryption flag.
 * It opens the descriptor through the TmService with the default TM options, then sends testMode,
 * testSuccess and dialogId to the dialog and finishes the monitor. Success means only that opening
 * the descriptor raised no exception.
 */
package org.brarimex.editor.project.desktop.creation.tm;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcTestTmWfServerConnectionAction extends AbstractWuiAction {
    private static final Logger LOG = LoggerFactory.getLogger(PcTestTmWfServerConnectionAction.class);

    protected static final String DIALOG_ID_IS_NULL = "dialogId is null";

    protected static final String TMS_URL_IS_NULL = "url must be specified";

    private TmService _tmService;

    @Override
    public Class<?> getParameterClass() {
        return PcTestTmWfServerConnectionParameter.class;
    }

    /**
     * An empty URL is logged and skips the attempt, while the dialog still receives a failed
     * result.
     */
    private boolean areFieldsValid(PcTestTmWfServerConnectionParameter param) {
        boolean validFields = true;

        if (StringUtils.isEmpty(param.getUrl())) {
            LOG.error(TMS_URL_IS_NULL);
            validFields = false;
        }

        return validFields;
    }

    /**
     * Builds a descriptor with no name or locales that is writable, selected and not primary. The
     * encryption setting is the only value taken from the parameter besides the URL.
     * openDescriptor is called with the connect flag true, and a TmServiceException is left for
     * longProcess to turn into a failed test.
     */
    private void checkConnectionToTm(PcTestTmWfServerConnectionParameter param, ProcessMonitor monitor)
            throws TmServiceException {
        String url = param.getUrl();
        // Testing the connection needs no symbolic name or locales
        final String symbolicName = null;
        final Locale sourceLocale = null;
        final Locale targetLocale = null;
        boolean readOnly = false;
        boolean selected = true;
        boolean primary = false;
        boolean encryptConnection = param.isEncryptConnection();
        boolean useObfuscatedUrl = false;
        String cleanupPassword = null;

        GlTmConnectionDescriptor descriptor = getTmService().createGlTmDescriptor(url, symbolicName, sourceLocale,
                targetLocale, readOnly, selected, primary, encryptConnection, cleanupPassword, useObfuscatedUrl);

        boolean connectInd = true;

        // TM options are read from the default configuration holder.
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
     * Sends the result map to the dialog with this id, then stores the dialog state via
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
     * A non-empty dialog id is required because every run ends by updating that dialog.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        PcTestTmWfServerConnectionParameter param = (PcTestTmWfServerConnectionParameter) parameter;

        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(DIALOG_ID_IS_NULL);
        }
    }

    /**
     * Exceptions from the test are logged and reported as testSuccess false, not rethrown. The
     * dialog update precedes monitor.finished in every path, including an empty URL.
     */
    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        PcTestTmWfServerConnectionParameter param = (PcTestTmWfServerConnectionParameter) progressActionData.getActionParam();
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
     * Drops the held service only if it equals the one being removed.
     */
    protected void removeTmService(TmService service) {
        if (getTmService().equals(service)) {
            setTmService(null);
        }
    }

}
