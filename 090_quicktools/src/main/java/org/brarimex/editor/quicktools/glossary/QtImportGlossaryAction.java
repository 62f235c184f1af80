/*
 * Imports glossary terms from a file, as a long-running WUI action. The framework calls
 * checkParameter first to validate the request. longProcess then takes one of two paths. A request
 * for a new glossary goes to QtImportIntoNewGlossarySequencer, which later sends the same
 * parameter back aimed at the created glossary. Otherwise the terms go straight into an existing
 * glossary, which is briefly made writable if the caller allows it. The import dialog is then
 * closed and the imported count is reported. The GlossaryService is injected through
 * addGlossaryService and removeGlossaryService, and synchronized accessors guard it.
 */
package org.brarimex.editor.quicktools.glossary;

import java.io.File;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryConnector;
import org.brarimex.editor.glossary.services.GlossaryImportType;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.glossary.services.TermImportPolicy;
import org.brarimex.editor.glossary.services.importexport.GlossaryExportImportProcessResult;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.quicktools.services.items.QtGlossaryConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtImportGlossaryAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(QtImportGlossaryAction.class);

    /**
     * The strings read from Messages with a number key are localized. Several are format templates
     * that are filled in later: a file name, the import path, the parse error text, the term
     * count, or a file name plus the type description.
     */
    protected static final String ERROR_IMPORTING_TERMS_VIEWABLE = Messages.getString("QtImportGlossaryAction.0");

    protected static final String IMPORT_GLOSSARY_REPORT_VIEWABLE = Messages.getString("QtImportGlossaryAction.1");

    protected static final String INVALID_IMPORT_PATH_FILE_S_DOESN_T_EXIST_VIEWABLE = Messages
            .getString("QtImportGlossaryAction.2");

    protected static final String INVALID_IMPORT_PATH_VIEWABLE = Messages.getString("QtImportGlossaryAction.3");

    /**
     * Unlike most of the other messages, this text and NULL_GLOSSARY_DESCRIPTOR_FOR_ID are
     * literals that are not localized.
     */
    protected static final String INVALID_IMPORT_TYPE = "Invalid import type";

    protected static final String INVALID_GLOSSARY_ID_VALUE_VIEWABLE = Messages.getString("QtImportGlossaryAction.5");

    protected static final String INVALID_TERM_IMPORT_OPTION_VIEWABLE = Messages.getString("QtImportGlossaryAction.6");

    protected static final String NULL_GLOSSARY_DESCRIPTOR_FOR_ID = "Null glossaryConnectionDescriptor for id: ";

    protected static final String PARSE_ERROR_OCCURED_VIEWABLE = Messages.getString("QtImportGlossaryAction.8");

    protected static final String TERMS_HAVE_BEEN_IMPORTED_VIEWABLE = Messages.getString("QtImportGlossaryAction.9");

    protected static final String UNSUPPORTED_FILE_VIEWABLE = Messages.getString("QtImportGlossaryAction.10");

    /**
     * Null until addGlossaryService runs, and null again after the same service is removed. Read
     * and write it only through the synchronized accessors.
     */
    private GlossaryService _glossaryService;

    /**
     * Returns true only when this call really switched the descriptor from read-only to writable,
     * so that the caller knows it must restore the flag. If the parameter does not allow the
     * import, or the glossary is already writable, the descriptor is left alone and false is
     * returned.
     */
    private boolean allowImportTerms(final QtImportGlossaryParameter param,
            GlossaryConnectionDescriptor connectionDescriptor) {
        boolean descriptorChanged = false;
        if (param.isAllowImportToReadonlyGlossary()) {
            if (connectionDescriptor.isReadOnly()) {
                connectionDescriptor.setReadOnly(false);
                descriptorChanged = true;
            }
        }
        return descriptorChanged;
    }

    /**
     * Does nothing when the dialog is already closed. After closing, createState records the
     * changed dialog element.
     */
    private void closeImportDialog(final QtImportGlossaryParameter param) {
        final String dialogId = param.getDialogId();
        final WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        if (dialog.isDialogOpened(dialogId)) {
            dialog.closeDialog(dialogId);
            createState(dialog);
        }
    }

    @Override
    public Class<?> getParameterClass() {
        return QtImportGlossaryParameter.class;
    }

    /**
     * Looks up the connection descriptor in the current project's glossary configuration. It may
     * lift the read-only flag, runs the import with the type and policy converted from their
     * strings, and returns the number of committed terms.
     */
    private int importIntoGlossary(final QtImportGlossaryParameter param, final ProcessMonitor monitor) {
        final String glossaryId = param.getGlossaryId();
        final QtGlossaryConfigurationItem item = getProjectManagerService()
                                                                            .getCurrentApplicationConfigurationItemHolder()
                                                                            .getProjectConfigurationItem(QtGlossaryConfigurationItem.class);
        final GlossaryConnectionDescriptor connectionDescriptor = item.getGlossaryConnectionDescriptorById(
                glossaryId);
        // The glossary id comes from the client, so a stale or unknown id ends the import here,
        // before any descriptor is changed.
        if (connectionDescriptor == null)
            throw new ActionServiceException(NULL_GLOSSARY_DESCRIPTOR_FOR_ID + glossaryId);
        final boolean descriptorChanged = allowImportTerms(param, connectionDescriptor);

        // The connector is created after the read-only flag may have been cleared on the
        // descriptor.
        final GlossaryConnector connector = getGlossaryService().createConnector(connectionDescriptor);
        final String importPath = param.getImportPath();
        GlossaryExportImportProcessResult result = null;
        try {
            // The import type was already validated by checkParameter. For imports into a new
            // glossary, the policy string is the one the sequencer set, APPEND.
            result = getGlossaryService().importGlossary(connector, importPath,
                    GlossaryImportType.getType(param.getImportType()), TermImportPolicy.getType(param
                                                                                                     .getImportPolicy()),
                    param.isClearBeforeImport(), monitor);
        } catch (final GlossaryServiceException e) {
            LOG.error(e.getMessage(), e);
            throw new ActionServiceException(e.getMessage(), true);
        } finally {
            if (descriptorChanged)
                revertDescriptorChanges(connectionDescriptor);
        }

        // A null result counts as zero imported terms and skips the error check.
        int importedTermsCount = 0;
        if (result != null) {
            // Errors recorded in the result are thrown before the count is read, so a partial
            // import reports an error, not a number.
            processResultErrors(importPath, result);
            importedTermsCount = result.getCommittedItems();
        }

        return importedTermsCount;
    }

    /**
     * For example, a count of 42 is formatted into the report template and shown in an INFO
     * message dialog.
     */
    private void openReportDialog(final ProgressActionData data, final int importedTermsCount) {
        displaySimpleMessage(data, WuiMessageDialogParam.DialogType.INFO, IMPORT_GLOSSARY_REPORT_VIEWABLE, String
                .format(TERMS_HAVE_BEEN_IMPORTED_VIEWABLE, importedTermsCount));
    }

    /**
     * An exception in the result takes precedence over a parse error. A null or empty parse error
     * is ignored. Only the file name goes into the message, so "/data/terms.tbx" is shown as
     * "terms.tbx".
     */
    private void processResultErrors(final String importPath, final GlossaryExportImportProcessResult result) {
        final Exception importError = result.getException();
        final String parseError = result.getParseError();
        final String name = new File(importPath).getName();
        if (importError != null) {
            throw new ActionServiceException(String.format(ERROR_IMPORTING_TERMS_VIEWABLE, name), importError, true);
        } else if (StringUtils.isNotEmpty(parseError)) {
            throw new ActionServiceException(String.format(PARSE_ERROR_OCCURED_VIEWABLE, parseError), true);
        }

    }

    /**
     * Always sets the flag to true. It is called only when allowImportTerms reported that it had
     * changed the flag from true, so the original value is restored.
     */
    private void revertDescriptorChanges(final GlossaryConnectionDescriptor connectionDescriptor) {
        connectionDescriptor.setReadOnly(true);
    }

    private synchronized void setGlossaryService(final GlossaryService glossaryService) {
        _glossaryService = glossaryService;
    }

    /**
     * The command id "qtImportGlossary" is also one of the caller ids that
     * QtImportIntoNewGlossarySequencer.event accepts.
     */
    protected void activate(final Map<String, Object> map) {
        validateCommandId("qtImportGlossary", map);
        saveCommandId(map);
    }

    protected void addGlossaryService(final GlossaryService service) {
        setGlossaryService(service);
    }

    @Override
    protected void checkParameter(final Object parameter) throws ActionServiceException {
        final QtImportGlossaryParameter param = (QtImportGlossaryParameter) parameter;
        if (!param.isImportIntoNewGlossary() && StringUtils.isEmpty(param.getGlossaryId()))
            throw new ActionServiceException(INVALID_GLOSSARY_ID_VALUE_VIEWABLE, true);

        final String importPath = param.getImportPath();
        if (StringUtils.isEmpty(importPath))
            throw new ActionServiceException(INVALID_IMPORT_PATH_VIEWABLE, true);

        final String importTypeString = param.getImportType();
        if (StringUtils.isEmpty(importTypeString)) {
            throw new ActionServiceException(INVALID_IMPORT_TYPE);
        }

        GlossaryImportType importType;
        try {
            // getType throws IllegalArgumentException for an unknown type string, and that is
            // turned into the same invalid-type error.
            importType = GlossaryImportType.getType(importTypeString);
        } catch (final IllegalArgumentException e) {
            LOG.error(e.getMessage(), e);
            throw new ActionServiceException(INVALID_IMPORT_TYPE);
        }

        // Existence is checked before the extension, so a missing file is reported as a bad path,
        // not as an unsupported type.
        final File fileForImport = new File(importPath);
        if (!fileForImport.exists()) {
            throw new ActionServiceException(String.format(INVALID_IMPORT_PATH_FILE_S_DOESN_T_EXIST_VIEWABLE,
                    importPath), true);
        }

        final String name = fileForImport.getName();
        // Every supported extension of the type is checked, ignoring case. A file with none of
        // the listed extensions is rejected.
        boolean supported = false;
        for (final String extension : importType.getSupportedExtensions()) {
            if (FileUtils.isMatchingExtensionIgnoreCase(importPath, extension))
                supported = true;
        }
        if (!supported) {
            throw new ActionServiceException(String.format(UNSUPPORTED_FILE_VIEWABLE, name, importType.getDescription()),
                    true);
        }

        if (!param.isImportIntoNewGlossary() && StringUtils.isEmpty(param.getImportPolicy())) {
            throw new ActionServiceException(INVALID_TERM_IMPORT_OPTION_VIEWABLE, true);
        }
    }

    /**
     * Returns null when no user context is bound to the current thread.
     */
    protected synchronized ProjectManagerService getProjectManagerService() {
        final UserContext userContext = ContextHolder.getContext();
        if (userContext == null)
            return null;

        return userContext.getProjectManager();
    }

    protected synchronized GlossaryService getGlossaryService() {
        return _glossaryService;
    }

    /**
     * A request for a new glossary is handed to the sequencer, which later resubmits the same
     * parameter with importIntoNewGlossary set to false and a glossary id, so it takes the second
     * branch. When neither branch applies, nothing happens.
     */
    protected void longProcess(final ProgressActionData data) throws ActionServiceException {
        final QtImportGlossaryParameter param = (QtImportGlossaryParameter) data.getActionParam();
        if (param.isImportIntoNewGlossary()) {
            prepareSequence(data, new QtImportIntoNewGlossarySequencer(getCommandId(), param));
        } else if (StringUtils.isNotEmpty(param.getGlossaryId())) {
            // Each step runs in order. If importIntoGlossary throws, the steps after it are
            // skipped, so the import dialog stays open and no report is shown.
            notifyStart(data);
            final ProcessMonitor monitor = createDefaultProcessMonitor(data);
            final int importedTermsCount = importIntoGlossary(param, monitor);
            monitor.finished();
            closeImportDialog(param);
            openReportDialog(data, importedTermsCount);
        }
    }

    /**
     * The service is cleared only if the one being removed is the current one, so removing an
     * older service keeps a newer one that was already bound.
     */
    protected void removeGlossaryService(final GlossaryService service) {
        if ((getGlossaryService() != null) && getGlossaryService().equals(service)) {
            setGlossaryService(null);
        }
    }
}
