/*
 * Imports a file of blacklist terms, either into an existing blacklist or, via
 * ImportIntoNewBlacklistSequencer, into a new one. checkParameter validates the request before
 * longProcess runs. For an existing blacklist, the connection descriptor is looked up under a
 * project or the quick-tools configuration and temporarily made writable if the parameter allows
 * it. The import then runs through a fresh connector, and the descriptor's read-only state is
 * restored in a finally block. Result errors become ActionServiceExceptions. On success the admin
 * table gets a recounted total, the import dialog closes, a report dialog shows the committed
 * count, and the active perspective or the project grid is flagged for refresh.
 */
package org.brarimex.editor.blacklist.action;

import java.io.File;
import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnector;
import org.brarimex.editor.blacklist.services.BlacklistImportType;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklist.services.BlacklistServiceException;
import org.brarimex.editor.blacklist.services.BlacklistTermImportPolicy;
import org.brarimex.editor.blacklist.services.importexport.BlacklistExportImportProcessResult;
import org.brarimex.editor.blacklistadmin.services.BlacklistConnectorRegistryService;
import org.brarimex.editor.blacklistadmin.services.BlacklistData;
import org.brarimex.editor.commons.enums.ResourceAncestorsEnum;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtBlacklistConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.BlacklistAdminTable;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.perspective.BlacklistAdminPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspectiveCollector;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.TmException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportBlacklistAction extends AbstractBlacklistAction {

    private static final Logger LOG = LoggerFactory.getLogger(ImportBlacklistAction.class);

    /**
     * Localized messages come from Messages. Those thrown here pass true as the second
     * ActionServiceException argument; the plain-text ones without the _VIEWABLE suffix are thrown
     * without it.
     */
    protected static final String CONNECTION_UNSUCCESSFULL_VIEWABLE = Messages.getString("ImportBlacklistAction.6"); //$NON-NLS-1$;

    /**
     * Used as a format pattern whose only argument is the committed term count.
     */
    protected static final String IMPORT_BLACKLIST_REPORT_MESSAGE_VIEWABLE = Messages
            .getString("ImportBlacklistAction.4"); //$NON-NLS-1$;

    protected static final String IMPORT_BLACKLIST_REPORT_TITLE_VIEWABLE = Messages
            .getString("ImportBlacklistAction.8"); //$NON-NLS-1$;

    protected static final String IMPORT_ERROR_VIEWABLE = Messages.getString("ImportBlacklistAction.5"); //$NON-NLS-1$;

    protected static final String IMPORTED_BLACKLISTED_TERMS = "importedBlacklistedTerms";

    /**
     * Format pattern receiving the rejected blProjectId string.
     */
    protected static final String INVALID_BL_PROJECT_ID = "Invalid blProjectId (%s).";

    protected static final String INVALID_BLACKLIST_ID_VALUE = "Invalid blacklistId value";

    protected static final String INVALID_IMPORT_BLACKLIST_TYPE = Messages.getString("ImportBlacklistAction.1"); //$NON-NLS-1$;

    protected static final String INVALID_IMPORT_PATH_VIEWABLE = Messages.getString("ImportBlacklistAction.0"); //$NON-NLS-1$;

    protected static final String INVALID_IMPORT_TYPE = "Invalid import type";

    protected static final String INVALID_TU_OPTION_VIEWABLE = Messages.getString("ImportBlacklistAction.3"); //$NON-NLS-1$;

    protected static final String NULL_BLACKLIST_DESCRIPTOR_FOR_ID = "Null blacklistConnectionDescriptor for id: ";

    /**
     * Format pattern receiving the parse error text taken from the import result.
     */
    protected static final String PARSE_ERROR_OCCURED_VIEWABLE = Messages.getString("ImportBlacklistAction.7"); //$NON-NLS-1$;

    /**
     * Format pattern receiving the import path whose extension did not match.
     */
    protected static final String UNSUPPORTED_BLACKLIST_FILE_VIEWABLE = Messages.getString("ImportBlacklistAction.2"); //$NON-NLS-1$

    /**
     * Set and cleared through the synchronized accessors by
     * add/removeBlacklistConnectorRegistryService. It is read only when refreshing the admin table
     * after a successful import.
     */
    private BlacklistConnectorRegistryService _blacklistConnectorRegistryService;

    @Override
    public Class<?> getParameterClass() {
        return ImportBlacklistActionParameter.class;
    }

    /**
     * Returns true only when the parameter permits importing into read-only blacklists and the
     * descriptor really was read-only. In that case the descriptor is switched to writable in
     * place. The caller uses the result to decide whether revertDescriptorChanges must run.
     */
    private boolean allowImportTerms(ImportBlacklistActionParameter param,
            BlacklistConnectionDescriptor connectionDescriptor) {
        boolean descriptorChanged = false;
        if (param.isAllowImportToReadonlyBlacklist() && connectionDescriptor.isReadOnly()) {
            connectionDescriptor.setReadOnly(false);
            descriptorChanged = true;
        }
        return descriptorChanged;
    }

    /**
     * Does nothing if the dialog with this id is not open. After closing it, createState records
     * the dialog's new state.
     */
    private void closeImportDialog(ImportBlacklistActionParameter param) {
        String dialogId = param.getDialogId();

        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        if (dialog.isDialogOpened(dialogId)) {
            dialog.closeDialog(dialogId);
            createState(dialog);
        }
    }

    /**
     * A TmException from connect is logged and rethrown as the localized connection error. Callers
     * therefore never proceed with an unconnected connector.
     */
    private void connectToBlacklist(BlacklistConnector connector, ProcessMonitor monitor) {
        try {
            getBlacklistService().getBlacklistConnectorProcessor().connect(connector, monitor);
        } catch (TmException e) {
            LOG.error(e.getMessage(), e);
            throw new ActionServiceException(CONNECTION_UNSUCCESSFULL_VIEWABLE, true);
        }
    }

    private void disconnectFromBlacklist(BlacklistConnector connector) {
        getBlacklistService().getBlacklistConnectorProcessor().disconnect(connector);
    }

    private synchronized BlacklistConnectorRegistryService getBlacklistConnectorRegistryService() {
        return _blacklistConnectorRegistryService;
    }

    /**
     * Opens its own connection, counts terms and disconnects. If counting throws
     * BlacklistServiceException, the error is logged and 0 is returned instead of failing the
     * finished import. The count is narrowed with an int cast.
     */
    private int getTotalTermsCount(BlacklistConnector connector, ProcessMonitor monitor) {
        connectToBlacklist(connector, monitor);

        int termCount = 0;
        try {
            termCount = (int) getBlacklistService().getBlacklistConnectorProcessor().countTerms(connector);
        } catch (BlacklistServiceException e) {
            LOG.error(e.getMessage(), e);
        }

        disconnectFromBlacklist(connector);

        return termCount;
    }

    /**
     * Returns the number of committed items, or 0 when the service returned no result. The monitor
     * is split into a sub-monitor of 30 for the import and 10 for the descriptor revert, with the
     * remainder used for the admin refresh.
     */
    private int importIntoBlacklist(ImportBlacklistActionParameter param, ResourceAncestorsEnum blacklistAncestor,
            ProcessMonitor monitor) {

        String blacklistId = param.getBlacklistId();
        BlacklistConnectionDescriptor connectionDescriptor = provideBlacklistConnectionDescriptor(param,
                blacklistAncestor);

        // Checked before allowImportTerms, so a missing descriptor fails without anything being
        // modified.
        if (connectionDescriptor == null) {
            throw new ActionServiceException(NULL_BLACKLIST_DESCRIPTOR_FOR_ID + blacklistId);
        }

        // Allow importing terms temporary if connection descriptor is set to readonly and flag set a on
        // action parameter
        boolean descriptorChanged = allowImportTerms(param, connectionDescriptor);

        int importedBlacklistTermsCount = 0;

        // The connector is built after the descriptor may have been made writable, so it sees the
        // unlocked state.
        BlacklistConnector connector = getBlacklistService().createConnector(connectionDescriptor);

        BlacklistExportImportProcessResult result = null;
        try {
            String importPath = param.getImportPath();
            BlacklistImportType importType = BlacklistImportType.getType(param.getImportType());
            BlacklistTermImportPolicy policy = BlacklistTermImportPolicy.getType(param.getImportPolicy());
            boolean clearBeforeImport = param.isClearBeforeImport();

            // Read after allowImportTerms, so a temporarily unlocked blacklist is passed to the
            // import as not read-only.
            boolean readOnly = connectionDescriptor.isReadOnly();
            boolean selected = connectionDescriptor.isSelected();

            ProcessMonitor importBlacklistTermsMonitor = monitor.getSubMonitor(30);
            result = getBlacklistService().importBlacklist(connector, importPath, importType, policy, clearBeforeImport,
                    importBlacklistTermsMonitor, readOnly, selected);
        } catch (BlacklistServiceException e) {
            LOG.error(e.getMessage(), e);
            throw new ActionServiceException(e.getMessage(), true);
        } finally {
            if (descriptorChanged) {
                revertDescriptorChanges(param, connectionDescriptor, blacklistId, blacklistAncestor,
                        monitor.getSubMonitor(10));
            }
        }

        // Checked after the revert, so cancelling still restores the descriptor; no result
        // processing or UI refresh happens after an abort.
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }

        if (result != null) {
            // Errors are checked before the count is taken, so a failed or partly parsed import
            // reports an error instead of a count.
            processResultErrors(result);

            importedBlacklistTermsCount = result.getCommittedItems();

            String blacklistConnectorId = connectionDescriptor.getBlacklistConnectorId();
            refreshBlacklistAdmin(blacklistConnectorId, connector, monitor.getSubMonitor());

        }

        return importedBlacklistTermsCount;
    }

    /**
     * PROJECT resolves the id in the bilingual project's blacklist configuration item. QUICKTOOLS
     * resolves it in the current application configuration. Any other constant throws
     * IllegalArgumentException, and a null ancestor fails at the switch with NullPointerException.
     * The caller treats a null descriptor as an error.
     */
    private BlacklistConnectionDescriptor provideBlacklistConnectionDescriptor(ImportBlacklistActionParameter param,
            ResourceAncestorsEnum blacklistAncestor) {
        BlacklistConnectionDescriptor descriptor = null;

        switch (blacklistAncestor) {
        case PROJECT:
            BlProject blProject = provideBlProject(param);
            BlacklistProjectConfigurationItem item = provideBlacklistItem(blProject);
            descriptor = item.getBlacklistConnectionDescriptorById(param.getBlacklistId());
            break;
        case QUICKTOOLS:
            UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManagerService()
                    .getCurrentApplicationConfigurationItemHolder();
            QtBlacklistConfigurationItem qtItem = currentApplicationItemHolder
                    .getProjectConfigurationItem(QtBlacklistConfigurationItem.class);
            descriptor = qtItem.getBlacklistConnectionDescriptorById(param.getBlacklistId());
            break;
        default:
            throw new IllegalArgumentException(
                    String.format("Unsupported ResourceAncestorsEnum type for %s.", blacklistAncestor));
        }

        return descriptor;
    }

    private void openReportDialog(ProgressActionData data, int importedTermsCount) {
        displaySimpleMessage(data, WuiMessageDialogParam.DialogType.INFO, IMPORT_BLACKLIST_REPORT_TITLE_VIEWABLE,
                String.format(IMPORT_BLACKLIST_REPORT_MESSAGE_VIEWABLE, importedTermsCount));
    }

    /**
     * An import exception takes precedence. A parse error is reported only when there is none, and
     * a null or empty parse error counts as no error.
     */
    private void processResultErrors(BlacklistExportImportProcessResult result) {
        Exception importError = result.getError();
        String parseError = result.getParseError();

        if (importError != null) {
            throw new ActionServiceException(IMPORT_ERROR_VIEWABLE, importError, true);
        }

        if (StringUtils.isNotEmpty(parseError)) {
            throw new ActionServiceException(String.format(PARSE_ERROR_OCCURED_VIEWABLE, parseError), true);
        }

    }

    /**
     * The multilingual project is checked first. blProjectId is then turned into a Locale to
     * select the bilingual project, which checkBlProject validates before it is returned.
     */
    private BlProject provideBlProject(ImportBlacklistActionParameter param) {

        ProjectManagerService projectManagerService = getProjectManagerService();

        checkMlProject(param, projectManagerService);

        MlProject mlProject = projectManagerService.getMlProject(param.getMlProjectId());

        Locale blProjectId = Locale.makeLocale(param.getBlProjectId());
        BlProject blProject = mlProject.getBlProject(blProjectId);

        checkBlProject(blProject);

        return blProject;
    }

    /**
     * Only when the registry has data for this connector id does this reconnect, count terms and
     * mark the admin table as needing a refresh with the new total. Otherwise nothing is
     * recounted.
     */
    private void refreshBlacklistAdmin(String blacklistConnectorId, BlacklistConnector connector,
            ProcessMonitor monitor) {

        BlacklistData blacklistData = getBlacklistConnectorRegistryService().getBlacklistData(blacklistConnectorId);
        if (blacklistData != null) {
            int totalBlacklistTermsCount = getTotalTermsCount(connector, monitor);

            BlacklistAdminTable blacklistAdminTable = getWuiElementHolder()
                    .getElement(BlacklistAdminTable.class);
            blacklistAdminTable.setTotalTerms(totalBlacklistTermsCount);
            blacklistAdminTable.setRefreshNeeded(true);
            createState(blacklistAdminTable);
        }
    }

    /**
     * Exactly one element is flagged. If the blacklist admin perspective is active, it is marked
     * for refresh. Otherwise the project grid's glossary view is marked.
     */
    private void refreshPerspectives() {
        WuiPerspectiveCollector perspectiveCollector = getWuiElementHolder()
                .getElement(WuiPerspectiveCollector.class);
        BlacklistAdminPerspective blacklistAdminPerspective = perspectiveCollector
                .getPerspective(BlacklistAdminPerspective.class);

        WuiPerspective activePerspective = perspectiveCollector.getActivePerspective();

        if (activePerspective instanceof BlacklistAdminPerspective) {
            blacklistAdminPerspective.setRefreshNeeded(true);

            createState(blacklistAdminPerspective);
        } else {
            ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);
            projectGrid.setProjectGlossaryRefreshNeeded(true);

            createState(projectGrid);
        }
    }

    /**
     * Called only when allowImportTerms changed the descriptor, so setting read-only to true
     * restores its earlier value. For PROJECT blacklists, the descriptor is reopened with
     * reconnect and written back into the project's configuration item, which is then saved to the
     * project. For QUICKTOOLS only the in-memory flag is reset.
     */
    private void revertDescriptorChanges(ImportBlacklistActionParameter param,
            BlacklistConnectionDescriptor connectionDescriptor, String blacklistId,
            ResourceAncestorsEnum blacklistAncestor, ProcessMonitor monitor) {

        // Set the connectionDescriptor to previous state
        connectionDescriptor.setReadOnly(true);

        if (blacklistAncestor == ResourceAncestorsEnum.PROJECT) {
            BlProject blProject = provideBlProject(param);
            BlacklistProjectConfigurationItem item = provideBlacklistItem(blProject);
            boolean reconnect = true;
            BlacklistConnectionDescriptor newDescriptor = getBlacklistService()
                    .openDescriptor(connectionDescriptor, reconnect, monitor);
            // Updates blacklist configuration with modified descriptor
            getBlacklistService().updateBlacklist(item, blacklistId, newDescriptor);
            // Save configuration item to the project
            blProject.updateProjectConfigurationItem(item);
        }

    }

    private synchronized void setBlacklistConnectorRegistryService(
            BlacklistConnectorRegistryService blacklistConnectorRegistryService) {
        _blacklistConnectorRegistryService = blacklistConnectorRegistryService;
    }

    /**
     * Method which is called when the DS is activating this component.
     * 
     */
    protected void activate(Map<String, Object> map) {
        // The command id from the activation map must match "importBlacklist" before it is stored
        // for later use by getCommandId.
        validateCommandId("importBlacklist", map);
        saveCommandId(map);
    }

    /**
     * Stores the given registry service, replacing any previous one.
     */
    protected void addBlacklistConnectorRegistryService(BlacklistConnectorRegistryService service) {
        setBlacklistConnectorRegistryService(service);
    }

    /**
     * Checks run in this order and stop at the first failure. The blacklist id, blProjectId (which
     * must pass Locale.checkLocale) and import policy are required only when not importing into a
     * new blacklist. The import path and import type are always required, and the type string must
     * map to a BlacklistImportType.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        ImportBlacklistActionParameter param = (ImportBlacklistActionParameter) parameter;
        if (!param.isImportToNewBlacklist() && StringUtils.isEmpty(param.getBlacklistId())) {
            throw new ActionServiceException(INVALID_BLACKLIST_ID_VALUE);
        }

        String importPath = param.getImportPath();
        if (StringUtils.isEmpty(importPath)) {
            throw new ActionServiceException(INVALID_IMPORT_PATH_VIEWABLE, true);
        }

        String importTypeString = param.getImportType();
        if (StringUtils.isEmpty(importTypeString)) {
            throw new ActionServiceException(INVALID_IMPORT_BLACKLIST_TYPE, true);
        }

        String blProjectId = param.getBlProjectId();
        if (!param.isImportToNewBlacklist() && !Locale.checkLocale(blProjectId)) {
            throw new ActionServiceException(String.format(INVALID_BL_PROJECT_ID, blProjectId));
        }

        BlacklistImportType importType = BlacklistImportType.getType(importTypeString);

        if (importType == null) {
            throw new ActionServiceException(INVALID_IMPORT_TYPE);
        }

        // Only the first supported extension of the import type is accepted, compared
        // case-insensitively.
        if (!FileUtils.isMatchingExtensionIgnoreCase(importPath, importType.getSupportedExtensions()[0])) {
            throw new ActionServiceException(String.format(UNSUPPORTED_BLACKLIST_FILE_VIEWABLE, importPath), true);
        }

        if (!param.isImportToNewBlacklist() && StringUtils.isEmpty(param.getImportPolicy())) {
            throw new ActionServiceException(INVALID_TU_OPTION_VIEWABLE, true);
        }

        // The file must exist and have an existing parent directory. A bare relative name such as
        // "terms.csv" has a null parent and is rejected even if the file exists.
        File fileForImport = new File(importPath);
        if (!fileForImport.exists()) {
            throw new ActionServiceException(INVALID_IMPORT_PATH_VIEWABLE, true);
        }

        File parentFile = fileForImport.getParentFile();
        if ((parentFile == null) || !parentFile.exists()) {
            throw new ActionServiceException(INVALID_IMPORT_PATH_VIEWABLE, true);
        }
    }

    /**
     * For PROJECT ancestors, the multilingual project is checked before either branch runs. A
     * new-blacklist import is delegated to a sequencer. An existing blacklist is imported
     * synchronously, and if neither branch applies nothing happens.
     */
    @Override
    protected void longProcess(ProgressActionData data) throws ActionServiceException {

        ImportBlacklistActionParameter param = (ImportBlacklistActionParameter) data.getActionParam();
        ResourceAncestorsEnum blacklistAncestor = ResourceAncestorsEnum.parse(param.getBlacklistAncestorType());

        if (blacklistAncestor == ResourceAncestorsEnum.PROJECT) {
            ProjectManagerService projectManagerService = getProjectManagerService();

            checkMlProject(param, projectManagerService);
        }

        if (param.isImportToNewBlacklist()) {
            prepareSequence(data, new ImportIntoNewBlacklistSequencer(getCommandId(), param));
        } else if (StringUtils.isNotEmpty(param.getBlacklistId())) {
            ProcessMonitor monitor = createDefaultProcessMonitor(data);

            notifyStart(data);

            int importedBlacklistTermsCount = importIntoBlacklist(param, blacklistAncestor, monitor);

            // The monitor is finished before any UI changes, so the dialog close, report and
            // refresh happen only after an import that was neither aborted nor failed.
            monitor.finished();

            closeImportDialog(param);

            openReportDialog(data, importedBlacklistTermsCount);

            refreshPerspectives();
        }
    }

    /**
     * Clears the field only if the removed instance is the one currently held, so removing some
     * other service does not drop the active one.
     */
    protected void removeBlacklistConnectorRegistryService(BlacklistConnectorRegistryService service) {
        if (service.equals(getBlacklistConnectorRegistryService())) {
            setBlacklistConnectorRegistryService(null);
        }
    }
}
