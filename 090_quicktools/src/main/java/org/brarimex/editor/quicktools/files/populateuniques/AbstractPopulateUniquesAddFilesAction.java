/*
 * Adds files to one of the populate-uniques grids as a long-running action. longProcess runs the
 * steps in order: it collects file trees (from the paths in the parameter or through the
 * subclass's dialog hook), checks every leaf's data type, stores the chosen folder when running on
 * desktop, adds the trees to the grid the subclass picks, and then hands the added files to the
 * subclass's UI update. Each single file is validated and turned into an XmlFileInfo by
 * packFileInfo, which reports to its own sub-monitor. The three services are bound through the
 * add/remove methods and read back through the getters.
 */
package org.brarimex.editor.quicktools.files.populateuniques;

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
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.nativedialog.services.NativeFileDialogService;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.cards.PopulateUniquesCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.services.model.FileGridEntry;
import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;
import org.brarimex.editor.xliff.services.validation.XliffFileValidationService;
import org.brarimex.editor.xliff.services.validation.XliffValidationError;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractPopulateUniquesAddFilesAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractPopulateUniquesAddFilesAction.class);

    protected static final String FILE_CONTENT_ERROR_VIEWABLE = Messages
            .getString("AbstractPopulateUniquesAddFilesAction.2");

    protected static final String NO_FILES_ADDED_VIEWABLE = Messages
            .getString("AbstractPopulateUniquesAddFilesAction.0");

    protected static final String NOT_SUPPORTED_VIEWABLE = Messages.getString("AbstractPopulateUniquesAddFilesAction.1");

    protected static final String PROCESS_FILE_MONITOR_VIEWABLE = Messages
            .getString("AbstractPopulateUniquesAddFilesAction.3");

    /**
     * Data type value that marks a uniques document; subclasses compare a document's data type
     * against it in checkDataType.
     */
    protected static final String UNIQUES_FILE_DATA_TYPE = "x-frequents";

    /**
     * Message a subclass uses when the dialog returns no selection.
     */
    protected static final String USER_CANCELED_ACTION = "User canceled action.";

    /**
     * Set and cleared only through addNativeFileDialogService and removeNativeFileDialogService;
     * null until bound and after removal.
     */
    private NativeFileDialogService _nativeFileDialogService;

    private XliffFileOpenerService _xliffFileOpenerService;

    private XliffFileValidationService _xliffFileValidationService;

    /**
     * Checks every tree in the list, in order, and stops at the first exception thrown by a
     * subclass check.
     */
    private void checkDataTypes(List<QtStructure<XmlFileInfo>> fileTrees) {
        fileTrees.forEach(this::checkDataTypesInternally);
    }

    /**
     * Directories recurse into their children; a leaf is opened as an uninitialized document only
     * to read its data type, which goes to the subclass's checkDataType. The document is disposed
     * once that check returns.
     */
    private void checkDataTypesInternally(QtStructure<XmlFileInfo> leaf) {
        if (leaf.isDirectory()) {
            leaf.getChildren().forEach(this::checkDataTypesInternally);
        } else {
            Bilingment bilingment = getBilingment(leaf.getFileInfo());
            checkDataType(bilingment.getDatatype());
            bilingment.dispose(true);
        }
    }

    private Bilingment getBilingment(XmlFileInfo fileInfo) {
        try {
            // Any RuntimeException from opening is rethrown as an ActionServiceException whose
            // message is formatted with the file's path.
            return getXliffFileOpenerService().openUninitializedDocument(fileInfo.getPath().toString());
        } catch (RuntimeException e) {
            throw new ActionServiceException(String.format(FILE_CONTENT_ERROR_VIEWABLE, fileInfo.getPath()), e, true);
        }
    }

    /**
     * Collects files from the parameter paths. If the parameter has no paths,
     * files are obtained using the dialog.
     */
    private List<QtStructure<XmlFileInfo>> getFiles(ProgressActionData progressActionData,
                                                    AbstractPopulateUniquesAddFilesParameter parameter,
                                                    ProcessMonitor mainMonitor) {
        List<QtStructure<XmlFileInfo>> result;
        List<String> filePaths = parameter.getFilePaths();

        // A null or empty path list selects the subclass's dialog-based collection.
        if (CollectionUtils.isEmpty(filePaths)) {
            result = getFilesUsingDialog(progressActionData, mainMonitor);
        } else {
            result = new ArrayList<>();

            // The start notification is sent here only for the path branch; the dialog branch
            // leaves it to the subclass.
            notifyStart(progressActionData);

            // The main monitor is split into one sub-monitor per path, and each path consumes
            // exactly one with next(), in list order. For example, 3 paths give 3 sub-monitors.
            Iterator<ProcessMonitor> monitorPerPathIteartor = mainMonitor
                    .createLinearSubMonitorsIterator(filePaths.size());
            filePaths.forEach(path -> result
                    .addAll(getFilesFromPath(path, monitorPerPathIteartor.next())));
        }

        return result;
    }

    protected ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * If the structure itself has no path, the parent directory of its first
     * child with a path is used.
     */
    private String getRootPathToStore(QtStructure<XmlFileInfo> fileStructure) {
        // Returns null when the structure has no path and none of its children has one either. A
        // child without a path is skipped, so for children [no path, "/d/f.txlf"] the parent
        // directory of "/d/f.txlf" is returned.
        String pathToStore = fileStructure.getPath();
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

    /**
     * Matches the extension without regard to case, so "a.TXLF" gets the description and "a.xlf"
     * gets null. packFileInfo treats null as an unsupported file.
     */
    private String provideTypeDescription(String fileName) {
        return FileUtils.isMatchingExtensionIgnoreCase(fileName,
                "txlf") ? "WF TXLF Document (*.txlf)"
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
     * Only the first tree decides the stored folder; longProcess calls this only after it has
     * checked that the list is not empty. The changed item is written back through
     * updateProjectConfigurationItem.
     */
    private void storeSelectedPath(List<QtStructure<XmlFileInfo>> fileStructure) {
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
                .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
        String pathToStore = getRootPathToStore(fileStructure.get(0));

        projectPathsConfigurationItem.setQtPopulateUniquesDirPath(pathToStore);
        currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);
    }

    /**
     * Binding hook; the matching remove method clears the field only when it is given the same
     * instance.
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

    /**
     * Gets the files, checks their data types, stores the selected path on
     * desktop and adds the files to the grid of the implementation.
     */
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        // The parameter must be a subclass of AbstractPopulateUniquesAddFilesParameter, or this
        // cast fails.
        AbstractPopulateUniquesAddFilesParameter param = (AbstractPopulateUniquesAddFilesParameter) progressActionData
                .getActionParam();

        ProcessMonitor mainMonitor = createDefaultProcessMonitor(progressActionData);

        List<QtStructure<XmlFileInfo>> fileTrees = getFiles(progressActionData, param, mainMonitor);
        // Stops before any data-type check when nothing usable was collected.
        if (CollectionUtils.isEmpty(fileTrees)) {
            throw new ActionServiceException(NOT_SUPPORTED_VIEWABLE, true);
        }

        // Runs before the folder is stored and before any grid change, so a rejected file leaves
        // both unchanged.
        checkDataTypes(fileTrees);

        if (ContextHolder.getContext().isDesktop()) {
            storeSelectedPath(fileTrees);
        }

        PopulateUniquesCard populateUniquesCard = QtCardsHolder.provideQtCardsHolder()
                .getQtCard(PopulateUniquesCard.class);

        FileGridExchanger<XmlFileInfo> fileGrid = getFileGrid(populateUniquesCard);

        // The grid returns the files it actually took, and only those are passed on to the UI
        // update.
        List<QtStructure<XmlFileInfo>> addedFiles = fileGrid.addFiles(fileTrees);

        if (addedFiles.isEmpty()) {
            throw new ActionServiceException(NO_FILES_ADDED_VIEWABLE, true);
        }

        updatePopulateUniquesWuiElement(addedFiles);

        // Reached only on success; every failure above leaves by an exception before this.
        mainMonitor.finished();
    }

    /**
     * Returns null, and only logs, when the file does not exist or its extension is not .txlf.
     * Validation errors, however, abort the whole action. rootId and rootPath go straight into the
     * grid entry and may be null.
     */
    protected XmlFileInfo packFileInfo(File file,
                                       String rootId, String rootPath,
                                       ProcessMonitor monitor) {
        XmlFileInfo fileInfo = null;
        String path = file.getAbsolutePath();

        if (file.exists()) {
            String name = file.getName();
            // The monitor is started only for an existing file.
            monitor.started(String.format(PROCESS_FILE_MONITOR_VIEWABLE, name));

            // Validates this single path as a one-element list.
            List<XliffValidationError> xliffErrors = getXliffFileValidationService()
                    .checkXliffFiles(Arrays.asList(path));

            if (CollectionUtils.isNotEmpty(xliffErrors)) {
                // Only the first validation error is reported, as the exception message.
                throw new ActionServiceException(xliffErrors.get(0).toString(), true);
            }

            String type = provideTypeDescription(name);

            if (StringUtils.isNotEmpty(type)) {
                FileGridEntry fileGridEntry = new FileGridEntry(name, new FileNameString(path), rootId,
                                                                new FileNameString(rootPath));
                Bilingment document = getXliffFileOpenerService().openUninitializedDocument(path);
                try {
                    // The value stored as the size is the document's total segment count, not a
                    // byte size.
                    String size = Integer.toString(document.getTotalSegmentCount());
                    fileInfo = new XmlFileInfo(fileGridEntry, size, type, document.getSourceLocale(),
                                               document.getTargetLocale());
                } finally {
                    // Disposal runs in finally so the opened document is released even when
                    // reading its counts or locales throws.
                    document.dispose(true);
                }
            } else {
                LOG.error(String.format("\"%s\" can't detect file type.", path));
            }
        } else {
            LOG.error(String.format("%s file doesn't exist or is a directory.", path));
        }

        // Cancellation is checked after the file is handled, so an abort discards even a fully
        // built file info.
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }

        monitor.finished();

        return fileInfo;
    }

    protected void removeNativeFileDialogService(NativeFileDialogService service) {
        // Comparing with equals keeps the current service when a different instance is being
        // removed.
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

    protected synchronized NativeFileDialogService getNativeFileDialogService() {
        return _nativeFileDialogService;
    }

    /**
     * Checks document data type.
     *
     * @param dataType file data type.
     */
    abstract void checkDataType(String dataType);

    /**
     * Returns actual file grid for original or translation files.
     *
     * @param populateUniquesCard grid holder.
     * @return concrete instance of {@link FileGridExchanger}.
     */
    abstract FileGridExchanger<XmlFileInfo> getFileGrid(PopulateUniquesCard populateUniquesCard);

    /**
     * Finds files by the given path.
     *
     * @param path        Selected path
     * @param mainMonitor the process monitor for this walk.
     * @return structures of the found files.
     */
    abstract List<QtStructure<XmlFileInfo>> getFilesFromPath(String path, ProcessMonitor mainMonitor);

    /**
     * Uses Native Dialog if in Desktop mode, else uses parameter-based way to
     * obtain files list.
     *
     * @param progressActionData progressActionData
     * @param mainMonitor        the process monitor for this walk.
     * @return structures of the obtained files.
     */
    abstract List<QtStructure<XmlFileInfo>> getFilesUsingDialog(ProgressActionData progressActionData,
                                                                ProcessMonitor mainMonitor);

    /**
     * Receives only the files the grid reported as added, never an empty list.
     */
    abstract void updatePopulateUniquesWuiElement(List<QtStructure<XmlFileInfo>> addedFiles);

}
