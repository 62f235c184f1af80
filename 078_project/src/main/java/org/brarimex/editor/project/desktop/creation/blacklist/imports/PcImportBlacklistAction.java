/*
 * Imports a blacklist file, either into an existing blacklist or, when the parameter asks for a
 * new one, by handing control to a sequencer that creates the blacklist first. checkParameter
 * validates the request, and longProcess then takes one of the two paths. For an existing
 * blacklist it looks up the connection descriptor in the registry service and may clear its
 * read-only flag. It runs the import through the blacklist service and then restores the
 * descriptor. Result errors become ActionServiceExceptions; otherwise the import dialog is closed
 * and a report shows the committed count. Both services are set and cleared through synchronized
 * accessors.
 */
package org.brarimex.editor.project.desktop.creation.blacklist.imports;

import java.io.File;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnector;
import org.brarimex.editor.blacklist.services.BlacklistImportType;
import org.brarimex.editor.blacklist.services.BlacklistService;
import org.brarimex.editor.blacklist.services.BlacklistServiceException;
import org.brarimex.editor.blacklist.services.BlacklistTermImportPolicy;
import org.brarimex.editor.blacklist.services.importexport.BlacklistExportImportProcessResult;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcImportBlacklistAction extends AbstractWuiAction {

    protected static final String IMPORT_BLACKLIST_REPORT_VIEWABLE = Messages.getString("PcImportBlacklistAction.7");

    protected static final String IMPORT_ERROR_VIEWABLE = Messages.getString("PcImportBlacklistAction.0");

    protected static final String INVALID_BLACKLIST_ID_VALUE = "blacklistId is null";

    protected static final String INVALID_IMPORT_PATH_VIEWABLE = Messages.getString("PcImportBlacklistAction.1");

    protected static final String INVALID_IMPORT_TYPE = "importType is null";

    protected static final String INVALID_IMPORT_TYPE_VIEWABLE = Messages.getString("PcImportBlacklistAction.2");

    protected static final String INVALID_TU_IMPORT_OPTION_VIEWABLE = Messages.getString("PcImportBlacklistAction.4");

    protected static final String PARSE_ERROR_OCCURED_VIEWABLE = Messages.getString("PcImportBlacklistAction.8");

    /**
     * Used as a format string with the imported term count as its only argument in
     * openReportDialog.
     */
    protected static final String TERMS_HAVE_BEEN_IMPORTED_VIEWABLE = Messages.getString("PcImportBlacklistAction.6");

    protected static final String UNSUPPORTED_IMPORT_FILE_VIEWABLE = Messages.getString("PcImportBlacklistAction.3");

    protected static final Logger LOG = LoggerFactory.getLogger(PcImportBlacklistAction.class);

    /**
     * Set by addBlacklistService and cleared by removeBlacklistService; read and written only
     * through synchronized accessors, so a change made on one thread is seen by others.
     */
    private BlacklistService _blacklistService;

    private PcRegistryService _pcRegistry;

    /**
     * Returns true only when the caller allowed importing into a read-only blacklist and the
     * descriptor is read-only, and in that case makes the descriptor writable. Example:
     * allow=true, readOnly=true gives readOnly=false and returns true; allow=false leaves it
     * untouched and returns false. A true result obliges the caller to call
     * revertDescriptorChanges.
     */
    private boolean allowImportTerms(
            PcImportBlacklistParameter param,
            BlacklistConnectionDescriptor connectionDescriptor) {

        boolean descriptorChanged = false;
        if (param.isAllowImportToReadonlyBlacklist()
                && connectionDescriptor.isReadOnly()) {
            connectionDescriptor.setReadOnly(false);
            descriptorChanged = true;
        }

        return descriptorChanged;
    }

    /**
     * Does nothing if the dialog is already closed; after closing, createState records the
     * dialog's new state.
     */
    private void closeImportDialog(PcImportBlacklistParameter param) {
        String dialogId = param.getDialogId();
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        if (dialog.isDialogOpened(dialogId)) {
            dialog.closeDialog(dialogId);
            createState(dialog);
        }
    }

    private synchronized BlacklistService getBlacklistService() {
        return _blacklistService;
    }

    private synchronized PcRegistryService getPcRegistryService() {
        return _pcRegistry;
    }

    /**
     * Returns the number of committed items, or throws if the service fails, the run is aborted or
     * the result carries an error.
     */
    private int importIntoBlacklist(
            PcImportBlacklistParameter param,
            ProcessMonitor monitor) {
        String blacklistId = param.getBlacklistId();
        BlacklistConnectionDescriptor connectionDescriptor = getPcRegistryService()
                .getBlacklistDescriptor(blacklistId);
        boolean descriptorChanged = allowImportTerms(param,
                connectionDescriptor);
        BlacklistExportImportProcessResult result;
        try {
            // Read after allowImportTerms, so readOnly is already false when the flag was cleared
            // for this import.
            boolean readOnly = connectionDescriptor.isReadOnly();
            boolean selected = connectionDescriptor.isSelected();

            BlacklistConnector connector = getBlacklistService()
                    .createConnector(connectionDescriptor);

            // The type and policy strings are resolved here with getType; checkParameter has
            // already confirmed the type resolves and, for an existing blacklist, that the policy
            // is non-empty.
            result = getBlacklistService().importBlacklist(connector,
                    param.getImportPath(),
                    BlacklistImportType.getType(param.getImportType()),
                    BlacklistTermImportPolicy.getType(param.getImportPolicy()),
                    param.isClearBeforeImport(), monitor, readOnly, selected);
        } catch (BlacklistServiceException e) {
            LOG.error(e.getMessage(), e);
            throw new ActionServiceException(e.getMessage(), true);
        } finally {
            if (descriptorChanged) {
                revertDescriptorChanges(connectionDescriptor, blacklistId);
            }
        }
        // Checked after the finally block, so the descriptor is restored before
        // ProcessCancelledException is thrown; result errors of an aborted run are not examined.
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }

        processResultErrors(result);
        return result.getCommittedItems();
    }

    private void openReportDialog(
            ProgressActionData data,
            int importedBlacklistTermsCount) {
        displaySimpleMessage(data, WuiMessageDialogParam.DialogType.INFO,
                IMPORT_BLACKLIST_REPORT_VIEWABLE,
                String.format(TERMS_HAVE_BEEN_IMPORTED_VIEWABLE,
                        importedBlacklistTermsCount));
    }

    /**
     * The import exception is checked first, so when both are present only it is thrown. An empty
     * parse error string counts as no error.
     */
    private void processResultErrors(BlacklistExportImportProcessResult result) {
        Exception importError = result.getError();
        String parseError = result.getParseError();

        if (importError != null) {
            throw new ActionServiceException(IMPORT_ERROR_VIEWABLE, importError,
                    true);
        }
        if (StringUtils.isNotEmpty(parseError)) {
            throw new ActionServiceException(
                    String.format(PARSE_ERROR_OCCURED_VIEWABLE, parseError),
                    true);
        }
    }

    /**
     * Sets read-only again and reopens the descriptor with reconnect true. It then stores the
     * reopened descriptor under the same id in the registry in place of the one used for the
     * import.
     */
    private void revertDescriptorChanges(
            BlacklistConnectionDescriptor connectionDescriptor,
            String blacklistId) {
        connectionDescriptor.setReadOnly(true);
        boolean reconnect = true;
        BlacklistConnectionDescriptor newDescriptor = getBlacklistService()
                .openDescriptor(connectionDescriptor, reconnect, null);
        getPcRegistryService().modifyBlacklist(blacklistId, newDescriptor);
    }

    private synchronized void setBlacklistService(
            BlacklistService blacklistService) {
        _blacklistService = blacklistService;
    }

    private synchronized void setPcRegistryService(
            PcRegistryService pcRegistry) {
        _pcRegistry = pcRegistry;
    }

    /**
     * Rejects activation unless the command id is pcImportBlacklist, then stores it; longProcess
     * later passes getCommandId() to the sequencer.
     */
    protected void activate(Map<String, Object> map) {
        validateCommandId("pcImportBlacklist", map);
        saveCommandId(map);
    }

    protected void addBlacklistService(BlacklistService blacklistService) {
        setBlacklistService(blacklistService);
    }

    protected void addPcRegistryService(PcRegistryService pcRegistry) {
        setPcRegistryService(pcRegistry);
    }

    /**
     * Checks run in a fixed order and the first failure is thrown: blacklist id (existing target
     * only), path, type present, type resolvable, extension, policy (existing target only), file
     * exists, parent exists.
     */
    @Override
    protected void checkParameter(Object parameter)
            throws ActionServiceException {
        PcImportBlacklistParameter param = (PcImportBlacklistParameter) parameter;

        if (!param.isImportIntoNewBlacklist()
                && StringUtils.isEmpty(param.getBlacklistId())) {
            throw new ActionServiceException(INVALID_BLACKLIST_ID_VALUE);
        }

        String importPath = param.getImportPath();
        if (StringUtils.isEmpty(importPath)) {
            throw new ActionServiceException(INVALID_IMPORT_PATH_VIEWABLE,
                    true);
        }

        String importTypeString = param.getImportType();
        if (StringUtils.isEmpty(importTypeString)) {
            throw new ActionServiceException(INVALID_IMPORT_TYPE_VIEWABLE,
                    true);
        }

        BlacklistImportType importType = BlacklistImportType
                .getType(importTypeString);
        if (importType == null) {
            throw new ActionServiceException(INVALID_IMPORT_TYPE);
        }

        // Only the type's first supported extension is compared, ignoring case; a path matching a
        // later entry of that array is rejected.
        if (!FileUtils.isMatchingExtensionIgnoreCase(importPath,
                importType.getSupportedExtensions()[0])) {
            throw new ActionServiceException(String
                    .format(UNSUPPORTED_IMPORT_FILE_VIEWABLE, importPath),
                    true);
        }

        if (!param.isImportIntoNewBlacklist()
                && StringUtils.isEmpty(param.getImportPolicy())) {
            throw new ActionServiceException(INVALID_TU_IMPORT_OPTION_VIEWABLE,
                    true);
        }

        File fileForImport = new File(importPath);
        if (!fileForImport.exists()) {
            throw new ActionServiceException(INVALID_IMPORT_PATH_VIEWABLE,
                    true);
        }

        // A bare file name with no directory part, such as "terms.csv", has a null parent, so it
        // is rejected here even when the file exists in the working directory.
        File parentFile = fileForImport.getParentFile();
        if (parentFile == null || !parentFile.exists()) {
            throw new ActionServiceException(INVALID_IMPORT_PATH_VIEWABLE,
                    true);
        }
    }

    @Override
    public Class<?> getParameterClass() {
        return PcImportBlacklistParameter.class;
    }

    /**
     * A new-blacklist request is handed to a sequencer and returns at once. An existing blacklist
     * is imported synchronously. If neither applies, nothing happens.
     */
    @Override
    protected void longProcess(ProgressActionData progressActionData)
            throws ActionServiceException {
        PcImportBlacklistParameter param = (PcImportBlacklistParameter) progressActionData
                .getActionParam();
        if (param.isImportIntoNewBlacklist()) {
            prepareSequence(progressActionData,
                    new PcImportIntoNewBlacklistSequencer(getCommandId(),
                            param));
        } else if (StringUtils.isNotEmpty(param.getBlacklistId())) {
            notifyStart(progressActionData);
            ProcessMonitor monitor = createDefaultProcessMonitor(
                    progressActionData);

            int importedBlacklistTermsCount = importIntoBlacklist(param,
                    monitor);

            // Reached only when the import succeeded; any exception above skips finishing the
            // monitor, closing the dialog and the report.
            monitor.finished();
            closeImportDialog(param);
            openReportDialog(progressActionData, importedBlacklistTermsCount);
        }
    }

    /**
     * Clears the field only when the removed instance is the one held, so removing an old instance
     * never drops a newer one.
     */
    protected void removeBlacklistService(BlacklistService blacklistService) {
        if (blacklistService.equals(getBlacklistService())) {
            setBlacklistService(null);
        }
    }

    protected void removePcRegistryService(PcRegistryService pcRegistry) {
        if (pcRegistry.equals(getPcRegistryService())) {
            setPcRegistryService(null);
        }
    }

}
