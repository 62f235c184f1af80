/*
 * Adds files to the file grid of the pseudotranslate card as a long-running, monitored action.
 * longProcess builds file trees either from the given paths or from a dialog supplied by a
 * subclass. On desktop it records a root directory in the project path settings, then adds the
 * trees to the grid and publishes the accepted trees on QtPseudotranslateElement. Subclasses call
 * packFileInfo for each file: it validates the file as XLIFF, detects its type through the filter
 * manager and builds an XmlFileInfo or SourceFileInfo. Four services are bound through add/remove
 * pairs that share their fields with every method here.
 */
package org.brarimex.editor.quicktools.files.pseudotranslate;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
import org.brarimex.editor.quicktools.cards.PseudotranslateCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.services.model.FileGridEntry;
import org.brarimex.editor.quicktools.services.model.FileInfo;
import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.quicktools.services.model.SourceFileInfo;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.QtPseudotranslateElement;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;
import org.brarimex.editor.xliff.services.validation.XliffFileValidationService;
import org.brarimex.editor.xliff.services.validation.XliffValidationError;
import org.brarimex.filters3.filtermanager.FilterManagerServiceOSGi;
import org.brarimex.filters3.filterservice.ContentDetectorInfo;
import org.brarimex.filters3.filterservice.FilterService;
import org.brarimex.filters3.filterservice.FilterServiceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractPseudotranslateAddFilesAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractPseudotranslateAddFilesAction.class);

    private static final String PROCESS_FILE_MONITOR_VIEWABLE = Messages
            .getString("AbstractPseudotranslateAddFilesAction.3");

    protected static final String FILE_CONTENT_ERROR_VIEWABLE = Messages
            .getString("AbstractPseudotranslateAddFilesAction.2");

    protected static final String NO_FILES_ADDED_VIEWABLE = Messages
            .getString("AbstractPseudotranslateAddFilesAction.1");

    protected static final String NOT_SUPPORTED_VIEWABLE = Messages.getString("AbstractPseudotranslateAddFilesAction.0");

    protected static final String USER_CANCELED_ACTION = "User canceled action.";

    private FilterManagerServiceOSGi<FilterService> _filterManagerServiceOSGi;

    private NativeFileDialogService _nativeFileDialogService;

    private XliffFileOpenerService _xliffFileOpenerService;

    private XliffFileValidationService _xliffFileValidationService;

    /**
     * method throws ActionServiceException if content of xliff file wasn't
     * parsed
     */
    private Bilingment getBilingment(String path) {
        try {
            return getXliffFileOpenerService().openUninitializedDocument(path);
        } catch (RuntimeException e) {
            // Any runtime failure while opening becomes a user-facing ActionServiceException that
            // keeps the cause, so a malformed TXLF stops the whole add.
            throw new ActionServiceException(FILE_CONTENT_ERROR_VIEWABLE, e, true);
        }
    }

    /**
     * A non-empty path list always wins over the dialog, and notifyStart is called only on that
     * branch. Each path gets one linear sub-monitor: with three paths, three sub-monitors are
     * created, and the forEach consumes exactly one per path in order.
     */
    private List<QtStructure<FileInfo>> getFiles(ProgressActionData progressActionData,
            AbstractPseudotranslateAddFilesParameter parameter, ProcessMonitor mainMonitor) {
        List<QtStructure<FileInfo>> result;
        List<String> filePaths = parameter.getFilePaths();

        if ((filePaths != null) && !filePaths.isEmpty()) {
            result = new ArrayList<QtStructure<FileInfo>>();

            notifyStart(progressActionData);

            Iterator<ProcessMonitor> monitorPerPathIteartor = mainMonitor.createLinearSubMonitorsIterator(
                    filePaths.size());
            filePaths.forEach(path -> result.addAll(getFilesFromPath(path, monitorPerPathIteartor.next())));
        } else {
            result = getFilesUsingDialog(progressActionData, mainMonitor);
        }
        return result;
    }

    protected ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    private String getRootPathToStore(QtStructure<FileInfo> fileStructure) {
        // The root's own path is used when set. Otherwise the parent directory of the first child
        // that has a path is used, and if no child has a path the result stays null.
        String pathToStore = fileStructure.getPath();

        if (pathToStore == null) {
            Optional<QtStructure<FileInfo>> leaf = fileStructure.getChildren().stream()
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

    /**
     * Returns null when the detector has no FilterService or when getFileInfo throws. The failure
     * is logged as a warning and not rethrown, so the file is then treated as a plain source file.
     */
    private org.brarimex.filters3.filterservice.FileInfo provideFileInfo(File file,
            ContentDetectorInfo<FilterService> contentDetectorInfo) {
        org.brarimex.filters3.filterservice.FileInfo fileInfo = null;
        FilterService filterService = contentDetectorInfo.getContentDetector();

        if (filterService != null) {
            try {
                fileInfo = filterService.getFileInfo(file);
            } catch (FilterServiceException e) {
                LOG.warn(String.format("Not being able to retrieve File Info for '%s' using %s",
                        file.getAbsoluteFile(), FilterService.class.getSimpleName()));
            }
        }

        return fileInfo;
    }

    private String provideTypeDescription(ContentDetectorInfo<FilterService> contentDetectorInfo) {
        // A null detector gives a null type, which packFileInfo reads as an unknown file type.
        return contentDetectorInfo == null ? null : contentDetectorInfo.getPrettyName();
    }

    private synchronized void setFilterManagerServiceOSGi(
            FilterManagerServiceOSGi<FilterService> filterManagerServiceOSGi) {
        _filterManagerServiceOSGi = filterManagerServiceOSGi;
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
     * Only the first tree decides the stored directory. longProcess calls this only after checking
     * that the list is non-empty, and a null path is still written.
     */
    private void storeSelectedPath(List<QtStructure<FileInfo>> fileStructure) {
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
                .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);

        String pathToStore = getRootPathToStore(fileStructure.get(0));

        projectPathsConfigurationItem.setQtPseudotranslateFileDirPath(pathToStore);
        currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);
    }

    private void updatePseudotranslateWuiElement(List<QtStructure<FileInfo>> addedFiles) {
        QtPseudotranslateElement analyzeElement = getWuiElementHolder()
                .getElement(QtPseudotranslateElement.class);
        analyzeElement.setAddedFiles(addedFiles);

        createState(analyzeElement);
    }

    /**
     * Each add/remove pair sets or clears one service field that the rest of the class reads
     * through its getter.
     */
    protected void addFilterManagerServiceOSGi(FilterManagerServiceOSGi<FilterService> service) {
        setFilterManagerServiceOSGi(service);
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

    /**
     * These are package-private abstract methods, so concrete subclasses must live in this
     * package. The path variant must report progress on the sub-monitor it is given.
     */
    abstract List<QtStructure<FileInfo>> getFilesFromPath(String path, ProcessMonitor pathProcessMonitor);

    abstract List<QtStructure<FileInfo>> getFilesUsingDialog(ProgressActionData progressActionData,
            ProcessMonitor mainMonitor);

    protected synchronized FilterManagerServiceOSGi<FilterService> getFilterManagerServiceOSGi() {
        return _filterManagerServiceOSGi;
    }

    protected synchronized NativeFileDialogService getNativeFileDialogService() {
        return _nativeFileDialogService;
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        // Steps: gather trees, reject an empty set, remember the directory on desktop, add the
        // trees to the grid, then update the element. Any exception skips mainMonitor.finished.
        AbstractPseudotranslateAddFilesParameter parameter = (AbstractPseudotranslateAddFilesParameter) progressActionData
                .getActionParam();
        ProcessMonitor mainMonitor = createDefaultProcessMonitor(progressActionData);
        List<QtStructure<FileInfo>> trees = getFiles(progressActionData, parameter, mainMonitor);

        // Null or empty trees mean nothing usable was found, which is reported with
        // NOT_SUPPORTED_VIEWABLE.
        if (CollectionUtils.isEmpty(trees)) {
            throw new ActionServiceException(NOT_SUPPORTED_VIEWABLE, true);
        }

        // The chosen directory is saved to the project path settings only when the context is
        // desktop.
        if (ContextHolder.getContext().isDesktop()) {
            storeSelectedPath(trees);
        }

        QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();
        FileGridExchanger<FileInfo> fileGrid = qtCardsHolder.getQtCard(PseudotranslateCard.class)
                .getFileGrid();

        // The grid may accept only some of the trees; if it accepts none, the user sees
        // NO_FILES_ADDED_VIEWABLE.
        List<QtStructure<FileInfo>> addedFiles = fileGrid.addFiles(trees);

        if (addedFiles.isEmpty()) {
            throw new ActionServiceException(NO_FILES_ADDED_VIEWABLE, true);
        }

        // The element receives only the trees the grid accepted.
        updatePseudotranslateWuiElement(addedFiles);
        mainMonitor.finished();
    }

    /**
     * Returns model object filled with data from file
     */
    protected FileInfo packFileInfo(File file, String rootId, String rootPath, ProcessMonitor monitor) {
        // Returns null for a null file, a file that does not exist, or a file whose type is not
        // detected, each case logged as an error. A validation error or a failed TXLF open throws
        // instead.
        FileInfo fileInfo = null;

        if (file != null) {
            String path = file.getAbsolutePath();
            if (file.exists()) {
                String name = file.getName();
                monitor.started(String.format(PROCESS_FILE_MONITOR_VIEWABLE, name));

                // XLIFF validation runs on every existing file before type detection, and the text
                // of the first error becomes the user message.
                List<XliffValidationError> xliffErrors = getXliffFileValidationService()
                        .checkXliffFiles(Arrays.asList(path));

                if (CollectionUtils.isNotEmpty(xliffErrors)) {
                    throw new ActionServiceException(xliffErrors.get(0).toString(), true);
                }

                ContentDetectorInfo<FilterService> contentDetectorInfo = getFilterManagerServiceOSGi()
                        .getContentDetector(file, Collections.emptyList());

                // If contentDetectorInfo is null, it means that the type is unknown.
                String type = provideTypeDescription(contentDetectorInfo);
                if (type != null) {

                    org.brarimex.filters3.filterservice.FileInfo xmlInfo = provideFileInfo(file, contentDetectorInfo);

                    FileGridEntry fileGridEntry = new FileGridEntry(name, new FileNameString(path), rootId,
                            new FileNameString(rootPath));

                    String size;
                    // TXLF documents report their segment count instead of the file size.
                    if (xmlInfo == null || !"WF TXLF Document (*.txlf)".equals(type)) {
                        size = FileUtils.getFileSize(file);
                    } else {
                        Bilingment bilingment = getBilingment(path);
                        size = Integer.toString(bilingment.getTotalSegmentCount());
                    }

                    // Having filter file info is what selects XmlFileInfo, with its source and
                    // target locales; without it a SourceFileInfo is built.
                    if (xmlInfo != null) {
                        fileInfo = new XmlFileInfo(fileGridEntry, size, type, xmlInfo.getSourceLocale(),
                                xmlInfo.getTargetLocale());
                    } else {
                        fileInfo = new SourceFileInfo(fileGridEntry, size, type);
                    }
                } else {
                    LOG.error("\"{}\" can't detect file type.", file.getAbsolutePath());
                }
            } else {
                LOG.error("{} file doesn't exist or is a directory.", path);
            }
        } else {
            LOG.error("file cannot be null.");
        }

        // Abort is checked on every path, even when the result is null. A cancel throws
        // ProcessCancelledException before finished, and started was only called for existing
        // files.
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }
        monitor.finished();

        return fileInfo;
    }

    protected void removeFilterManagerServiceOSGi(FilterManagerServiceOSGi<FilterService> service) {
        // A service is cleared only if it equals the one currently held, so unbinding an older
        // instance keeps a newer binding.
        if (service.equals(getFilterManagerServiceOSGi())) {
            setFilterManagerServiceOSGi(null);
        }
    }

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
