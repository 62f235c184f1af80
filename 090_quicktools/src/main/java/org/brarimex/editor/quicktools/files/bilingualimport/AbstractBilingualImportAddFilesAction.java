/*
 * Adds bilingual review files to the bilingual import card and is the shared base of the
 * single-file and folder import actions. longProcess reads the action parameter and calls
 * getFiles, which builds file trees from the given paths through getFilesFromPath or, when there
 * are none, through getFilesUsingDialog. On desktop it then saves a remembered directory, hands
 * the trees to the card's file grid, and publishes what the grid accepted to the UI element.
 * Subclasses turn each file into a leaf through packFileInfo, which asks the bilingual service for
 * review ids and drives one progress sub-monitor. The two service references are set and cleared
 * through synchronized accessors.
 */
package org.brarimex.editor.quicktools.files.bilingualimport;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.bilingualexport.services.BilingualExportImportService;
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
import org.brarimex.editor.quicktools.cards.BilingualImportCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.commons.BilingualWordConstants;
import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.services.model.BilingualWordFileInfo;
import org.brarimex.editor.quicktools.services.model.FileGridEntry;
import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.QtBilingualImportElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractBilingualImportAddFilesAction extends AbstractWuiAction {
    private static final Logger LOG = LoggerFactory.getLogger(AbstractBilingualImportAddFilesAction.class);
    /**
     * Reported by longProcess when the grid's addFiles returns an empty list for a non-empty set
     * of trees.
     */
    protected static final String NO_FILES_ADDED_VIEWABLE = Messages
            .getString("AbstractBilingualImportAddFilesAction.3"); //$NON-NLS-1$

    /**
     * Reported when getFiles yields no trees, which covers both an empty selection and files that
     * lack a supported type or review ids.
     */
    protected static final String NOT_SUPPORTED_VIEWABLE = Messages.getString("AbstractBilingualImportAddFilesAction.4"); //$NON-NLS-1$

    /**
     * Format pattern that packFileInfo fills with the file name through String.format when it
     * starts a file's sub-monitor.
     */
    protected static final String PROCESS_FILE_MONITOR_VIEWABLE = Messages
            .getString("AbstractBilingualImportAddFilesAction.2"); //$NON-NLS-1$

    /**
     * Message that subclasses throw when the native dialog returns no paths.
     */
    protected static final String USER_CANCELED_ACTION = "User canceled action."; //$NON-NLS-1$

    /**
     * Set and read only through the synchronized accessors below, so the action thread sees the
     * most recently registered service.
     */
    private BilingualExportImportService _bilingualService;

    private NativeFileDialogService _nativeFileDialogService;

    private synchronized BilingualExportImportService getBilingualService() {
        return _bilingualService;
    }

    /**
     * Chooses the path source: explicit parameter paths go one by one through getFilesFromPath and
     * their trees are concatenated in path order, otherwise the subclass dialog branch supplies
     * them. For example, two paths give two sub-monitors, and the first path's trees come before
     * the second's.
     */
    private List<QtStructure<BilingualWordFileInfo>> getFiles(ProgressActionData progressActionData,
            AbstractBilingualImportAddFilesParameter parameter, ProcessMonitor mainMonitor) {

        List<QtStructure<BilingualWordFileInfo>> result;
        List<String> filePaths = parameter.getFilePaths();
        // A null list and an empty list both fall through to the dialog branch.
        if (filePaths != null && !filePaths.isEmpty()) {
            result = new ArrayList<QtStructure<BilingualWordFileInfo>>();
            // Subclass getFilesUsingDialog implementations call notifyStart themselves, so only
            // this branch needs to call it here.
            notifyStart(progressActionData);

            // The forEach below calls next() exactly once per path, in list order, so the iterator
            // must yield filePaths.size() monitors.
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

    /**
     * Picks the folder to remember. It uses the tree's own path, or, when that is null, the parent
     * directory (per FilePathUtils.provideParentDir) of the first direct child that has a path.
     */
    private String getRootPathToStore(QtStructure<BilingualWordFileInfo> fileStructure) {
        String pathToStore = fileStructure.getPath();
        if (pathToStore == null) {
            // Only direct children are searched; if none has a path, null is returned and stored.
            Optional<QtStructure<BilingualWordFileInfo>> leaf = fileStructure.getChildren().stream()
                    .filter(child -> child.getPath() != null).findFirst();
            if (leaf.isPresent()) {
                pathToStore = FilePathUtils.provideParentDir(leaf.get().getPath());
            }
        }
        return pathToStore;

    }

    /**
     * Any name with a supported extension, matched ignoring case, gets the first entry of
     * SUPPORTED_EXTENSIONS_DESCRIPTION; null means unsupported, and packFileInfo then skips the
     * file.
     */
    private String provideTypeDescription(final String fileName) {
        String type = null;
        if (FileUtils.isMatchingExtensionsIgnoreCase(fileName,
                Arrays.asList(BilingualWordConstants.SUPPORTED_EXTENSIONS))) {
            type = BilingualWordConstants.SUPPORTED_EXTENSIONS_DESCRIPTION[0];
        }

        return type;
    }

    private synchronized void setBilingualService(BilingualExportImportService bilingualExportImportService) {
        this._bilingualService = bilingualExportImportService;
    }

    private synchronized void setNativeFileDialogService(NativeFileDialogService nativeFileDialogService) {
        this._nativeFileDialogService = nativeFileDialogService;
    }

    /**
     * Only the first tree's root is saved as the folder that the dialogs open next. longProcess
     * calls this after checking that trees is non-empty, so get(0) always has an element.
     */
    private void storeSelectedPath(List<QtStructure<BilingualWordFileInfo>> trees) {
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
                .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
        String pathToStore = getRootPathToStore(trees.get(0));
        projectPathsConfigurationItem.setQtBilingualImportDirPath(pathToStore);
        currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);

    }

    /**
     * Puts the grid's accepted list on the UI element and then records the element through
     * createState.
     */
    private void updateBilingualImportWuiElement(
            final List<QtStructure<BilingualWordFileInfo>> addedBilingualFiles) {
        QtBilingualImportElement bilingualImportElement = getWuiElementHolder()
                .getElement(QtBilingualImportElement.class);
        bilingualImportElement.setAddedBilingualFiles(addedBilingualFiles);
        this.createState(bilingualImportElement);
    }
    /**
     * Registration hooks for the services. The matching remove methods clear a reference only when
     * it equals the current one, so removing an older service leaves a newer one in place.
     */
    protected void addBilingualExportImportService(BilingualExportImportService service) {
        setBilingualService(service);
    }

    protected void addNativeFileDialogService(NativeFileDialogService service) {
        setNativeFileDialogService(service);
    }

    protected synchronized NativeFileDialogService getNativeFileDialogService() {
        return _nativeFileDialogService;
    }

    /**
     * Runs in a fixed order: collect trees, reject an empty result, remember the folder, add the
     * trees to the grid, reject an empty addition, update the UI, and finish the monitor.
     */
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        AbstractBilingualImportAddFilesParameter parameter = (AbstractBilingualImportAddFilesParameter) progressActionData
                .getActionParam();

        ProcessMonitor mainMonitor = this.createDefaultProcessMonitor(progressActionData);
        List<QtStructure<BilingualWordFileInfo>> trees = getFiles(progressActionData, parameter, mainMonitor);

        if (CollectionUtils.isEmpty(trees)) {
            throw new ActionServiceException(NOT_SUPPORTED_VIEWABLE, true);
        }
        // The folder is remembered only on desktop, where both subclasses' native dialogs read it
        // as their starting location.
        if (ContextHolder.getContext().isDesktop()) {
            storeSelectedPath(trees);
        }
        QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();
        FileGridExchanger<BilingualWordFileInfo> bilingualFilesGrid = qtCardsHolder
                .getQtCard(BilingualImportCard.class).getBilingualFilesGrid();
        // Only the trees that addFiles returns reach the UI element below.
        List<QtStructure<BilingualWordFileInfo>> addedBilingualFiles = bilingualFilesGrid.addFiles(trees);

        if (addedBilingualFiles.isEmpty()) {
            throw new ActionServiceException(NO_FILES_ADDED_VIEWABLE, true);
        }

        updateBilingualImportWuiElement(addedBilingualFiles);
        // Either exception above skips this, so the monitor is marked finished only after the UI
        // element has been updated.
        mainMonitor.finished();

    }

    /**
     * Returns null, after logging the reason, for a null file, a directory or missing path, an
     * unsupported extension, or a file with no review ids. rootId and rootPath go unchanged into
     * the FileGridEntry.
     */
    protected BilingualWordFileInfo packFileInfo(File file, String rootId, String rootPath, ProcessMonitor monitor) {
        BilingualWordFileInfo bilingualInfo = null;
        if (file != null) {
            String path = file.getAbsolutePath();

            if (file.isFile()) {
                String name = file.getName();
                // Only regular files start their monitor; the other cases go straight to the abort
                // check and finished().
                monitor.started(String.format(PROCESS_FILE_MONITOR_VIEWABLE, name));
                String type = provideTypeDescription(name);
                if (type != null) {
                    // A supported extension is not enough: the service must find at least one
                    // review id in the file, otherwise null is returned.
                    Set<String> reviewIds = getBilingualService().detectIdsInReviewFile(file);
                    if ((reviewIds != null) && !reviewIds.isEmpty()) {
                        FileGridEntry fileGridEntry = new FileGridEntry(name, new FileNameString(path), rootId,
                                new FileNameString(rootPath));
                        String size = FileUtils.getFileSize(file);
                        bilingualInfo = new BilingualWordFileInfo(fileGridEntry, size, type, reviewIds);
                    } else {
                        LOG.error("BilingualFile \"{}\" doesn't have reviewIDs.", file.getAbsolutePath()); //$NON-NLS-1$
                    }
                } else {
                    LOG.error("File \"{}\" can't detect [BILINGUAL] file type.", path); //$NON-NLS-1$
                }
            } else {
                LOG.error("{} file doesn't exist or is a directory.", path); //$NON-NLS-1$
            }
        } else {
            LOG.error("file cannot be null"); //$NON-NLS-1$
        }
        // Cancellation is checked after the file is processed, so an aborted run throws
        // ProcessCancelledException before finished() and before any info is returned.
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }
        monitor.finished();
        return bilingualInfo;
    }
    /**
     * Calls equals on the argument, so the service passed in must not be null.
     */
    protected void removeBilingualExportImportService(BilingualExportImportService service) {
        if (service.equals(getBilingualService())) {
            setBilingualService(null);
        }
    }

    protected void removeNativeFileDialogService(NativeFileDialogService service) {
        if (service.equals(getNativeFileDialogService())) {
            setNativeFileDialogService(null);
        }
    }

    /**
     * Builds the trees for one explicitly given path, using the given sub-monitor for its
     * progress.
     */
    abstract List<QtStructure<BilingualWordFileInfo>> getFilesFromPath(String path, ProcessMonitor monitor);

    /**
     * Builds the trees when no paths were given. Implementations choose the paths themselves and
     * must call notifyStart.
     */
    abstract List<QtStructure<BilingualWordFileInfo>> getFilesUsingDialog(ProgressActionData progressActionData,
            ProcessMonitor mainMonitor);
}
