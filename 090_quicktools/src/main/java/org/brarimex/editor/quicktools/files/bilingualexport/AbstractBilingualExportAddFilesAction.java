/*
 * Base action that adds XLIFF-type files to the bilingual export card. longProcess collects file
 * trees from the given paths, or from a subclass dialog when no paths are given. It stores the
 * chosen directory on desktop, hands the trees to the card's XLIFF grid and pushes only the
 * accepted subset to QtBilingualExportElement. Subclasses build the trees and call packFileInfo
 * for each file. packFileInfo validates the file and reads its segment count and locales from an
 * uninitialized document. The dialog, opener and validation services are plugged in and out
 * through the add/remove methods.
 */
package org.brarimex.editor.quicktools.files.bilingualexport;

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
import org.brarimex.editor.quicktools.cards.BilingualExportCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.services.model.FileGridEntry;
import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.QtBilingualExportElement;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;
import org.brarimex.editor.xliff.services.validation.XliffFileValidationService;
import org.brarimex.editor.xliff.services.validation.XliffValidationError;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractBilingualExportAddFilesAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractBilingualExportAddFilesAction.class);

    protected static final String NO_FILES_ADDED_VIEWABLE = Messages
            .getString("AbstractBilingualExportAddFilesAction.2"); //$NON-NLS-1$

    protected static final String NOT_SUPPORTED_VIEWABLE = Messages.getString("AbstractBilingualExportAddFilesAction.0"); //$NON-NLS-1$

    protected static final String PROCESS_FILE_MONITOR_VIEWABLE = Messages
            .getString("AbstractBilingualExportAddFilesAction.3"); //$NON-NLS-1$

    protected static final String USER_CANCELED_ACTION = "User canceled action."; //$NON-NLS-1$

    private NativeFileDialogService _nativeFileDialogService;

    private XliffFileOpenerService _xliffFileOpenerService;

    private XliffFileValidationService _xliffFileValidationService;

    /**
     * With explicit paths, the start notification is sent here and each path gets its own
     * sub-monitor, in list order. With no paths, the dialog branch takes the whole monitor, and no
     * notifyStart is sent on that branch.
     */
    private List<QtStructure<XmlFileInfo>> getFiles(
            ProgressActionData progressActionData, 
            AbstractBilingualExportAddFilesParameter parameter,
            ProcessMonitor mainMonitor) {
        List<String> filePaths = parameter.getFilePaths();
        List<QtStructure<XmlFileInfo>> result;
        if ((filePaths != null) && !filePaths.isEmpty()) {
            result = new ArrayList<>();
            notifyStart(progressActionData);
            Iterator<ProcessMonitor> monitorPerPathIteartor = mainMonitor
                    .createLinearSubMonitorsIterator(filePaths.size());
            // Results of all paths are merged into one list, so several paths can yield several
            // root trees.
            filePaths.forEach(path -> result.addAll(getFilesFromPath(path, monitorPerPathIteartor.next())));
        } else {
            result = getFilesUsingDialog(progressActionData, mainMonitor);
        }
        return result;
    }

    abstract List<QtStructure<XmlFileInfo>> getFilesFromPath(String path, ProcessMonitor mainMonitor);
    
    abstract List<QtStructure<XmlFileInfo>> getFilesUsingDialog(ProgressActionData progressActionData,
            ProcessMonitor mainMonitor);

    protected ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * A root with a path stores that path. A root without a path, such as a group of loose files,
     * falls back to the first child that has a path and stores the directory that
     * FilePathUtils.provideParentDir derives from it. If no child has a path, null is what gets
     * stored.
     */
    private String getRootPathToStore(QtStructure<XmlFileInfo> fileStructure) {
        String pathToStore = fileStructure.getPath();
        if (pathToStore == null) {
            Optional<QtStructure<XmlFileInfo>> leaf = fileStructure.getChildren().stream()
                    .filter(child -> null != child.getPath())
                    .findFirst();
            if (leaf.isPresent()) {
                pathToStore = FilePathUtils.provideParentDir(leaf.get().getPath());
            }
        }
        return pathToStore;
    }

    private XliffFileOpenerService getXliffFileOpenerService() {
        return _xliffFileOpenerService;
    }

    /**
     * The validation and dialog service fields are read and written under the instance lock, so a
     * running process sees a service that was swapped by the add/remove methods.
     */
    private synchronized XliffFileValidationService getXliffFileValidationService() {
        return _xliffFileValidationService;
    }

    /**
     * Only names ending in txlf, in any letter case, get a type description; packFileInfo treats
     * null as an unsupported file.
     */
    private String provideTypeDescription(String fileName) {
        return FileUtils.isMatchingExtensionIgnoreCase(fileName, "txlf") //$NON-NLS-1$
                ? "WF TXLF Document (*.txlf)" //$NON-NLS-1$
                : null;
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

    /**
     * Only the first tree is used to decide the remembered directory.
     * updateProjectConfigurationItem must follow the setter, otherwise the new path stays in the
     * local item only.
     */
    private void storeSelectedPath(List<QtStructure<XmlFileInfo>> trees) {
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();

        ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
                .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
        String pathToStore = getRootPathToStore(trees.get(0));
        projectPathsConfigurationItem.setQtBilingualExportDirPath(pathToStore);
        currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);
    }

    private void updateBilingualExportWuiElement(List<QtStructure<XmlFileInfo>> addedXliffFiles) {
        QtBilingualExportElement bilingualExportElement = getWuiElementHolder()
                .getElement(QtBilingualExportElement.class);

        bilingualExportElement.setAddedFiles(addedXliffFiles);
        createState(bilingualExportElement);
    }

    protected void addNativeFileDialogService(NativeFileDialogService service) {
        setNativeFileDialogService(service);
    }

    protected void addXliffFileOpenerService(XliffFileOpenerService service) {
        setXliffFileOpenerService(service);
    }

    protected void addXliffFileValidationService(XliffFileValidationService service) {
        setXliffFileValidationService(service);
    }

    protected synchronized NativeFileDialogService getNativeFileDialogService() {
        return _nativeFileDialogService;
    }

    /**
     * Order matters: trees are collected, stored on desktop and added to the grid. Only a
     * non-empty accepted subset reaches the UI. mainMonitor.finished runs last, so progress
     * completes only after every step has succeeded.
     */
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        AbstractBilingualExportAddFilesParameter parameter = (AbstractBilingualExportAddFilesParameter) progressActionData
                .getActionParam();
        ProcessMonitor mainMonitor = createDefaultProcessMonitor(progressActionData);
        List<QtStructure<XmlFileInfo>> trees = getFiles(progressActionData, parameter, mainMonitor);
        // No trees at all means no supported file was found, which is reported to the user as not
        // supported.
        if (CollectionUtils.isEmpty(trees)) {
            throw new ActionServiceException(NOT_SUPPORTED_VIEWABLE, true);
        }
        // Remembering the directory applies only to desktop, where a native dialog can reuse it
        // next time.
        if (ContextHolder.getContext().isDesktop()) {
            storeSelectedPath(trees);
        }
        QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();
        FileGridExchanger<XmlFileInfo> xliffGrid = qtCardsHolder.getQtCard(BilingualExportCard.class).getXliffGrid();

        // The grid may reject entries, for example ones already present; only what it returns
        // counts as added.
        List<QtStructure<XmlFileInfo>> addedXliffs = xliffGrid.addFiles(trees);

        if (addedXliffs.isEmpty()) {
            throw new ActionServiceException(NO_FILES_ADDED_VIEWABLE, true);
        }
        // The UI receives only the subset the grid accepted.
        updateBilingualExportWuiElement(addedXliffs);
        mainMonitor.finished();
    }

    /**
     * Returns null for a null, missing or non-TXLF file, and logs an error. For a file that fails
     * XLIFF validation, the first validation error is thrown as a viewable exception, which aborts
     * the whole add rather than skipping the file.
     */
    protected XmlFileInfo packFileInfo(File file, String rootId, ProcessMonitor monitor) {
        XmlFileInfo fileInfo = null;
        if (file != null) {
            String path = file.getAbsolutePath();
            if (file.exists()) {
                String name = file.getName();
                // The monitor is started only for existing files, but the abort check below runs
                // for every call.
                monitor.started(String.format(PROCESS_FILE_MONITOR_VIEWABLE, name));
                List<XliffValidationError> xliffErrors = getXliffFileValidationService()
                        .checkXliffFiles(Arrays.asList(path));
                if (CollectionUtils.isNotEmpty(xliffErrors)) {
                    throw new ActionServiceException(xliffErrors.get(0).toString(), true);
                }
                String type = provideTypeDescription(name);
                if (type != null) {
                    FileGridEntry fileGridEntry = new FileGridEntry(name, new FileNameString(path), rootId, null);
                    // The document is opened uninitialized just to read the segment count and the
                    // source and target locales, then disposed right after.
                    Bilingment document = getXliffFileOpenerService().openUninitializedDocument(path);
                    String size = Integer.toString(document.getTotalSegmentCount());
                    fileInfo = new XmlFileInfo(fileGridEntry, size, type, document.getSourceLocale(),
                            document.getTargetLocale());
                    document.dispose(true);
                } else {
                    LOG.error("File \"{}\" can't detect [TXLF] file type.", path); //$NON-NLS-1$
                }
            } else {
                LOG.error("{} file doesn't exist or is a directory.", path); //$NON-NLS-1$
            }
        } else {
            LOG.error("file cannot be null"); //$NON-NLS-1$
        }
        // Cancellation is checked after the file is processed, so an abort is noticed between
        // files. finished is then skipped, because ProcessCancelledException is thrown first.
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }
        monitor.finished();
        return fileInfo;
    }

    /**
     * The service is cleared only when it equals the one currently held, so unbinding an older
     * service after a newer one was bound keeps the newer one.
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
}
