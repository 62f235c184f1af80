/*
 * Opens the original source files behind the XLIFF files of one editor document through the native
 * support service, and reports any failure in a single error dialog. checkParameter rejects an
 * empty doc id. longProcess then looks the document up in the registry and maps each of its xliff
 * ids to an original source path via the project's XLIFF configuration item. It tries to open each
 * path in turn. Empty paths and failed opens are logged and skipped, so the remaining files still
 * open. Both services are injected and cleared through synchronized add and remove methods.
 */
package org.brarimex.editor.xliff.desktop.actions;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.os.services.NativeSupportException;
import org.brarimex.editor.os.services.NativeSupportService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.commons.services.XliffRegistryService;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenSourceFilesFromEditorAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(OpenSourceFilesFromEditorAction.class);

    protected static final String DOC_ID_EMPTY = "DocId parameter not sent";
    /**
     * The localized text shown in the error dialog when one or more files could not be opened.
     */
    protected static final String ERROR_DURING_OPENING_VIEWABLE = Messages.getString(
            "OpenSourceFilesFromEditorAction.1");
    private NativeSupportService _nativeSupportService;

    private XliffRegistryService _xliffRegistry;

    public Class<?> getParameterClass() {
        return OpenSourceFilesFromEditorParameter.class;
    }

    /**
     * Builds one entry per xliff id, in the holder's order, so two ids sharing a source path open
     * it twice. Entries may be empty here, because openSourceFiles handles them.
     */
    private List<String> collectFilesForOpening(String docId) {
        XliffDocumentHolderExtended xliffDocumentHolder = getXliffDocument(docId);

        List<String> xliffIds = xliffDocumentHolder.getXliffIds();

        BlProject blProject = xliffDocumentHolder.getBlProject();
        XliffFilesProjectConfigurationItem configurationItem = blProject
                .getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);

        List<String> sourceFilesForOpening = new ArrayList<>(xliffIds.size());

        for (String xliffId : xliffIds) {
            XliffDocumentDescriptor xliffDescriptor = configurationItem.getXliffDescriptorById(xliffId);

            sourceFilesForOpening.add(xliffDescriptor.getOriginalSourcePath());
        }
        return sourceFilesForOpening;
    }

    /**
     * Access is synchronized so that a service set or cleared by add or remove on another thread
     * is seen by the action thread.
     */
    private synchronized NativeSupportService getNativeSupportService() {
        return _nativeSupportService;
    }

    /**
     * A missing document ends the action with an exception before any file is opened, so no dialog
     * is shown for it.
     */
    private XliffDocumentHolderExtended getXliffDocument(String docId) {
        XliffDocumentHolderExtended doc = getXliffRegistry().getDocument(docId);
        if (doc == null) {
            throw new ActionServiceException(String.format("Xliff document not found for %s docId", docId));
        }

        return doc;
    }

    private synchronized XliffRegistryService getXliffRegistry() {
        return _xliffRegistry;
    }

    // Returns true if at least one file could not be opened
    private boolean openSourceFiles(List<String> sourceFilesForOpening) {
        boolean errorOcurred = false;
        for (String path : sourceFilesForOpening) {

            // An empty path counts as a failure but does not stop the loop. For example, paths
            // ["", "a.docx"] still open a.docx, and the method returns true.
            if (StringUtils.isEmpty(path)) {
                LOG.error("File path is empty");
                errorOcurred = true;
                continue;
            }

            // A failed open is caught per file, so later paths are still tried.
            try {
                getNativeSupportService().openDocument(path);
            } catch (NativeSupportException e) {
                LOG.error(e.getMessage(), e);
                errorOcurred = true;
            }
        }

        return errorOcurred;
    }

    private synchronized void setNativeSupportService(NativeSupportService service) {
        _nativeSupportService = service;
    }

    private synchronized void setXliffRegistry(XliffRegistryService xliffRegistry) {
        _xliffRegistry = xliffRegistry;
    }

    protected void addNativeSupportService(NativeSupportService service) {
        setNativeSupportService(service);
    }

    protected void addXliffRegistryService(XliffRegistryService registry) {
        setXliffRegistry(registry);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        // The cast assumes the framework passes the type declared by getParameterClass.
        OpenSourceFilesFromEditorParameter param = (OpenSourceFilesFromEditorParameter) parameter;

        if (StringUtils.isEmpty(param.getDocId())) {
            throw new ActionServiceException(DOC_ID_EMPTY);
        }

    }

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        OpenSourceFilesFromEditorParameter parameter = (OpenSourceFilesFromEditorParameter) progressActionData
                .getActionParam();

        List<String> sourceFilesForOpening = collectFilesForOpening(parameter.getDocId());

        boolean errorOccured = openSourceFiles(sourceFilesForOpening);

        // A single dialog covers all failures. The individual causes are only in the log.
        if (errorOccured) {
            displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.ERROR,
                    WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, ERROR_DURING_OPENING_VIEWABLE);
        }
    }

    protected void removeNativeSupportService(NativeSupportService service) {
        // The field is cleared only when the removed service is the one currently held. This way,
        // removing an old instance after a replacement keeps the newer one.
        if (service.equals(getNativeSupportService())) {
            setNativeSupportService(null);
        }
    }

    protected void removeXliffRegistryService(XliffRegistryService registry) {
        // Uses the same identity check as removeNativeSupportService, so a stale registry's
        // removal does not null out the active one.
        if (registry.equals(getXliffRegistry())) {
            setXliffRegistry(null);
        }
    }

}
