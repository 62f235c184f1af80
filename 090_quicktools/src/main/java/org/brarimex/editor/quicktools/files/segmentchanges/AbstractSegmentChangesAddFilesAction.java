/*
 * Adds segment-change input files to the quick-tools grid as a long-running action. longProcess
 * takes the parameter's paths through getFilesFromPath. When there are none, it defers to the
 * subclass hook getFilesUsingDialog. Both hooks build leaves with packFileInfo. The resulting
 * QtStructure trees go to the SegmentChangesCard grid. The phases of every file now in that grid
 * are then pushed, together with the newly added files, into the QtSegmentChangesElement. The four
 * services are bound and unbound through the add and remove methods and are read during
 * processing, so they must be set before longProcess runs.
 */
package org.brarimex.editor.quicktools.files.segmentchanges;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.bilingment.model.BilingmentPhase;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.nativedialog.services.NativeFileDialogService;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.cards.SegmentChangesCard;
import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.services.model.FileGridEntry;
import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.QtSegmentChangesElement;
import org.brarimex.editor.xliff.commons.services.XliffRegistryService;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;
import org.brarimex.editor.xliff.services.validation.XliffFileValidationService;
import org.brarimex.editor.xliff.services.validation.XliffValidationError;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractSegmentChangesAddFilesAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractSegmentChangesAddFilesAction.class);

    /**
     * Error text used when the grid accepted none of the files that were found.
     */
    protected static final String NO_FILES_ADDED_VIEWABLE = Messages
            .getString("AbstractSegmentChangesAddFilesAction.1");

    /**
     * Error text used when no supported file was found at all.
     */
    protected static final String NOT_SUPPORTED_VIEWABLE = Messages
            .getString("AbstractSegmentChangesAddFilesAction.0");

    /**
     * Format with one slot for the file name, shown as the monitor's start text for each processed
     * file.
     */
    protected static final String PROCESS_FILE_MONITOR_VIEWABLE = Messages
            .getString("AbstractSegmentChangesAddFilesAction.2");

    /**
     * Message for the ActionServiceException that subclasses throw when the native dialog returns
     * no selection.
     */
    protected static final String USER_CANCELED_ACTION = "User canceled action.";

    private NativeFileDialogService _nativeFileDialogService;

    private XliffFileOpenerService _xliffFileOpenerService;

    private XliffFileValidationService _xliffFileValidationService;

    private XliffRegistryService _xliffRegistryService;

    /**
     * Explicit paths take priority. Each path gets the next linear sub-monitor from mainMonitor,
     * in order, and all trees found under it are appended, so the iterator is sized to exactly
     * filePaths.size(). A null or empty list is handed to the subclass instead. notifyStart is
     * called here only for the explicit branch, because getFilesUsingDialog calls it itself after
     * any dialog closes.
     */
    private List<QtStructure<XmlFileInfo>> getFiles(ProgressActionData progressActionData,
            AbstractSegmentChangesAddFilesParameter parameter, ProcessMonitor mainMonitor) {
        List<String> filePaths = parameter.getFilePaths();
        List<QtStructure<XmlFileInfo>> result;
        if (filePaths != null && !filePaths.isEmpty()) {
            result = new ArrayList<>();
            notifyStart(progressActionData);
            Iterator<ProcessMonitor> monitorPerPathIteartor = mainMonitor
                    .createLinearSubMonitorsIterator(filePaths.size());
            filePaths.forEach(path -> result.addAll(getFilesFromPath(path, monitorPerPathIteartor.next())));
        } else {
            result = getFilesUsingDialog(progressActionData, mainMonitor);
        }
        return result;
    }

    protected ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    // Falls back to the parent directory of the first child that has a path
    private String getRootPathToStore(QtStructure<XmlFileInfo> fileStructure) {
        String pathToStore = fileStructure.getPath();
        // Only direct children are searched, not deeper levels. The result stays null when neither
        // the tree nor any direct child has a path.
        if (pathToStore == null) {
            Optional<QtStructure<XmlFileInfo>> leaf = fileStructure.getChildren().stream()
                    .filter(child -> child.getPath() != null).findFirst();
            if (leaf.isPresent()) {
                pathToStore = FilePathUtils.provideParentDir(leaf.get().getPath());
            }
        }
        return pathToStore;
    }

    private XliffFileOpenerService getXliffFileOpenerService() {
        return _xliffFileOpenerService;
    }

    private synchronized XliffFileValidationService getXliffFileValidationService() {
        return _xliffFileValidationService;
    }

    private XliffRegistryService getXliffRegistryService() {
        return _xliffRegistryService;
    }

    /**
     * A document already registered as open is read from the registry and left open. Any other
     * file is opened uninitialized just to read its phases and is disposed straight after, so open
     * editor documents are not affected. Phases are concatenated in file order without removing
     * repeats.
     */
    private List<BilingmentPhase> provideDocumentsPhases(List<QtStructure<XmlFileInfo>> xliffs) {
        List<BilingmentPhase> documentsPhases = new ArrayList<>();
        for (QtStructure<XmlFileInfo> xliff : xliffs) {
            String absoluteXliffPath = xliff.getPath();
            boolean isDocumentOpened = getXliffRegistryService().isRegistered(absoluteXliffPath);
            if (isDocumentOpened) {
                Bilingment document = getXliffRegistryService().getBilingment(absoluteXliffPath);
                documentsPhases.addAll(document.getPhases(0));
            } else {
                Bilingment document = getXliffFileOpenerService().openUninitializedDocument(absoluteXliffPath);
                documentsPhases.addAll(document.getPhases(0));
                document.dispose(true);
            }
        }
        return documentsPhases;
    }

    /**
     * Only the txlf extension, in any letter case, gets a type label. For example "a.TXLF" gets
     * the label and "a.xlf" gets null, which makes packFileInfo skip the file.
     */
    private String provideTypeDescription(String fileName) {
        return FileUtils.isMatchingExtensionIgnoreCase(fileName, "txlf")
                ? "WF TXLF Document (*.txlf)" : null;
    }

    private synchronized void setNativeFileDialogService(NativeFileDialogService nativeFileDialogService) {
        _nativeFileDialogService = nativeFileDialogService;
    }

    private void setXliffFileOpenerService(XliffFileOpenerService xliffFileOpenerService) {
        _xliffFileOpenerService = xliffFileOpenerService;
    }

    private synchronized void setXliffFileValidationService(XliffFileValidationService xliffFileValidationService) {
        _xliffFileValidationService = xliffFileValidationService;
    }

    private void setXliffRegistryService(XliffRegistryService xliffRegistryService) {
        _xliffRegistryService = xliffRegistryService;
    }

    /**
     * Precondition: trees is non-empty, which longProcess checks before calling. The first tree's
     * path, or its fallback, is saved as the remembered segment-changes folder that both
     * subclasses use as the dialog's initial path. A null result is passed on unchanged.
     */
    private void storeSelectedPath(List<QtStructure<XmlFileInfo>> trees) {
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
                .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
        String pathToStore = getRootPathToStore(trees.get(0));
        projectPathsConfigurationItem.setQtSegmentChangesDirPath(pathToStore);
        currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);
    }

    /**
     * Only the newly added files are set, but the phases cover the whole grid; the element is then
     * handed to createState.
     */
    private void updateSegmentChangesWuiElement(List<QtStructure<XmlFileInfo>> fileStructure,
            List<BilingmentPhase> documentPhases) {
        QtSegmentChangesElement segmentChangesElement = getWuiElementHolder()
                .getElement(QtSegmentChangesElement.class);
        segmentChangesElement.setAddedFiles(fileStructure);
        segmentChangesElement.setPhases(documentPhases);
        createState(segmentChangesElement);
    }

    /**
     * Each add call replaces the currently held reference.
     */
    protected void addNativeFileDialogService(NativeFileDialogService service) {
        setNativeFileDialogService(service);
    }

    protected void addXliffFileOpenerService(XliffFileOpenerService service) {
        setXliffFileOpenerService(service);
    }

    protected void addXliffFileValidationService(XliffFileValidationService service) {
        setXliffFileValidationService(service);
    }

    protected void addXliffRegistryService(XliffRegistryService xliffRegistryService) {
        setXliffRegistryService(xliffRegistryService);
    }

    protected synchronized NativeFileDialogService getNativeFileDialogService() {
        return _nativeFileDialogService;
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        AbstractSegmentChangesAddFilesParameter parameter = (AbstractSegmentChangesAddFilesParameter) progressActionData
                .getActionParam();
        ProcessMonitor mainMonitor = createDefaultProcessMonitor(progressActionData);
        List<QtStructure<XmlFileInfo>> trees = getFiles(progressActionData, parameter, mainMonitor);
        // An empty result means nothing supported was found, and it fails before any configuration
        // or grid change.
        if (CollectionUtils.isEmpty(trees)) {
            throw new ActionServiceException(NOT_SUPPORTED_VIEWABLE, true);
        }
        // trees.get(0) inside storeSelectedPath cannot fail here because of the empty check above.
        if (ContextHolder.getContext().isDesktop()) {
            storeSelectedPath(trees);
        }
        QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();
        FileGridExchanger<XmlFileInfo> xliffGrid = qtCardsHolder.getQtCard(SegmentChangesCard.class).getXliffGrid();
        // addFiles returns the subset it actually added. If it accepted none, the action fails and
        // the element is not updated.
        List<QtStructure<XmlFileInfo>> addedXliffs = xliffGrid.addFiles(trees);
        if (addedXliffs.isEmpty()) {
            throw new ActionServiceException(NO_FILES_ADDED_VIEWABLE, true);
        }
        // Phases come from every file in the grid, including ones added by earlier runs, not just
        // this batch.
        List<BilingmentPhase> documentPhases = provideDocumentsPhases(xliffGrid.getFiles());
        updateSegmentChangesWuiElement(addedXliffs, documentPhases);
        // Reached only on success, since every failure above exits through an exception.
        mainMonitor.finished();
    }

    /**
     * Returns the grid entry for one file, or null. A missing path or a non-txlf file is only
     * logged and yields null. Validation runs before the type check, and its first error aborts
     * the whole action as a viewable ActionServiceException. A txlf file is opened uninitialized
     * only to read its locales and its total segment count, stored as text (120 becomes "120"),
     * and is then disposed.
     */
    protected XmlFileInfo packFileInfo(File file, String rootId, String rootPath, ProcessMonitor monitor) {
        XmlFileInfo fileInfo = null;
        String path = file.getAbsolutePath();
        if (file.exists()) {
            String name = file.getName();
            // The monitor is started only for paths that exist.
            monitor.started(String.format(PROCESS_FILE_MONITOR_VIEWABLE, name));
            List<XliffValidationError> xliffErrors = getXliffFileValidationService()
                    .checkXliffFiles(Arrays.asList(path));
            if (CollectionUtils.isNotEmpty(xliffErrors)) {
                throw new ActionServiceException(xliffErrors.get(0).toString(), true);
            }
            String type = provideTypeDescription(name);
            if (type != null) {
                FileGridEntry fileGridEntry = new FileGridEntry(name, new FileNameString(path), rootId,
                        new FileNameString(rootPath));
                Bilingment document = getXliffFileOpenerService().openUninitializedDocument(path);
                String size = Integer.toString(document.getTotalSegmentCount());
                fileInfo = new XmlFileInfo(fileGridEntry, size, type, document.getSourceLocale(),
                        document.getTargetLocale());
                document.dispose(true);
            } else {
                LOG.error(String.format("\"%s\" can't detect file type.", path));
            }
        } else {
            LOG.error(String.format("%s file doesn't exist or is a directory.", path));
        }
        // Cancellation is checked after this file's work, so the current file is completed first.
        // When aborted, the monitor is never marked finished.
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }
        monitor.finished();
        return fileInfo;
    }

    /**
     * The field is cleared only when the given service equals the one currently held, so removing
     * a stale instance keeps a newer binding.
     */
    protected void removeNativeFileDialogService(NativeFileDialogService service) {
        if (service.equals(getNativeFileDialogService())) {
            setNativeFileDialogService(null);
        }
    }

    protected void removeXliffFileOpenerService(XliffFileOpenerService service) {
        if (service.equals(getXliffFileOpenerService())) {
            setXliffFileOpenerService(null);
        }
    }

    protected void removeXliffFileValidationService(XliffFileValidationService service) {
        if (service.equals(getXliffFileValidationService())) {
            setXliffFileValidationService(null);
        }
    }

    protected void removeXliffRegistryService(XliffRegistryService xliffRegistryService) {
        if (xliffRegistryService.equals(getXliffRegistryService())) {
            setXliffRegistryService(null);
        }
    }

    /**
     * Returns the trees for one explicitly given path, reporting progress on the given
     * sub-monitor.
     */
    abstract List<QtStructure<XmlFileInfo>> getFilesFromPath(String path, ProcessMonitor monitor);

    /**
     * Called when the parameter holds no paths. Both subclasses choose paths here and call
     * notifyStart themselves.
     */
    abstract List<QtStructure<XmlFileInfo>> getFilesUsingDialog(ProgressActionData progressActionData,
            ProcessMonitor mainMonitor);

}
