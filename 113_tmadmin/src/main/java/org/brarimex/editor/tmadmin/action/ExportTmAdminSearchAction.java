/*
 * Exports the results of the current TM admin search to a file. checkParameter requires an export
 * path and type. longProcess takes the connector and concordance query from the registry entry of
 * the TM shown in the admin table, appends the export type's extension to the path, and runs the
 * export through TmAdminService with a progress monitor. On success it closes the export dialog
 * and reports how many items were processed.
 */
package org.brarimex.editor.tmadmin.action;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.tm.services.ETmExportType;
import org.brarimex.editor.tm.services.TmConnector;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tmadmin.services.TmAdminService;
import org.brarimex.editor.tmadmin.services.TmConnectorRegistryService;
import org.brarimex.editor.tmadmin.services.TmRegistryData;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.TmAdminTable;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.tm3.api.BatchProcessResult;
import org.brarimex.tm3.api.TmConcordanceQuery;
import org.brarimex.tm3.api.TmException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportTmAdminSearchAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(ExportTmAdminSearchAction.class);

    protected static final String MODEL_MAP_KEY = "modelData";

    private TmAdminService _tmAdminService;

    private TmConnectorRegistryService _tmConnectorRegistryService;

    @Override
    public Class<?> getParameterClass() {
        return ExportTmAdminSearchParameter.class;
    }

    private synchronized TmAdminService getTmAdminService() {
        return _tmAdminService;
    }

    private synchronized TmConnectorRegistryService getTmConnectorRegistryService() {
        return _tmConnectorRegistryService;
    }

    /**
     * Shows an info dialog whose body is the exported count placed directly before a localized
     * message text.
     */
    private void openReportDialog(final int exportCount, final ProgressActionData progressActionData) {
        displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.INFO,
                Messages.getString("ExportTmAdminSearchAction.3"), //$NON-NLS-1$
                exportCount + Messages.getString("ExportTmAdminSearchAction.4")); //$NON-NLS-1$
    }

    private synchronized void setTmAdminService(final TmAdminService service) {
        this._tmAdminService = service;
    }

    private synchronized void setTmConnectorRegistryService(final TmConnectorRegistryService tmConnectorRegistryService) {
        this._tmConnectorRegistryService = tmConnectorRegistryService;
    }

    /**
     * The add methods bind a service through the synchronized setters; the remove methods clear
     * the field only when the given service equals the held one.
     */
    protected void addTmAdminService(final TmAdminService service) {
        this.setTmAdminService(service);
    }

    protected void addTmConnectorRegistryService(final TmConnectorRegistryService service) {
        this.setTmConnectorRegistryService(service);
    }

    @Override
    protected void checkParameter(final Object parameter) throws ActionServiceException {
        ExportTmAdminSearchParameter param = (ExportTmAdminSearchParameter) parameter;
        // Both the path and the type must be non-null and non-empty before the long process is
        // allowed to start.
        if (param.getExportPath() == null || param.getExportPath().isEmpty()) {
            throw new ActionServiceException(Messages.getString("ExportTmAdminSearchAction.0"), true); //$NON-NLS-1$
        }

        if (param.getExportType() == null || param.getExportType().isEmpty()) {
            throw new ActionServiceException(Messages.getString("ExportTmAdminSearchAction.1"), true); //$NON-NLS-1$
        }
    }

    @Override
    protected void longProcess(final ProgressActionData data) throws ActionServiceException {

        // This monitor is used only to mark the process finished; a second monitor, listener, is
        // handed to the export call to receive its progress.
        ProcessMonitor monitor = createDefaultProcessMonitor(data);

        notifyStart(data);

        ExportTmAdminSearchParameter param = (ExportTmAdminSearchParameter) data.getActionParam();

        try {
            ProcessMonitor listener = createDefaultProcessMonitor(data);

            // getting Tm Search Query
            TmAdminTable tmAdminTable = getWuiElementHolder().getElement(TmAdminTable.class);
            // The TM is chosen by the admin table's current TM id, not by the parameter, so the
            // export targets whatever TM the table shows. A missing registry entry fails with a
            // fixed message.
            TmRegistryData tmRegistryData = getTmConnectorRegistryService()
                    .getTmDataPerConnectorId(tmAdminTable.getTmId());

            if (tmRegistryData == null) {
                throw new ActionServiceException("Wrong tmId", false);
            }

            // The concordance query stored with the registry entry decides which units are
            // exported.
            TmConcordanceQuery tmConcordanceQuery = tmRegistryData.getTmConcordanceQuery();

            String exportPath = param.getExportPath();

            // The type name is resolved to an ETmExportType, and its value is added as the file
            // extension by FileUtils.appendExtension. The same name is resolved again for the
            // export call itself.
            String exportType = ETmExportType.getType(param.getExportType()).getValue();
            exportPath = FileUtils.appendExtension(exportPath, exportType);

            TmConnector connector = tmRegistryData.getTmConnector();
            BatchProcessResult processResult = getTmAdminService().exportSearch(connector, tmConcordanceQuery, ETmExportType.getType(param.getExportType()), exportPath, listener);

            TmException exportError = processResult.getError();
            // A result carrying an error fails the action with a localized message, which skips
            // finishing the monitor and closing the dialog below.
            if (exportError != null) {
                throw new ActionServiceException(Messages.getString("ExportTmAdminSearchAction.2"), true); //$NON-NLS-1$
            }
            monitor.finished();

            WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
            String dialogId = param.getDialogId();
            // Closes the export dialog named by the parameter's dialog id before the report dialog
            // is shown.
            atomicCloseDialog(dialog, dialogId);

            int exportedTus = processResult.getProcessedItems();

            openReportDialog(exportedTus, data);
        } catch (TmServiceException e) {
            LOG.error(e.getMessage(), e);
            throw new ActionServiceException(e.getLocalizedMessage(), true);
        }
    }

    protected void removeTmAdminService(final TmAdminService service) {
        if (service.equals(getTmAdminService())) {
            this.setTmAdminService(null);
        }
    }

    protected void removeTmConnectorRegistryService(final TmConnectorRegistryService service) {
        if (service.equals(getTmConnectorRegistryService())) {
            this.setTmConnectorRegistryService(null);
        }
    }
}
