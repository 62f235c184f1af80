/*
 * Runs a glossary import as a long-running web UI action. `checkParameter` validates the request
 * first. `longProcess` then either hands off to `PcImportIntoNewGlossarySequencer`, when a new
 * glossary has to be created before importing, or imports directly into the existing glossary
 * named by the parameter. The direct path takes the glossary's connection descriptor from the
 * registry and, if the caller allows it, clears its read-only flag for the duration of the import.
 * It imports with a progress monitor, restores the flag in a `finally` block, and turns
 * cancellation or result errors into exceptions; on success it closes the import dialog and
 * reports the committed term count. The two services are bound through add/remove methods and read
 * through synchronized accessors.
 */
package org.brarimex.editor.project.desktop.creation.glossary.imports;

import java.io.File;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryConnector;
import org.brarimex.editor.glossary.services.GlossaryImportType;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.glossary.services.TermImportPolicy;
import org.brarimex.editor.glossary.services.importexport.GlossaryExportImportProcessResult;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcImportGlossaryAction extends AbstractWuiAction {

    /**
     * The `_VIEWABLE` texts are loaded from the message bundle. The two plain-literal messages
     * below are thrown without the extra `true` argument that every viewable message passes.
     */
    protected static final String IMPORT_ERROR_VIEWABLE = Messages.getString("PcImportGlossaryAction.0"); //$NON-NLS-1$

    protected static final String IMPORT_GLOSSARY_REPORT_VIEWABLE = Messages.getString("PcImportGlossaryAction.1"); //$NON-NLS-1$

    protected static final String INVALID_GLOSSARY_ID_VALUE = "glossaryId is null"; //$NON-NLS-1$

    protected static final String INVALID_IMPORT_PATH_VIEWABLE = Messages.getString("PcImportGlossaryAction.2"); //$NON-NLS-1$

    protected static final String INVALID_IMPORT_TYPE = "importType is null"; //$NON-NLS-1$

    protected static final String INVALID_IMPORT_TYPE_VIEWABLE = Messages.getString("PcImportGlossaryAction.3"); //$NON-NLS-1$

    protected static final String INVALID_TU_IMPORT_OPTION_VIEWABLE = Messages.getString("PcImportGlossaryAction.4");//$NON-NLS-1$

    protected static final String NO_TERMS_IMPORTED_VIEWABLE = Messages.getString("PcImportGlossaryAction.5"); //$NON-NLS-1$

    /**
     * Used as a `String.format` pattern with the parser's error text as its only argument.
     */
    protected static final String PARSE_ERROR_OCCURED_VIEWABLE = Messages.getString("PcImportGlossaryAction.8"); //$NON-NLS-1$

    /**
     * Used as a `String.format` pattern with the number of committed items as its argument.
     */
    protected static final String TERMS_HAVE_BEEN_IMPORTED_VIEWABLE = Messages.getString("PcImportGlossaryAction.6"); //$NON-NLS-1$

    /**
     * Used as a `String.format` pattern with the rejected import path as its argument.
     */
    protected static final String UNSUPPORTED_IMPORT_FILE_VIEWABLE = Messages.getString("PcImportGlossaryAction.7"); //$NON-NLS-1$

    protected static final Logger LOG = LoggerFactory.getLogger(PcImportGlossaryAction.class);

    /**
     * Set by `addGlossaryService` and cleared by `removeGlossaryService`. It is only read through
     * the synchronized getter, so a change made on another thread is visible to the action thread.
     */
    private GlossaryService _glossaryService;

    private PcRegistryService _pcRegistry;

    @Override
    public Class<?> getParameterClass() {
        return PcImportGlossaryParameter.class;
    }

    /**
     * Returns true only when it actually flipped the flag. A read-only glossary with permission
     * granted becomes writable and returns true. An already writable glossary is left alone and
     * returns false, so the later revert does not wrongly mark it read-only.
     */
    private boolean allowImportTerms(PcImportGlossaryParameter param,
            GlossaryConnectionDescriptor connectionDescriptor) {
        boolean descriptorChanged = false;

        if (param.isAllowImportToReadonlyGlossary() && connectionDescriptor.isReadOnly()) {
            connectionDescriptor.setReadOnly(false);
            descriptorChanged = true;
        }

        return descriptorChanged;
    }

    /**
     * The dialog state is only recreated when a dialog with this id was really open and has just
     * been closed.
     */
    private void closeImportDialog(PcImportGlossaryParameter param) {
        String dialogId = param.getDialogId();

        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

        if (dialog.isDialogOpened(dialogId)) {
            dialog.closeDialog(dialogId);
            createState(dialog);
        }
    }

    private synchronized GlossaryService getGlossaryService() {
        return _glossaryService;
    }

    private synchronized PcRegistryService getPcRegistry() {
        return _pcRegistry;
    }

    /**
     * Returns the number of committed items from the import. The `finally` block restores the
     * read-only flag before the abort check and the error checks run, so the descriptor is
     * restored whether the import succeeds, fails, or is cancelled. A `GlossaryServiceException`
     * is logged and rethrown as an `ActionServiceException`.
     */
    private int importIntoGlossary(PcImportGlossaryParameter param, ProcessMonitor monitor) {
        String glossaryId = param.getGlossaryId();
        GlossaryConnectionDescriptor connectionDescriptor = getPcRegistry().getGlossaryDescriptor(glossaryId);
        GlossaryExportImportProcessResult result;
        // The flag is changed before the connector is created, so the connector is built from the
        // writable descriptor.
        boolean descriptorChanged = allowImportTerms(param, connectionDescriptor);

        try {
            GlossaryConnector connector = getGlossaryService().createConnector(connectionDescriptor);

            result = getGlossaryService()
                    .importGlossary(connector, param.getImportPath(),
                                    GlossaryImportType.getType(param.getImportType()),
                                    TermImportPolicy.getType(param.getImportPolicy()),
                                    param.isClearBeforeImport(), monitor);
        } catch (GlossaryServiceException e) {
            LOG.error(e.getMessage(), e);
            throw new ActionServiceException(e.getMessage(), true);
        } finally {
            if (descriptorChanged) {
                revertDescriptorChanges(connectionDescriptor, glossaryId);
            }
        }

        // Cancellation is checked before result errors, so an aborted import raises
        // `ProcessCancelledException` even if the partial result carries an error.
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }

        processResultErrors(result);

        // Reached only when the import was neither aborted nor reported an exception or a parse
        // error.
        return result.getCommittedItems();
    }

    /**
     * For example, 42 committed items are inserted into the report text through
     * `TERMS_HAVE_BEEN_IMPORTED_VIEWABLE`.
     */
    private void openReportDialog(ProgressActionData data, int importedTermsCount) {
        displaySimpleMessage(data, WuiMessageDialogParam.DialogType.INFO, IMPORT_GLOSSARY_REPORT_VIEWABLE,
                String.format(TERMS_HAVE_BEEN_IMPORTED_VIEWABLE, importedTermsCount));
    }

    /**
     * An exception in the result takes precedence over a parse error. A null or empty parse error
     * is ignored, and in that case the method returns normally.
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
     * The registry entry is replaced with the descriptor returned by `openDescriptor` after a
     * reconnect. The registry therefore ends up holding a freshly opened read-only descriptor
     * rather than the object that was mutated during the import.
     */
    private void revertDescriptorChanges(GlossaryConnectionDescriptor connectionDescriptor, String glossaryId) {
        connectionDescriptor.setReadOnly(true);
        final boolean reconnect = true;
        GlossaryConnectionDescriptor newDescriptor = getGlossaryService().openDescriptor(connectionDescriptor,
                reconnect, null);
        getPcRegistry().modifyGlossary(glossaryId, newDescriptor);
    }

    private synchronized void setGlossaryService(GlossaryService service) {
        _glossaryService = service;
    }

    private synchronized void setPcRegistry(PcRegistryService pcRegistry) {
        _pcRegistry = pcRegistry;
    }

    @Override
    protected void activate(Map<String, Object> map) {
        // The same command id is one of those `PcImportIntoNewGlossarySequencer.event` accepts;
        // the saved id is later passed to the sequencer as the original caller.
        validateCommandId("pcImportGlossary", map); //$NON-NLS-1$

        saveCommandId(map);
    }

    protected void addGlossaryService(GlossaryService service) {
        setGlossaryService(service);
    }

    protected void addPcRegistryService(PcRegistryService service) {
        setPcRegistry(service);
    }

    /**
     * Checks run in a fixed order, and the first failure throws. The glossary id and the import
     * policy are required only when importing into an existing glossary. The path must be
     * non-empty, match an extension of a resolvable import type, and point to an existing file
     * whose parent directory exists.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        PcImportGlossaryParameter param = (PcImportGlossaryParameter) parameter;

        if (!param.isImportIntoNewGlossary() && StringUtils.isEmpty(param.getGlossaryId())) {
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

        GlossaryImportType importType = GlossaryImportType.getType(importTypeString);

        if (importType == null) {
            throw new ActionServiceException(INVALID_IMPORT_TYPE);
        }

        // Any supported extension of the type is accepted, ignoring case.
        boolean supported = false;
        for (String extension : importType.getSupportedExtensions()) {
            supported |= FileUtils.isMatchingExtensionIgnoreCase(importPath, extension);
        }
        if (!supported) {
            throw new ActionServiceException(String.format(UNSUPPORTED_IMPORT_FILE_VIEWABLE, importPath), true);
        }

        // For a new glossary the sequencer later sets the policy itself, which is why no policy is
        // required here in that case.
        if (!param.isImportIntoNewGlossary() && StringUtils.isEmpty(param.getImportPolicy())) {
            throw new ActionServiceException(INVALID_TU_IMPORT_OPTION_VIEWABLE, true);
        }

        File fileForImport = new File(importPath);

        if (!fileForImport.exists()) {
            throw new ActionServiceException(INVALID_IMPORT_PATH_VIEWABLE, true);
        }

        // A bare file name such as `terms.csv` has no parent in `java.io.File`, so `getParentFile`
        // returns null and the path is rejected.
        File parentFile = fileForImport.getParentFile();

        if (parentFile == null || !parentFile.exists()) {
            throw new ActionServiceException(INVALID_IMPORT_PATH_VIEWABLE, true);
        }
    }

    @Override
    protected void longProcess(ProgressActionData data) throws ActionServiceException {
        PcImportGlossaryParameter param = (PcImportGlossaryParameter) data.getActionParam();

        if (param.isImportIntoNewGlossary()) {
            prepareSequence(data, new PcImportIntoNewGlossarySequencer(getCommandId(), param));
            return;
        }

        if (StringUtils.isEmpty(param.getGlossaryId())) {
            return;
        }

        notifyStart(data);

        ProcessMonitor monitor = createDefaultProcessMonitor(data);

        int importedTermsCount = importIntoGlossary(param, monitor);

        // Only reached on success; any exception from the import leaves the method before this
        // line.
        monitor.finished();

        closeImportDialog(param);
        openReportDialog(data, importedTermsCount);
    }

    /**
     * The service is cleared only when it equals the one currently held, so unbinding some other
     * instance leaves the current binding in place.
     */
    protected void removeGlossaryService(GlossaryService service) {
        if (service.equals(getGlossaryService())) {
            setGlossaryService(null);
        }
    }

    protected void removePcRegistryService(PcRegistryService service) {
        if (service.equals(getPcRegistry())) {
            setPcRegistry(null);
        }
    }

}
