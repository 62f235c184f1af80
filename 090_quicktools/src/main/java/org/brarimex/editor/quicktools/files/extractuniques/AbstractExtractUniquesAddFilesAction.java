/*
 * Base for actions that add XLIFF files to the extract-uniques card's file grid as a long-running
 * process. longProcess gets file trees from the parameter's paths through getFilesFromPath, one
 * linear sub-monitor per path, or, when no path is given, from the subclass hook
 * getFilesUsingDialog. On the desktop it remembers the root of the first tree as the
 * extract-uniques directory, then adds the trees to the grid and passes the trees the grid
 * accepted to the view element. packFileInfo is the per-file helper that validates a file, opens
 * it to read segment count and locales, and checks for cancellation. The three services are
 * injected and cleared through the add and remove methods.
 */
package org.brarimex.editor.quicktools.files.extractuniques;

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
import org.brarimex.editor.quicktools.cards.ExtractUniquesCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.services.model.FileGridEntry;
import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.QtExtractUniquesElement;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;
import org.brarimex.editor.xliff.services.validation.XliffFileValidationService;
import org.brarimex.editor.xliff.services.validation.XliffValidationError;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractExtractUniquesAddFilesAction
        extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory
            .getLogger(AbstractExtractUniquesAddFilesAction.class);

    protected static final String NO_FILES_ADDED_VIEWABLE = Messages
            .getString("AbstractExtractUniquesAddFilesAction.0"); //$NON-NLS-1$

    protected static final String NOT_SUPPORTED_VIEWABLE = Messages
            .getString("AbstractExtractUniquesAddFilesAction.1"); //$NON-NLS-1$

    protected static final String PROCESS_FILE_MONITOR_VIEWABLE = Messages
            .getString("AbstractExtractUniquesAddFilesAction.2"); //$NON-NLS-1$

    protected static final String USER_CANCELED_ACTION = "User canceled action."; //$NON-NLS-1$

    /**
     * Set through addNativeFileDialogService and cleared by removeNativeFileDialogService only
     * when the same instance is passed; the two XLIFF services below follow the same pattern.
     */
    private NativeFileDialogService _nativeFileDialogService;

    private XliffFileOpenerService _xliffFileOpenerService;

    private XliffFileValidationService _xliffFileValidationService;

    /**
     * A null or empty path list hands the whole job to the subclass dialog hook, which gets no
     * notifyStart from here. Otherwise notifyStart is reported once and each path gets its own
     * linear sub-monitor, so three paths split the monitor in three, and the trees from all paths
     * are concatenated in path order.
     */
    private List<QtStructure<XmlFileInfo>> getFiles(
            final ProgressActionData progressActionData,
            final AbstractExtractUniquesAddFilesParameter parameter,
            final ProcessMonitor mainMonitor) {

        final List<String> filePaths = parameter.getFilePaths();
        List<QtStructure<XmlFileInfo>> result;

        if (CollectionUtils.isEmpty(filePaths)) {
            result = getFilesUsingDialog(progressActionData, mainMonitor);

        } else {
            result = new ArrayList<QtStructure<XmlFileInfo>>();
            notifyStart(progressActionData);
            final Iterator<ProcessMonitor> monitorPerPathIteartor = mainMonitor
                    .createLinearSubMonitorsIterator(filePaths.size());
            filePaths.forEach((path) -> result
                    .addAll(getFilesFromPath(path,
                            monitorPerPathIteartor.next())));
        }

        return result;
    }

    protected ProjectManagerService getProjectManager() {

        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * Prefers the tree's own path. When that is null it uses provideParentDir of the first child
     * that has a path, and it returns null when no child has one. For children whose paths are
     * null and /w/a/x.txlf, the second child is the one used.
     */
    private String getRootPathToStore(
            final QtStructure<XmlFileInfo> fileStructure) {

        String pathToStore = fileStructure.getPath();

        if (pathToStore == null) {

            final Optional<QtStructure<XmlFileInfo>> leaf = fileStructure
                    .getChildren().stream()
                    .filter(child -> child.getPath() != null).findFirst();

            if (leaf.isPresent()) {
                pathToStore = FilePathUtils
                        .provideParentDir(leaf.get().getPath());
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
     * Only names matching the txlf extension, as tested by FileUtils with case ignored, get a
     * description; any other name yields null, which packFileInfo logs as an undetected type.
     */
    private String provideTypeDescription(final String fileName) {

        String type;

        if (FileUtils.isMatchingExtensionIgnoreCase(fileName,
                "txlf")) { //$NON-NLS-1$
            type = "WF TXLF Document (*.txlf)"; //$NON-NLS-1$
        } else {
            type = null;
        }

        return type;
    }

    private synchronized void setNativeFileDialogService(
            final NativeFileDialogService nativeFileDialogService) {

        _nativeFileDialogService = nativeFileDialogService;
    }

    private void setXliffFileOpenerService(
            final XliffFileOpenerService xliffFileOpenerService) {

        _xliffFileOpenerService = xliffFileOpenerService;
    }

    private synchronized void setXliffFileValidationService(
            final XliffFileValidationService xliffFileValidationService) {

        _xliffFileValidationService = xliffFileValidationService;
    }

    /**
     * Only the first tree decides the stored directory, and null is stored as is when
     * getRootPathToStore finds no path; the updated item is written back through the holder.
     */
    private void storeSelectedPath(
            final List<QtStructure<XmlFileInfo>> fileStructure) {

        final UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();

        final ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
                .getProjectConfigurationItem(
                        ProjectPathsConfigurationItem.class);

        final String pathToStore = getRootPathToStore(fileStructure.get(0));
        projectPathsConfigurationItem
                .setQtExtractUniquesXliffDirPath(pathToStore);
        currentApplicationItemHolder
                .updateProjectConfigurationItem(projectPathsConfigurationItem);
    }

    private void updateExtractUniquesWuiElement(
            final List<QtStructure<XmlFileInfo>> addedFiles) {

        final QtExtractUniquesElement extractUniquesElement = getWuiElementHolder()
                .getElement(QtExtractUniquesElement.class);

        extractUniquesElement.setAddedFiles(addedFiles);

        createState(extractUniquesElement);
    }

    protected void addNativeFileDialogService(
            final NativeFileDialogService service) {

        setNativeFileDialogService(service);
    }

    protected void addXliffFileOpenerService(
            final XliffFileOpenerService service) {

        setXliffFileOpenerService(service);
    }

    protected void addXliffFileValidationService(
            final XliffFileValidationService service) {

        setXliffFileValidationService(service);
    }

    /**
     * Both hooks are package-private, so only classes in this package can implement them.
     */
    abstract List<QtStructure<XmlFileInfo>> getFilesFromPath(String path,
            ProcessMonitor monitor);

    abstract List<QtStructure<XmlFileInfo>> getFilesUsingDialog(
            ProgressActionData progressActionData, ProcessMonitor mainMonitor);

    protected synchronized NativeFileDialogService getNativeFileDialogService() {

        return _nativeFileDialogService;
    }

    /**
     * An empty or null tree list fails with NOT_SUPPORTED_VIEWABLE before anything is stored. On
     * the desktop the directory is remembered before the grid is filled, so it is kept even when
     * the grid then accepts nothing and NO_FILES_ADDED_VIEWABLE is thrown. The main monitor is
     * marked finished only on success.
     */
    @Override
    protected void longProcess(final ProgressActionData progressActionData)
            throws ActionServiceException {

        final AbstractExtractUniquesAddFilesParameter param = (AbstractExtractUniquesAddFilesParameter) progressActionData
                .getActionParam();

        final ProcessMonitor mainMonitor = createDefaultProcessMonitor(
                progressActionData);
        final List<QtStructure<XmlFileInfo>> fileTrees = getFiles(
                progressActionData, param, mainMonitor);

        if (CollectionUtils.isEmpty(fileTrees)) {
            throw new ActionServiceException(NOT_SUPPORTED_VIEWABLE, true);
        }

        if (ContextHolder.getContext().isDesktop()) {
            storeSelectedPath(fileTrees);
        }

        final QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();
        final FileGridExchanger<XmlFileInfo> fileGrid = qtCardsHolder
                .getQtCard(ExtractUniquesCard.class).getFileGrid();

        final List<QtStructure<XmlFileInfo>> addedFiles = fileGrid
                .addFiles(fileTrees);

        if (addedFiles.isEmpty()) {
            throw new ActionServiceException(NO_FILES_ADDED_VIEWABLE, true);
        }

        // The view receives only the trees the grid accepted.
        updateExtractUniquesWuiElement(addedFiles);
        mainMonitor.finished();
    }

    /**
     * Returns null, after logging, when the file does not exist or its type is not detected;
     * otherwise it returns an entry with segment count, type description and both locales. Any
     * validation error aborts the whole action, with the first error's text as a viewable message.
     * Cancellation is checked after the work for this file, including the null cases, and the
     * monitor is marked finished only when not aborted.
     */
    protected XmlFileInfo packFileInfo(final File file, final String rootId,
            final String rootPath, final ProcessMonitor monitor) {

        XmlFileInfo fileInfo = null;

        final String path = file.getAbsolutePath();

        if (file.exists()) {

            final String name = file.getName();

            monitor.started(String.format(PROCESS_FILE_MONITOR_VIEWABLE, name));

            // Validation runs on this one path before opening, so an invalid file never reaches
            // the opener.
            final List<XliffValidationError> xliffErrors = getXliffFileValidationService()
                    .checkXliffFiles(Arrays.asList(path));

            if (CollectionUtils.isNotEmpty(xliffErrors)) {
                throw new ActionServiceException(xliffErrors.get(0).toString(),
                        true);
            }

            final String type = provideTypeDescription(name);

            if (StringUtils.isNotEmpty(type)) {

                final FileGridEntry fileGridEntry = new FileGridEntry(name,
                        new FileNameString(path), rootId,
                        new FileNameString(rootPath));
                final Bilingment document = getXliffFileOpenerService()
                        .openUninitializedDocument(path);

                // Size is the total segment count as decimal text, so 120 segments become 120.
                final String size = Integer
                        .toString(document.getTotalSegmentCount());

                fileInfo = new XmlFileInfo(fileGridEntry, size, type,
                        document.getSourceLocale(), document.getTargetLocale());
                // The document is opened only to read its counts and locales and is disposed right
                // after.
                document.dispose(true);

            } else {
                LOG.error(String.format("\"%s\" can't detect file type.", //$NON-NLS-1$
                        path));
            }

        } else {
            LOG.error(String
                    .format("%s file doesn't exist or is a directory.", path)); //$NON-NLS-1$
        }

        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }

        monitor.finished();

        return fileInfo;
    }

    /**
     * Clears the field only when the given service equals the one held, so removing an instance
     * that was already replaced leaves the newer one in place.
     */
    protected void removeNativeFileDialogService(
            final NativeFileDialogService service) {

        if (service.equals(getNativeFileDialogService())) {
            setNativeFileDialogService(null);
        }
    }

    protected void removeXliffFileOpenerService(
            final XliffFileOpenerService service) {

        if (service.equals(getXliffFileOpenerService())) {
            setXliffFileOpenerService(null);
        }
    }

    protected void removeXliffFileValidationService(
            final XliffFileValidationService service) {

        if (service.equals(getXliffFileValidationService())) {
            setXliffFileValidationService(null);
        }
    }
}
