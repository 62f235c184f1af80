/*
 * Tests whether a modified TM server connection can be opened, and reports the result back to the
 * modify dialog. longProcess first checks the URL and the current TM id. It then builds a new
 * connection descriptor from the parameter and from the stored descriptor found through the
 * registry service, and opens it with the TM service; any exception counts as a failed test. On
 * every path the monitor is finished and the dialog named by dialogId gets testMode, testSuccess
 * and dialogId. Both services are set through the add and remove methods and read through
 * synchronized accessors.
 */
package org.brarimex.editor.project.desktop.creation.tm.modify;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcTestModifiedTmWfServerConnectionAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(PcTestModifiedTmWfServerConnectionAction.class);

    /**
     * Logged by areFieldsValid, not thrown.
     */
    protected static final String CURRENT_TM_ID_MUST_BE_SET = "currentTmId must be set";

    /**
     * Message of the exception that checkParameter throws when the dialog id is empty.
     */
    protected static final String DIALOG_ID_IS_NULL = "dialogId is null";

    protected static final String TMS_URL_IS_NULL = "url must be specified";

    /**
     * Registry used to look up the stored descriptor of the TM being modified; it is read and
     * written only through the synchronized accessors, under this instance's lock.
     */
    private PcRegistryService _pcRegistryService;

    private TmService _tmService;

    @Override
    public Class<?> getParameterClass() {
        return PcTestModifiedTmWfServerConnectionParameter.class;
    }

    /**
     * Runs both checks before it returns, so when both values are missing each error is logged. A
     * false result makes longProcess skip the connection attempt and report failure without
     * throwing.
     */
    private boolean areFieldsValid(PcTestModifiedTmWfServerConnectionParameter param) {
        boolean validFields = true;
        if (StringUtils.isEmpty(param.getUrl())) {
            LOG.error(TMS_URL_IS_NULL);
            validFields = false;
        }
        if (StringUtils.isEmpty(param.getCurrentTmId())) {
            LOG.error(CURRENT_TM_ID_MUST_BE_SET);
            validFields = false;
        }

        return validFields;
    }

    private void checkConnectionToTm(PcTestModifiedTmWfServerConnectionParameter param, ProcessMonitor monitor)
            throws TmServiceException {
        // Only the connection matters for the test, so the descriptor gets no symbolic name,
        // locales or cleanup password, and is marked selected, not read-only and not primary.
        String symbolicName = null;
        Locale sourceLocale = null;
        Locale targetLocale = null;
        String cleanupPassword = null;
        boolean readOnly = false;
        boolean selected = true;
        boolean primary = false;

        boolean encryptConnection = param.isEncryptConnection();
        // The cast expects the stored descriptor for currentTmId to be a GlTmConnectionDescriptor.
        // A missing or different descriptor raises an exception, which longProcess catches as a
        // failed test.
        GlTmConnectionDescriptor oldDescriptor = (GlTmConnectionDescriptor) getPcRegistryService()
                .getTmDescriptor(param.getCurrentTmId());
        boolean useObfuscatedUrl = oldDescriptor.isUseObfuscatedUrl();
        // When the stored descriptor's URL flag is set, its stored URL is reused and the URL in
        // the parameter is ignored; otherwise the parameter's URL is tested. The flag is copied
        // unchanged into the new descriptor.
        String url = useObfuscatedUrl ? oldDescriptor.getUrl() : param.getUrl();

        GlTmConnectionDescriptor descriptor = getTmService().createGlTmDescriptor(url, symbolicName, sourceLocale,
                targetLocale, readOnly, selected, primary, encryptConnection, cleanupPassword, useObfuscatedUrl);
        boolean connectInd = true;

        TmOptionsConfigurationItem tmOptionsItem = ContextHolder.getContext()
                .getProjectManager().getDefaultConfigurationItemHolder()
                .getProjectConfigurationItem(TmOptionsConfigurationItem.class);

        // Opening the descriptor is the test itself: a normal return means success, and a
        // TmServiceException or any other exception goes up to longProcess. This method does not
        // put the new descriptor in the registry.
        getTmService().openDescriptor(descriptor, connectInd, monitor, tmOptionsItem);
    }

    private synchronized PcRegistryService getPcRegistryService() {
        return _pcRegistryService;
    }

    private synchronized TmService getTmService() {
        return _tmService;
    }

    private synchronized void setPcRegistryService(PcRegistryService service) {
        _pcRegistryService = service;
    }

    private synchronized void setTmService(TmService tmService) {
        _tmService = tmService;
    }

    /**
     * Pushes the model into the dialog element with the given id, then calls createState on that
     * same dialog.
     */
    private void updateDialog(Map<String, Object> modelMap, String dialogId) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        dialog.updateDialog(dialogId, modelMap);
        createState(dialog);
    }

    /**
     * testMode is always TRUE here. For example, a failed connection yields testMode=true,
     * testSuccess=false and the dialog id.
     */
    private void updateModifyTmDialog(String dialogId, boolean testSuccess) {
        Map<String, Object> testResultMap = new HashMap<String, Object>();
        testResultMap.put("testMode", Boolean.TRUE);
        testResultMap.put("testSuccess", testSuccess);
        testResultMap.put("dialogId", dialogId);

        updateDialog(testResultMap, dialogId);
    }

    protected void addPcRegistryService(PcRegistryService service) {
        setPcRegistryService(service);
    }

    protected void addTmService(TmService service) {
        setTmService(service);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        PcTestModifiedTmWfServerConnectionParameter param = (PcTestModifiedTmWfServerConnectionParameter) parameter;
        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(DIALOG_ID_IS_NULL);
        }
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        PcTestModifiedTmWfServerConnectionParameter param = (PcTestModifiedTmWfServerConnectionParameter) progressActionData
                .getActionParam();

        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

        notifyStart(progressActionData);

        // Starts false, so a validation failure or any exception leaves the dialog showing a
        // failed test.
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

        // Runs on every path, before the dialog is updated.
        monitor.finished();

        updateModifyTmDialog(param.getDialogId(), testSuccess);
    }

    /**
     * Clears the registry service only when the service being removed equals the current one;
     * removing a different instance leaves it in place.
     */
    protected void removePcRegistryService(PcRegistryService service) {
        if (service.equals(getPcRegistryService())) {
            setPcRegistryService(null);
        }
    }

    /**
     * Same rule as for the registry service: only an equal instance is cleared.
     */
    protected void removeTmService(TmService service) {
        if (getTmService().equals(service)) {
            setTmService(null);
        }
    }
}
