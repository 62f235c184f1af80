/*
 * Collects files chosen for the Project Analyze card, describes each one, and adds the resulting
 * trees to the card's file grid. longProcess drives the flow: getFiles either walks explicit paths
 * from the parameter or defers to the subclass dialog hook, giving each path its own sub-monitor
 * taken from the main progress monitor. Subclasses turn paths into trees, typically through
 * packFileInfo, which runs the XLIFF validation service, detects the type through the filter
 * manager and builds an XmlFileInfo or SourceFileInfo. Accepted trees are pushed to the
 * QtAnalyzeElement, and on desktop the source folder is remembered in the project path settings.
 */
package org.brarimex.editor.quicktools.files.analyze;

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
import org.brarimex.editor.quicktools.cards.AnalyzeCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.services.model.FileGridEntry;
import org.brarimex.editor.quicktools.services.model.FileInfo;
import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.quicktools.services.model.SourceFileInfo;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.QtAnalyzeElement;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;
import org.brarimex.editor.xliff.services.validation.XliffFileValidationService;
import org.brarimex.editor.xliff.services.validation.XliffValidationError;
import org.brarimex.filters3.filtermanager.FilterManagerServiceOSGi;
import org.brarimex.filters3.filterservice.ContentDetectorInfo;
import org.brarimex.filters3.filterservice.FilterService;
import org.brarimex.filters3.filterservice.FilterServiceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common implementation of adding file(s) action for Project Analyze card using
 * native file explorer.
 */
public abstract class AbstractAnalyzeAddFilesAction extends AbstractWuiAction {

    // Constants
    private static final Logger LOG = LoggerFactory.getLogger(AbstractAnalyzeAddFilesAction.class);

    protected static final String FILE_CONTENT_ERROR_VIEWABLE = Messages.getString("AbstractAnalyzeAddFilesAction.2"); //$NON-NLS-1$

    protected static final String NO_FILES_ADDED_VIEWABLE = Messages.getString("AbstractAnalyzeAddFilesAction.1"); //$NON-NLS-1$

    protected static final String NOT_SUPPORTED_VIEWABLE = Messages.getString("AbstractAnalyzeAddFilesAction.0"); //$NON-NLS-1$

    protected static final String PROCESS_FILE_MONITOR_VIEWABLE = Messages.getString("AbstractAnalyzeAddFilesAction.3"); //$NON-NLS-1$

    protected static final String USER_CANCELED_ACTION = "User canceled action."; //$NON-NLS-1$

    private Bilingment getBilingment(String filePath) {
        try {
            // Any runtime failure while opening is rethrown as a user-facing action error with the
            // content-error message, so one broken file aborts the whole action.
            return getXliffFileOpenerService().openUninitializedDocument(filePath);
        } catch (RuntimeException e) {
            // TODO: Q: Shall we add support for such issue handle. This kind
            // of check belong to action or other project/document loader?
            throw new ActionServiceException(FILE_CONTENT_ERROR_VIEWABLE, e, true);
        }
    }

    private List<QtStructure<FileInfo>> getFiles(ProgressActionData progressActionData,
            AbstractAnalyzeAddFilesParameter parameter, ProcessMonitor mainMonitor) {

        List<QtStructure<FileInfo>> result;

        List<String> filePaths = parameter.getFilePaths();
        // A non-empty parameter list takes priority; a null or empty list falls through to
        // getFilesUsingDialog, which decides where the paths come from.
        if (filePaths != null && !filePaths.isEmpty()) {
            result = new ArrayList<>();
            notifyStart(progressActionData);

            // The main monitor is split into one linear sub-monitor per path, and each path
            // consumes exactly one next(), so the iterator count and the list size must stay in
            // step; three paths give three sub-monitors taken in list order.
            Iterator<ProcessMonitor> monitorPerPathIteartor = mainMonitor
                    .createLinearSubMonitorsIterator(filePaths.size());

            filePaths.forEach(
                    path -> result.addAll(getFilesFromPath(path, monitorPerPathIteartor.next())));
        } else {
            result = getFilesUsingDialog(progressActionData, mainMonitor);
        }
        return result;
    }

    protected ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /*
     * Obtain path from selection which files came from. When selection is root
     * node then path of root node is selected. When selection is directory then
     * parent path is selected.
     */
    private String getRootPathToStore(QtStructure<FileInfo> fileStructure) {

        String pathToStore = fileStructure.getPath();

        // When the root has no path of its own, the parent directory of its first child that has a
        // path is used, as computed by FilePathUtils; if no child has a path, null is returned and
        // stored.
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

    private org.brarimex.filters3.filterservice.FileInfo provideFileInfo(File file,
            ContentDetectorInfo<FilterService> contentDetectorInfo) {
        org.brarimex.filters3.filterservice.FileInfo fileInfo = null;

        // A null content detector means no filter supports the file; the method then returns null
        // without calling any filter.
        FilterService filterService = contentDetectorInfo.getContentDetector();

        // may occur for unsupported files
        if (filterService != null) {
            try {
                fileInfo = filterService.getFileInfo(file);
            } catch (FilterServiceException e) {
                // A filter failure is only logged and yields null, so the caller falls back to a
                // SourceFileInfo with the plain file size.
                LOG.warn(String.format(
                        "Not being able to retrieve File Info for '%s' using %s", //$NON-NLS-1$
                        file.getAbsoluteFile(), FilterService.class.getSimpleName()));
            }
        }
        return fileInfo;
    }

    private String provideTypeDescription(ContentDetectorInfo<FilterService> contentDetectorInfo) {
        // A missing detector info yields a null type, which packFileInfo treats as an undetectable
        // file.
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

    private synchronized void setXliffFileValidationService(
            XliffFileValidationService xliffFileValidationService) {
        _xliffFileValidationService = xliffFileValidationService;
    }

    /*
     * Stores selected path for next usage
     */
    private void storeSelectedPath(List<QtStructure<FileInfo>> fileStructure) {
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();

        ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
                .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);

        // Only the first tree decides the remembered directory; longProcess calls this only after
        // checking that the list is non-empty.
        String pathToStore = getRootPathToStore(fileStructure.get(0));

        projectPathsConfigurationItem.setQtAnalyzeAddFilesDirPath(pathToStore);

        // Setting the field only changes the item object; updateProjectConfigurationItem hands the
        // changed item back to the holder.
        currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);
    }

    private void updateAnalyzeWuiElement(List<QtStructure<FileInfo>> addedFiles) {
        QtAnalyzeElement analyzeElement = getWuiElementHolder()
                .getElement(QtAnalyzeElement.class);

        // The element receives only the trees the grid accepted and is then passed to createState.
        analyzeElement.setAddedFiles(addedFiles);

        createState(analyzeElement);
    }

    /**
     * The add methods store a newly supplied service; the matching remove methods clear it only
     * when it equals the one currently held, so removing an older instance leaves a newer one in
     * place.
     */
    protected void addFilterManagerServiceOSGi(
            FilterManagerServiceOSGi<FilterService> filterManagerServiceOSGi) {
        setFilterManagerServiceOSGi(filterManagerServiceOSGi);
    }

    protected void addNativeFileDialogService(NativeFileDialogService nativeFileDialogService) {
        setNativeFileDialogService(nativeFileDialogService);
    }

    protected void addXliffFileOpenerService(XliffFileOpenerService xliffFileOpenerService) {
        setXliffFileOpenerService(xliffFileOpenerService);
    }

    protected void addXliffFileValidationService(
            XliffFileValidationService xliffFileValidationService) {
        setXliffFileValidationService(xliffFileValidationService);
    }

    protected synchronized FilterManagerServiceOSGi<FilterService> getFilterManagerServiceOSGi() {
        return _filterManagerServiceOSGi;
    }

    protected synchronized NativeFileDialogService getNativeFileDialogService() {
        return _nativeFileDialogService;
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData)
            throws ActionServiceException {

        // The parameter must be an AbstractAnalyzeAddFilesParameter; any other type fails here
        // with a ClassCastException.
        AbstractAnalyzeAddFilesParameter parameter = (AbstractAnalyzeAddFilesParameter) progressActionData
                .getActionParam();

        ProcessMonitor mainMonitor = createDefaultProcessMonitor(progressActionData);

        List<QtStructure<FileInfo>> trees = getFiles(progressActionData, parameter, mainMonitor);

        // No trees from either source means nothing usable was found, and the action fails with
        // the not-supported message before touching the grid or the stored settings.
        if (CollectionUtils.isEmpty(trees)) {
            throw new ActionServiceException(NOT_SUPPORTED_VIEWABLE, true);
        } else {

            // Store selected path for next usage
            if (ContextHolder.getContext().isDesktop()) {
                // The folder is stored only on desktop, where the native dialog of the subclass
                // reads it back as its initial path.
                storeSelectedPath(trees);
            }

            // Store tree structures into grid
            QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();

            FileGridExchanger<FileInfo> fileGrid = qtCardsHolder.getQtCard(AnalyzeCard.class)
                    .getFileGrid();

            // The grid decides which trees it accepts; an empty result ends the action with the
            // no-files-added message.
            List<QtStructure<FileInfo>> addedFiles = fileGrid.addFiles(trees);

            if (addedFiles.isEmpty()) {
                throw new ActionServiceException(NO_FILES_ADDED_VIEWABLE, true);
            } else {
                // Only the subset of trees the grid accepted is sent to the UI.
                updateAnalyzeWuiElement(addedFiles);
            }
        }

        // Progress is marked finished only on success; each exception above leaves the main
        // monitor as it is.
        mainMonitor.finished();
    }

    /**
     * Subclass hook for one explicit path; it receives that path's own sub-monitor and may return
     * an empty list when the file cannot be described.
     */
    abstract List<QtStructure<FileInfo>> getFilesFromPath(String path, ProcessMonitor monitor);

    /**
     * Subclass hook used when the parameter carries no paths; unlike the explicit-path branch,
     * getFiles neither calls notifyStart nor splits the monitor before it, so the hook does both.
     */
    abstract List<QtStructure<FileInfo>> getFilesUsingDialog(
            ProgressActionData progressActionData, ProcessMonitor mainMonitor);

    /**
     * Returns null when the file is null, missing, or of an undetectable type, logging why; XLIFF
     * validation errors instead abort the action with the first error as a user-facing message.
     */
    protected FileInfo packFileInfo(File file, String rootId, String rootLocation,
            ProcessMonitor monitor) {

        FileInfo result = null;

        if (file != null) {
            String path = file.getAbsolutePath();

            if (file.exists()) {

                String name = file.getName();

                monitor.started(String.format(PROCESS_FILE_MONITOR_VIEWABLE, name));

                // Every existing file, whatever its type, passes through the XLIFF validation
                // service first.
                List<XliffValidationError> xliffErrors = getXliffFileValidationService()
                        .checkXliffFiles(Arrays.asList(path));

                if (CollectionUtils.isNotEmpty(xliffErrors)) {
                    throw new ActionServiceException(xliffErrors.get(0).toString(), true);
                }

                ContentDetectorInfo<FilterService> contentDetectorInfo = getFilterManagerServiceOSGi()
                        .getContentDetector(file, Collections.emptyList());
                String type = provideTypeDescription(contentDetectorInfo);

                if (type != null) {
                    org.brarimex.filters3.filterservice.FileInfo xmlInfo = provideFileInfo(file,
                            contentDetectorInfo);

                    FileGridEntry fileGridEntry = new FileGridEntry(name, new FileNameString(path),
                            rootId, new FileNameString(rootLocation));

                    String size;
                    // Size means segment count only for files detected with this TXLF pretty name
                    // whose filter returned file info, so a TXLF with 120 segments shows "120";
                    // every other file shows the text from FileUtils.getFileSize.
                    if (xmlInfo != null && "WF TXLF Document (*.txlf)".equals(type)) {
                        Bilingment bilingment = getBilingment(path);

                        size = Integer.toString(bilingment.getTotalSegmentCount());
                    } else {
                        size = FileUtils.getFileSize(file);
                    }

                    // Locales come from the filter's file info, so only files whose filter
                    // returned info become XmlFileInfo; the rest become SourceFileInfo without
                    // locales.
                    if (xmlInfo != null) {
                        result = new XmlFileInfo(fileGridEntry, size, type,
                                xmlInfo.getSourceLocale(), xmlInfo.getTargetLocale());
                    } else {
                        result = new SourceFileInfo(fileGridEntry, size, type);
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

        // Cancellation is checked after the work on each file, so the action stops between files
        // by throwing ProcessCancelledException, and the aborted sub-monitor is then never
        // finished.
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }

        monitor.finished();

        return result;
    }

    protected void removeFilterManagerServiceOSGi(
            FilterManagerServiceOSGi<FilterService> filterManagerServiceOSGi) {
        // equals is called on the argument, so a null argument throws a NullPointerException
        // rather than being ignored; the same holds for the other remove methods.
        if (filterManagerServiceOSGi.equals(getFilterManagerServiceOSGi())) {
            setFilterManagerServiceOSGi(null);
        }
    }

    protected void removeNativeFileDialogService(NativeFileDialogService nativeFileDialogService) {
        if (nativeFileDialogService.equals(getNativeFileDialogService())) {
            setNativeFileDialogService(null);
        }
    }

    protected void removeXliffFileOpenerService(XliffFileOpenerService xliffFileOpenerService) {
        if (xliffFileOpenerService.equals(getXliffFileOpenerService())) {
            setXliffFileOpenerService(null);
        }
    }

    protected void removeXliffFileValidationService(
            XliffFileValidationService xliffFileValidationService) {
        if (xliffFileValidationService.equals(getXliffFileValidationService())) {
            setXliffFileValidationService(null);
        }
    }

    /**
     * The filter manager, dialog and validation references are read and written through
     * synchronized accessors; the opener reference is not.
     */
    private FilterManagerServiceOSGi<FilterService> _filterManagerServiceOSGi;

    private NativeFileDialogService _nativeFileDialogService;

    private XliffFileOpenerService _xliffFileOpenerService;

    private XliffFileValidationService _xliffFileValidationService;
}
