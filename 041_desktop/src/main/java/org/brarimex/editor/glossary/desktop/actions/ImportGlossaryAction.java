/*
 * Imports a glossary file as an action. checkParameter validates the options in
 * ImportGlossaryActionParameter. longProcess then either hands an import into a new glossary to
 * ImportIntoNewGlossarySequencer or imports into an existing glossary itself. For an existing
 * glossary, importIntoGlossary looks up the connection descriptor in the project or quick-tools
 * configuration and, when allowed, clears its read-only flag for the import, restoring it in a
 * finally block. After a result comes back, the editor and terminology admin table are refreshed;
 * the dialog is closed, the committed term count reported and the active perspective refreshed.
 */
package org.brarimex.editor.glossary.desktop.actions;

import java.io.File;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.enums.ResourceAncestorsEnum;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.glossary.actions.AbstractGlossaryAction;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryConnector;
import org.brarimex.editor.glossary.services.GlossaryImportType;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.glossary.services.TermImportPolicy;
import org.brarimex.editor.glossary.services.importexport.GlossaryExportImportProcessResult;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtGlossaryConfigurationItem;
import org.brarimex.editor.terminologyadmin.services.TerminologyConnectorRegistryService;
import org.brarimex.editor.terminologyadmin.services.TerminologyData;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.TermAdminTable;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.perspective.TermAdminPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspectiveCollector;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.TmException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportGlossaryAction extends AbstractGlossaryAction {

    /**
     * User-facing texts come from the Messages bundle by key; the report message is a format
     * string that receives the committed term count.
     */
    private static final String IMPORT_GLOSSARY_REPORT_MESSAGE_VIEWABLE = Messages.getString("ImportGlossaryAction.8"); //$NON-NLS-1$
    private static final String IMPORT_GLOSSARY_REPORT_TITLE_VIEWABLE = Messages.getString("ImportGlossaryAction.9"); //$NON-NLS-1$
    private static final Logger LOG = LoggerFactory.getLogger(ImportGlossaryAction.class);
    
    protected static final String CONNECTION_UNSUCCESSFULL_VIEWABLE = Messages.getString("ImportGlossaryAction.4"); //$NON-NLS-1$
    protected static final String IMPORT_ERROR_VIEWABLE = Messages.getString("ImportGlossaryAction.5"); //$NON-NLS-1$
    /**
     * Constants without the VIEWABLE suffix are fixed strings and are thrown without the extra
     * true flag that the VIEWABLE ones pass to ActionServiceException.
     */
    protected static final String INVALID_BL_PROJECT_ID = "Invalid blProjectId (%s)."; //$NON-NLS-1$
    protected static final String INVALID_GLOSSARY_ID_VALUE = "Invalid glossaryId value"; //$NON-NLS-1$
    protected static final String INVALID_IMPORT_PATH_VIEWABLE = Messages.getString("ImportGlossaryAction.0"); //$NON-NLS-1$
    protected static final String INVALID_IMPORT_TYPE = "Invalid import type"; //$NON-NLS-1$
    protected static final String INVALID_IMPORT_TYPE_VIEWABLE = Messages.getString("ImportGlossaryAction.1"); //$NON-NLS-1$
    protected static final String INVALID_TU_IMPORT_OPTION_VIEWABLE = Messages.getString("ImportGlossaryAction.3"); //$NON-NLS-1$
    protected static final String NO_TERMS_IMPORTED_VIEWABLE = Messages.getString("ImportGlossaryAction.6"); //$NON-NLS-1$
    protected static final String NULL_GLOSSARY_DESCRIPTOR_FOR_ID = "Null glossaryConnectionDescriptor for id: "; //$NON-NLS-1$
    protected static final String PARSE_ERROR_OCCURED_VIEWABLE = Messages.getString("ImportGlossaryAction.7"); //$NON-NLS-1$
    protected static final String UNSUPPORTED_IMPORT_FILE_VIEWABLE = Messages.getString("ImportGlossaryAction.2"); //$NON-NLS-1$

    /**
     * Read and written only through the synchronized accessors below; null until a registry
     * service is added, and null again after that same service is removed.
     */
    private TerminologyConnectorRegistryService _terminologyConnectorRegistryService;

    /**
     * checkParameter and longProcess cast the incoming parameter to this class, so both rely on
     * the type returned here.
     */
    @Override
    public Class<?> getParameterClass() {
        return ImportGlossaryActionParameter.class;
    }

    /**
     * Returns true only when the caller allowed importing into a read-only glossary and the
     * descriptor really was read-only; in that case the descriptor object is changed in place, and
     * the caller must undo it with revertDescriptorChanges.
     */
    private boolean allowImportTerms(final ImportGlossaryActionParameter param,
            GlossaryConnectionDescriptor connectionDescriptor) {
        boolean descriptorChanged = false;
        if (param.isAllowImportToReadonlyGlossary() && connectionDescriptor.isReadOnly()) {
            connectionDescriptor.setReadOnly(false);

            descriptorChanged = true;
        }

        return descriptorChanged;
    }

    /**
     * Closes the import dialog only if it is still open under the dialog id from the parameter,
     * and then passes the dialog to createState.
     */
    private void closeImportDialog(final ImportGlossaryActionParameter param) {
        String dialogId = param.getDialogId();
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        if (dialog.isDialogOpened(dialogId)) {
            dialog.closeDialog(dialogId);
            createState(dialog);
        }
    }

    /**
     * A TmException is logged with its stack trace and replaced by a viewable connection-failure
     * message, so the calling import or count stops here.
     */
    private void connectToGlossary(GlossaryConnector connector, ProcessMonitor monitor) {
        try {
            getGlossaryService().getGlossaryConnectorProcessor().connect(connector, monitor);
        } catch (TmException e) {
            LOG.error(e.getMessage(), e);

            throw new ActionServiceException(CONNECTION_UNSUCCESSFULL_VIEWABLE, true);
        }
    }

    private void disconnectFromGlossary(GlossaryConnector connector) {
        getGlossaryService().getGlossaryConnectorProcessor().disconnect(connector);
    }

    private synchronized TerminologyConnectorRegistryService getTerminologyConnectorRegistryService() {
        return _terminologyConnectorRegistryService;
    }

    /**
     * Opens its own connection just to count terms, then disconnects. A TmServiceException from
     * counting is logged and yields 0, while a connection failure propagates as
     * ActionServiceException.
     */
    private int getTotalTermsCount(GlossaryConnector connector, ProcessMonitor monitor) {
        connectToGlossary(connector, monitor);
        int termCount = 0;
        try {
            termCount = (int) getGlossaryService().getGlossaryConnectorProcessor().countTerms(connector);
        } catch (TmServiceException e) {
            LOG.error(e.getMessage(), e);
        }

        disconnectFromGlossary(connector);

        return termCount;
    }

    /**
     * Returns the number of committed items, or 0 when the service returns no result; a missing
     * descriptor, a service failure or an error carried in the result ends in
     * ActionServiceException instead.
     */
    private int importIntoGlossary(ImportGlossaryActionParameter param, ResourceAncestorsEnum terminologyAncestor,
            ProcessMonitor monitor) {
        String mlProjectId = param.getMlProjectId();
        // The BL project id is used as the target-language locale that selects the BL project, and
        // so the glossary descriptor, for PROJECT glossaries.
        Locale targetLanguage = Locale.get(param.getBlProjectId());
        String glossaryId = param.getGlossaryId();
        GlossaryConnectionDescriptor connectionDescriptor = provideGlossaryConnectionDescriptor(mlProjectId,
                targetLanguage, glossaryId, terminologyAncestor);
        if (connectionDescriptor == null) {
            throw new ActionServiceException(NULL_GLOSSARY_DESCRIPTOR_FOR_ID + glossaryId);
        }
        
        // Runs before createConnector, so the connector is created from the descriptor with the
        // read-only flag already cleared.
        boolean descriptorChanged = allowImportTerms(param, connectionDescriptor);
        
        GlossaryConnector connector = getGlossaryService().createConnector(connectionDescriptor);

        GlossaryExportImportProcessResult result = null;
        try {
            // The import gets 30 units of the monitor and the revert 10. A
            // GlossaryServiceException is logged and rethrown as a viewable error carrying its
            // message.
            result = getGlossaryService().importGlossary(connector, param.getImportPath(),
                    GlossaryImportType.getType(param.getImportType()), TermImportPolicy.getType(param.getImportPolicy()),
                    param.isClearBeforeImport(), monitor.getSubMonitor(30));

        } catch (GlossaryServiceException e) {
            LOG.error(e.getMessage(), e);
            throw new ActionServiceException(e.getMessage(), true);
        } finally {
            // Because this sits in finally, the read-only flag is restored even when the import
            // throws.
            if (descriptorChanged) {
                revertDescriptorChanges(param, connectionDescriptor, terminologyAncestor, glossaryId,
                        monitor.getSubMonitor(10));
            }
        }

        int importedTermsCount = 0;
        // processResultErrors may throw here, which skips the count and every refresh below.
        if (result != null) {
            processResultErrors(result);

            importedTermsCount = result.getCommittedItems();

            refreshEditor();

            String terminologyConnectorId = connectionDescriptor.getTerminologyConnectorId();
            // The remaining monitor work goes to the term count done while refreshing the
            // terminology admin table.
            refreshTerminologyAdmin(terminologyConnectorId, connector, monitor.getSubMonitor());
        }

        return importedTermsCount;
    }

    /**
     * The count is formatted into the report text; for example, 12 committed terms puts 12 into
     * the message shown in an INFO dialog.
     */
    private void openReportDialog(final ProgressActionData data, int importedTermsCount) {
        displaySimpleMessage(data, WuiMessageDialogParam.DialogType.INFO, IMPORT_GLOSSARY_REPORT_TITLE_VIEWABLE,
                String.format(IMPORT_GLOSSARY_REPORT_MESSAGE_VIEWABLE, importedTermsCount));
    }

    /**
     * The exception is checked first, so when both are set only the import error is reported; a
     * null or empty parse error counts as none.
     */
    private void processResultErrors(GlossaryExportImportProcessResult result) {
        Exception importError = result.getException();
        String parseError = result.getParseError();

        if (importError != null) {
            throw new ActionServiceException(IMPORT_ERROR_VIEWABLE, importError, true);
        }
        if (StringUtils.isNotEmpty(parseError)) {
            throw new ActionServiceException(String.format(PARSE_ERROR_OCCURED_VIEWABLE, parseError), true);
        }
    }

    /**
     * Used by revertDescriptorChanges. checkMlProject runs before the lookup, and checkBlProject
     * validates the BL project found for the locale parsed from blProjectId.
     */
    private BlProject provideBlProject(ImportGlossaryActionParameter param) {
        checkMlProject(param);
        MlProject mlProject = provideProjectManager().getMlProject(param.getMlProjectId());
        Locale blProjectId = Locale.makeLocale(param.getBlProjectId());
        BlProject currentBlProject = mlProject.getBlProject(blProjectId);
        checkBlProject(currentBlProject);

        return currentBlProject;
    }

    /**
     * For PROJECT the result is null when the ML project or the BL project for the target language
     * is missing, which importIntoGlossary turns into an error. QUICKTOOLS reads the current
     * application configuration item, and any other ancestor throws IllegalArgumentException.
     */
    private GlossaryConnectionDescriptor provideGlossaryConnectionDescriptor(String mlProjectId,
            Locale targetLanguage, String glossaryId, ResourceAncestorsEnum terminologyAncestor) {
        GlossaryConnectionDescriptor descriptor = null;
        switch (terminologyAncestor) {
        case PROJECT:
            MlProject mlProject = provideProjectManager().getMlProject(mlProjectId);
            if (mlProject != null) {
                BlProject blProject = mlProject.getBlProject(targetLanguage);
                if (blProject != null) {
                    GlossaryProjectConfigurationItem terminologyItem = blProject
                            .getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
                    descriptor = terminologyItem.getGlossaryConnectionDescriptorById(glossaryId);
                }
            }
            break;
        case QUICKTOOLS:
            UpdatableConfigurationItemHolder currentApplicationItemHolder = provideProjectManager()
                    .getCurrentApplicationConfigurationItemHolder();
            QtGlossaryConfigurationItem qtTerminologyItem = currentApplicationItemHolder
                    .getProjectConfigurationItem(QtGlossaryConfigurationItem.class);
            descriptor = qtTerminologyItem.getGlossaryConnectionDescriptorById(glossaryId);
            break;
        default:
            throw new IllegalArgumentException(
                    String.format("Unsupported ResourceAncestorsEnum type for %s.", terminologyAncestor));
        }
        return descriptor;
    }

    /**
     * When the term admin perspective is active its state is recreated; otherwise the project grid
     * is flagged to refresh its project glossaries and its state is recreated instead.
     */
    private void refreshPerspectives() {
        WuiPerspectiveCollector perspectiveCollector = getWuiElementHolder()
                .getElement(WuiPerspectiveCollector.class);
        WuiPerspective activePerspective = perspectiveCollector.getActivePerspective();
        if (activePerspective instanceof TermAdminPerspective) {
            TermAdminPerspective termAdminPerspective = perspectiveCollector
                    .getPerspective(TermAdminPerspective.class);
            createState(termAdminPerspective);
        } else {
            ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);
            projectGrid.setProjectGlossaryRefreshNeeded(true);

            createState(projectGrid);
        }
    }

    /**
     * Only a connector id known to the registry updates the term admin table; the total shown is a
     * fresh count over the whole glossary, not the number just imported.
     */
    private void refreshTerminologyAdmin(String terminologyConnectorId, GlossaryConnector connector,
            ProcessMonitor monitor) {
        TerminologyData terminologyData = getTerminologyConnectorRegistryService()
                .getTerminologyData(terminologyConnectorId);
        if (terminologyData != null) {
            int totalGlossaryTermsCount = getTotalTermsCount(connector, monitor);
            TermAdminTable termAdminTable = getWuiElementHolder().getElement(TermAdminTable.class);
            termAdminTable.setTotalTerms(totalGlossaryTermsCount);

            termAdminTable.setRefreshNeeded(true);
            createState(termAdminTable);
        }
    }

    /**
     * Sets read-only back on the descriptor object. For PROJECT glossaries it also reopens the
     * descriptor with reconnect enabled, stores the result under glossaryId in the BL project's
     * glossary configuration item and writes that item back to the project. For QUICKTOOLS only
     * the in-memory flag is restored.
     */
    private void revertDescriptorChanges(ImportGlossaryActionParameter param, GlossaryConnectionDescriptor connectionDescriptor,
            ResourceAncestorsEnum terminologyAncestor, String glossaryId, ProcessMonitor monitor) {
        connectionDescriptor.setReadOnly(true);

        if (terminologyAncestor == ResourceAncestorsEnum.PROJECT) {
            BlProject blProject = provideBlProject(param);
            GlossaryProjectConfigurationItem item =
                    blProject.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
            
            boolean reconnect = true;
            GlossaryConnectionDescriptor newDescriptor = getGlossaryService()
                    .openDescriptor(connectionDescriptor, reconnect, monitor);

            getGlossaryService().updateGlossary(item, glossaryId, newDescriptor);
           
            blProject.updateProjectConfigurationItem(item);
        }
    }

    private synchronized void setTerminologyConnectorRegistryService(
            TerminologyConnectorRegistryService service) {
        _terminologyConnectorRegistryService = service;
    }

    /**
     * Validates the command id in the map against importGlossary and then saves it; longProcess
     * passes getCommandId to the new-glossary sequencer.
     */
    protected void activate(Map<String, Object> map) {
        validateCommandId("importGlossary", map); //$NON-NLS-1$

        saveCommandId(map);
    }

    /**
     * Paired with removeTerminologyConnectorRegistryService. Removal clears the field only when
     * the removed service equals the current one, so removing a different instance leaves the
     * current one in place.
     */
    protected void addTerminologyConnectorRegistryService(TerminologyConnectorRegistryService service) {
        setTerminologyConnectorRegistryService(service);
    }

    /**
     * The order of checks decides which message the user sees. When importToNewGlossary is set,
     * the glossary id, BL project id and import policy are not checked, but the path, type,
     * extension and file existence still are.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        ImportGlossaryActionParameter param = (ImportGlossaryActionParameter) parameter;

        if (!param.isImportToNewGlossary() && StringUtils.isEmpty(param.getGlossaryId())) {
            throw new ActionServiceException(INVALID_GLOSSARY_ID_VALUE);
        }
        String importPath = param.getImportPath();
        if (StringUtils.isEmpty(importPath)) {
            throw new ActionServiceException(INVALID_IMPORT_PATH_VIEWABLE, true);
        }
        String importTypeString = param.getImportType();
        if (StringUtils.isEmpty(importTypeString)) {
            throw new ActionServiceException(INVALID_IMPORT_TYPE_VIEWABLE, true);
        }
        String blProjectId = param.getBlProjectId();
        if (!param.isImportToNewGlossary() && !Locale.checkLocale(blProjectId)) {
            throw new ActionServiceException(String.format(INVALID_BL_PROJECT_ID, blProjectId));
        }
        
        // An import type string that is non-empty but unknown to GlossaryImportType is rejected
        // here with the non-viewable message.
        GlossaryImportType importType = GlossaryImportType.getType(importTypeString);
        if (importType == null) {
            throw new ActionServiceException(INVALID_IMPORT_TYPE);
        }

        // Any supported extension of the import type is accepted, compared without regard to case.
        boolean supported = false;
        // The |= operator keeps looping over every extension rather than stopping at the first
        // match; an import type with no extensions rejects every path.
        for (String extension : importType.getSupportedExtensions()) {
            supported |= FileUtils.isMatchingExtensionIgnoreCase(importPath, extension);
        }
        if (!supported) {
            throw new ActionServiceException(String.format(UNSUPPORTED_IMPORT_FILE_VIEWABLE, importPath), true);
        }
        
        if (!param.isImportToNewGlossary() && StringUtils.isEmpty(param.getImportPolicy())) {
            throw new ActionServiceException(INVALID_TU_IMPORT_OPTION_VIEWABLE, true);
        }

        // The file and its parent directory must both exist. A bare file name such as terms.csv
        // has no parent File and is rejected even if it exists in the working directory.
        File fileForImport = new File(importPath);
        if (!fileForImport.exists()) {
            throw new ActionServiceException(INVALID_IMPORT_PATH_VIEWABLE, true);
        } else {
            File parentFile = fileForImport.getParentFile();
            if (parentFile == null || !parentFile.exists()) {
                throw new ActionServiceException(INVALID_IMPORT_PATH_VIEWABLE, true);
            }
        }
    }

    /**
     * Only PROJECT imports check the ML project up front. When importToNewGlossary is false and
     * glossaryId is empty, neither branch runs and nothing is shown.
     */
    @Override
    protected void longProcess(final ProgressActionData data) throws ActionServiceException {
        ImportGlossaryActionParameter param = (ImportGlossaryActionParameter) data.getActionParam();

        ResourceAncestorsEnum terminologyAncestor = ResourceAncestorsEnum.parse(param.getTerminologyAncestorType());
        if (terminologyAncestor == ResourceAncestorsEnum.PROJECT) {
            checkMlProject(param);
        }

        if (param.isImportToNewGlossary()) {
            prepareSequence(data, new ImportIntoNewGlossarySequencer(getCommandId(), param));
        } else if (StringUtils.isNotEmpty(param.getGlossaryId())) {
            ProcessMonitor monitor = createDefaultProcessMonitor(data);
            notifyStart(data);

            int importedTermsCount = importIntoGlossary(param, terminologyAncestor, monitor);

            // The monitor is finished before the dialog is closed and the report shown; an
            // exception from importIntoGlossary skips all of these steps.
            monitor.finished();

            closeImportDialog(param);
            openReportDialog(data, importedTermsCount);
            refreshPerspectives();
        }
    }

    protected void removeTerminologyConnectorRegistryService(TerminologyConnectorRegistryService service) {
        if (getTerminologyConnectorRegistryService().equals(service)) {
            setTerminologyConnectorRegistryService(null);
        }
    }
}
