/*
 * Runs the quick-tools import of blacklisted terms from a file as a long-running action.
 * checkParameter validates the request first. longProcess then either hands a new-blacklist
 * request to QtImportIntoNewBlacklistSequencer, which later queues this action again against the
 * created blacklist, or imports straight into the blacklist with the given id. The direct path
 * looks up the connection descriptor in the current project's QtBlacklistConfigurationItem and may
 * lift its read-only flag for the length of the import. It turns error results into
 * ActionServiceException, then closes the import dialog and reports the committed term count.
 */
package org.brarimex.editor.quicktools.blacklist;

import java.io.File;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnector;
import org.brarimex.editor.blacklist.services.BlacklistImportType;
import org.brarimex.editor.blacklist.services.BlacklistService;
import org.brarimex.editor.blacklist.services.BlacklistServiceException;
import org.brarimex.editor.blacklist.services.BlacklistTermImportPolicy;
import org.brarimex.editor.blacklist.services.importexport.BlacklistExportImportProcessResult;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.quicktools.services.items.QtBlacklistConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtImportBlacklistAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(QtImportBlacklistAction.class);

    protected static final String ERROR_IMPORTING_BLACKLISTED_TERMS_VIEWABLE = Messages.getString("QtImportBlacklistAction.0");
    protected static final String IMPORT_BLACKLIST_REPORT_VIEWABLE = Messages.getString("QtImportBlacklistAction.1");
    protected static final String INVALID_IMPORT_PATH_FILE_S_DOESN_T_EXIST_VIEWABLE = Messages.getString("QtImportBlacklistAction.2");
    protected static final String INVALID_IMPORT_PATH_VIEWABLE = Messages.getString("QtImportBlacklistAction.3");
    protected static final String INVALID_IMPORT_TYPE = "Invalid import type";
    protected static final String INVALID_BLACKLIST_ID_VALUE_VIEWABLE = Messages.getString("QtImportBlacklistAction.5");
    protected static final String INVALID_BLACKLISTED_TERM_IMPORT_OPTION_VIEWABLE = Messages.getString("QtImportBlacklistAction.6");
    protected static final String NULL_BLACKLIST_DESCRIPTOR_FOR_ID = "Null blacklistConnectionDescriptor for id: ";
    protected static final String PARSE_ERROR_OCCURED_VIEWABLE = Messages.getString("QtImportBlacklistAction.8");
    protected static final String BLACKLISTED_TERMS_HAVE_BEEN_IMPORTED_VIEWABLE = Messages.getString("QtImportBlacklistAction.9");
    protected static final String UNSUPPORTED_FILE_VIEWABLE = Messages.getString("QtImportBlacklistAction.10");

    /**
     * Set by addBlacklistService and cleared by removeBlacklistService; it is only read and
     * written through the synchronized accessors, so readers see the latest value.
     */
    private BlacklistService _blacklistService;

    @Override
    public Class<?> getParameterClass() {
        return QtImportBlacklistParameter.class;
    }

    /**
     * Clears the read-only flag only when the parameter allows it and the descriptor is read-only,
     * and returns whether it did so. For example, allow=true with readOnly=true gives
     * readOnly=false and returns true; every other combination leaves the descriptor alone and
     * returns false. The caller uses the result to restore the flag afterwards.
     */
    private boolean allowImportblacklistedTerms(QtImportBlacklistParameter param,
            BlacklistConnectionDescriptor connectionDescriptor) {
        boolean descriptorChanged = false;
        if (param.isAllowImportToReadonlyBlacklist()) {
            if (connectionDescriptor.isReadOnly()) {
                connectionDescriptor.setReadOnly(false);
                descriptorChanged = true;
            }
        }

        return descriptorChanged;
    }

    /**
     * Closes the dialog named by the parameter's dialog id only if it is still open, and creates
     * state for the dialog only in that case.
     */
    private void closeImportDialog(QtImportBlacklistParameter param) {
        String dialogId = param.getDialogId();
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        if (dialog.isDialogOpened(dialogId)) {
            dialog.closeDialog(dialogId);
            createState(dialog);
        }
    }

    /**
     * Imports the file into an existing blacklist and returns the number of committed terms. It
     * throws when the current project's configuration has no descriptor for the id, when the
     * service fails, or when the service reports an error in its result.
     */
    private int importIntoBlacklist(QtImportBlacklistParameter param, ProcessMonitor monitor) {
        String blacklistId = param.getBlacklistId();
        QtBlacklistConfigurationItem item = getProjectManagerService()
                .getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(QtBlacklistConfigurationItem.class);

        BlacklistConnectionDescriptor connectionDescriptor = item.getBlacklistConnectionDescriptorById(blacklistId);

        if (connectionDescriptor == null) {
            throw new ActionServiceException(NULL_BLACKLIST_DESCRIPTOR_FOR_ID + blacklistId);
        }

        boolean descriptorChanged = allowImportblacklistedTerms(param, connectionDescriptor);
        BlacklistConnector connector = getBlacklistService().createConnector(connectionDescriptor);
        String importPath = param.getImportPath();
        // Read after the read-only override, so when the override is applied the import is told
        // the blacklist is writable.
        boolean readOnly = connectionDescriptor.isReadOnly();
        boolean selected = connectionDescriptor.isSelected();
        BlacklistExportImportProcessResult result = null;
        try {
            result = getBlacklistService().importBlacklist(connector, importPath,
                    BlacklistImportType.getType(param.getImportType()),
                    BlacklistTermImportPolicy.getType(param.getImportPolicy()), param.isClearBeforeImport(), monitor,
                    readOnly, selected);
        } catch (BlacklistServiceException e) {
            LOG.error(e.getMessage(), e);
            throw new ActionServiceException(e.getMessage(), true);
        } finally {
            if (descriptorChanged) {
                revertDescriptorChanges(connectionDescriptor);
            }
        }

        // Stays zero when the service returns no result. The error checks run before the count is
        // taken, so a failing result reaches no report.
        int importedblacklistedTermsCount = 0;
        if (result != null) {
            processResultErrors(importPath, result);
            importedblacklistedTermsCount = result.getCommittedItems();
        }

        return importedblacklistedTermsCount;
    }

    private void openReportDialog(ProgressActionData data, int importedblacklistedTermsCount) {
        displaySimpleMessage(data, WuiMessageDialogParam.DialogType.INFO, IMPORT_BLACKLIST_REPORT_VIEWABLE,
                String.format(BLACKLISTED_TERMS_HAVE_BEEN_IMPORTED_VIEWABLE, importedblacklistedTermsCount));
    }

    /**
     * Turns a failed result into an ActionServiceException. The import error is checked before the
     * parse error, so when both are set only the import error is reported. Only the file's last
     * path segment goes into the message; for example, /data/terms.txt is shown as terms.txt.
     */
    private void processResultErrors(String importPath, BlacklistExportImportProcessResult result) {
        Exception importError = result.getError();
        String parseError = result.getParseError();
        String name = new File(importPath).getName();

        if (importError != null) {
            throw new ActionServiceException(String.format(ERROR_IMPORTING_BLACKLISTED_TERMS_VIEWABLE, name),
                    importError, true);
        }
        if (StringUtils.isNotEmpty(parseError)) {
            throw new ActionServiceException(String.format(PARSE_ERROR_OCCURED_VIEWABLE, parseError), true);
        }
    }

    /**
     * Sets the flag back to true without checking, which matches the only case in which
     * allowImportblacklistedTerms changed it.
     */
    private void revertDescriptorChanges(BlacklistConnectionDescriptor connectionDescriptor) {
        connectionDescriptor.setReadOnly(true);
    }

    private synchronized void setBlacklistService(BlacklistService blacklistService) {
        _blacklistService = blacklistService;
    }

    /**
     * Accepts only the qtImportBlacklist command id and stores it. getCommandId later passes this
     * id to the sequencer, which queues this action again under it.
     */
    protected void activate(Map<String, Object> map) {
        validateCommandId("qtImportBlacklist", map);
        saveCommandId(map);
    }

    /**
     * Registration hook for the service; the setter's lock pairs with the synchronized getter.
     */
    protected void addBlacklistService(BlacklistService service) {
        setBlacklistService(service);
    }

    /**
     * Checks the following:
     * <li> File exists
     * <li> File extension matches import type
     * <li> If the blacklisted terms are being imported into a new blacklist, or if
     * an existing blacklist was selected
     * 
     * @throws ActionServiceException
     *             if the import file doesn't exist
     * 
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        QtImportBlacklistParameter param = (QtImportBlacklistParameter) parameter;

        // The blacklist id is only required when importing into an existing blacklist; for a new
        // blacklist the sequencer supplies it later.
        if (!param.isImportIntoNewBlacklist()) {
            if (StringUtils.isEmpty(param.getBlacklistId())) {
                throw new ActionServiceException(INVALID_BLACKLIST_ID_VALUE_VIEWABLE, true);
            }
        }

        String importPath = param.getImportPath();
        if (StringUtils.isEmpty(importPath)) {
            throw new ActionServiceException(INVALID_IMPORT_PATH_VIEWABLE, true);
        }

        String importTypeString = param.getImportType();
        if (StringUtils.isEmpty(importTypeString)) {
            throw new ActionServiceException(INVALID_IMPORT_TYPE);
        }

        // getType signals an unknown type string with IllegalArgumentException, which is logged
        // and reported as an invalid import type.
        BlacklistImportType importType;
        try {
            importType = BlacklistImportType.getType(importTypeString);
        } catch (IllegalArgumentException e) {
            LOG.error(e.getMessage(), e);
            throw new ActionServiceException(INVALID_IMPORT_TYPE);
        }

        // File resolves a relative path against the process working directory.
        File fileForImport = new File(importPath);
        if (!fileForImport.exists()) {
            throw new ActionServiceException(String.format(INVALID_IMPORT_PATH_FILE_S_DOESN_T_EXIST_VIEWABLE, importPath), true);
        }

        String name = fileForImport.getName();
        // Any supported extension of the import type is accepted, compared without
        // regard to case.
        boolean supportedExtension = false;
        for (String extension : importType.getSupportedExtensions()) {
            if (FileUtils.isMatchingExtensionIgnoreCase(importPath, extension)) {
                supportedExtension = true;
                break;
            }
        }
        if (!supportedExtension) {
            throw new ActionServiceException(String.format(UNSUPPORTED_FILE_VIEWABLE, name, importType.getDescription()),
                    true);
        }

        // The term import policy is likewise only needed for an existing blacklist; the sequencer
        // sets APPEND before the queued second run.
        if (!param.isImportIntoNewBlacklist()) {
            if (StringUtils.isEmpty(param.getImportPolicy())) {
                throw new ActionServiceException(INVALID_BLACKLISTED_TERM_IMPORT_OPTION_VIEWABLE, true);
            }
        }
    }

    /**
     * Returns null when ContextHolder has no user context; otherwise it returns that context's
     * project manager.
     */
    protected synchronized ProjectManagerService getProjectManagerService() {
        UserContext userContext = ContextHolder.getContext();
        if (userContext == null) {
            return null;
        }
        return userContext.getProjectManager();
    }

    protected synchronized BlacklistService getBlacklistService() {
        return _blacklistService;
    }

    /**
     * There are three outcomes. A new-blacklist request only starts the sequencer and imports
     * nothing in this run. A request with a blacklist id imports right away. A request with
     * neither does nothing and does not notify start.
     */
    protected void longProcess(ProgressActionData data) throws ActionServiceException {
        QtImportBlacklistParameter param = (QtImportBlacklistParameter) data.getActionParam();
        if (param.isImportIntoNewBlacklist()) {
            prepareSequence(data, new QtImportIntoNewBlacklistSequencer(getCommandId(), param));
        } else if (StringUtils.isNotEmpty(param.getBlacklistId())) {
            notifyStart(data);
            ProcessMonitor monitor = createDefaultProcessMonitor(data);

            int importedblacklistedTermsCount = importIntoBlacklist(param, monitor);
            // Reached only when the import did not throw, so on failure neither the monitor finish
            // nor the dialog changes below happen.
            monitor.finished();

            closeImportDialog(param);
            openReportDialog(data, importedblacklistedTermsCount);
        }
    }

    /**
     * Clears the held service only when it equals the one being removed, so removing a service
     * that has already been replaced keeps the newer one.
     */
    protected void removeBlacklistService(BlacklistService service) {
        if ((getBlacklistService() != null) && getBlacklistService().equals(service)) {
            setBlacklistService(null);
        }
    }
}
