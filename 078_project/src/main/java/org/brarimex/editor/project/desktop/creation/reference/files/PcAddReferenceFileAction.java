/*
 * Adds reference files to the project-creation dialog. checkParameter requires the ids of files
 * already added, and outside desktop mode also explicit paths. longProcess collects candidate
 * files in one of three ways: from the given paths, from a single ';'-joined entry, or, when no
 * paths are given, from a native file or directory chooser. Directories are expanded one level and
 * missing paths are skipped with a log entry. Candidates whose absolute path matches an
 * already-added reference file are split off as duplicates. The rest are registered as temp data
 * in the PcRegistryService, the dialog content is rebuilt from their new ids, duplicates are
 * reported in an info message, and the dialog is updated. Both services arrive through the
 * add/remove hooks.
 */
package org.brarimex.editor.project.desktop.creation.reference.files;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogService;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.desktop.creation.PcDialogDataBuilder;
import org.brarimex.editor.project.desktop.creation.impl.ReferenceFileDescriptor;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcAddReferenceFileAction extends AbstractWuiAction {
    private static final Logger LOG = LoggerFactory.getLogger(PcAddReferenceFileAction.class);

    /**
     * Split is applied only when exactly one path entry is passed; several entries are used as
     * they are.
     */
    private static final String REFERENCE_FILE_PATHS_SPLITTER = ";";

    protected static final String ADDING_REFERENCE_FILES_TITLE = Messages.getString("PcAddReferenceFileAction.1");

    /**
     * Format string that receives the comma-joined duplicate paths through String.format in
     * prepareFileDuplicationsMessage.
     */
    protected static final String ALREADY_ADDED_FILES = Messages.getString("PcAddReferenceFileAction.0");
    protected static final String ALREADY_ADDED_FILES_MISSING = "Already added file ids should not be null";
    protected static final String DETECTED_FILTER_IS_NOT_IN_REGISTRY = "Configuration \"%s\" for filter \"%s\" doesn't exist or filter itself \"%s\" doesn't doesn't exist in project creation registry.";
    /**
     * Prefix for the log line, followed directly by the missing path.
     */
    protected static final String FILE_DOES_NOT_EXIST = "File does not exist ";
    protected static final String FILE_PATHS_MISSING = "filePaths should be specified";

    /**
     * Read and written only through synchronized accessors; the registry service field below has
     * no such locking.
     */
    private NativeFileDialogService _nativeFileDialogService;
    private PcRegistryService _pcRegistryService;

    @Override
    public Class<?> getParameterClass() {
        return PcAddReferenceFileActionParameter.class;
    }

    /**
     * Opens a directory chooser that starts at the stored reference directory. Only when exactly
     * one non-empty path comes back is the stored path updated, to that path's parent: choosing
     * /data/refs stores /data. The raw selection is returned unchanged, including null when the
     * dialog returns nothing.
     */
    private String[] getDirUsingDialog(UpdatableConfigurationItemHolder itemHolder,
                                       ProjectPathsConfigurationItem projectPathsConfigurationItem) {

        NativeFileDialogConfig config = new NativeFileDialogConfig();
        config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);
        ConfigUtils.setInitialDir(config, projectPathsConfigurationItem.getReferenceDirPath());

        String[] files = getNativeFileDialogService().open(config);

        if (files != null && files.length == 1 && StringUtils.isNotEmpty(files[0])) {
            String path = files[0];
            String referenceFileParentDirPath = new File(path).getParent();

            projectPathsConfigurationItem.setReferenceDirPath(referenceFileParentDirPath);
            itemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);
        }
        return files;
    }

    /**
     * Opens a multi-file chooser that allows all extensions and starts at the stored reference
     * file path. Only the first selection sets the remembered path: the selection itself if it is
     * a directory, otherwise its parent. Picking /a/b/x.txt and /a/c/y.txt stores /a/b. The full
     * selection is returned as is.
     */
    private String[] getFileNameUsingDialog(UpdatableConfigurationItemHolder itemHolder,
                                            ProjectPathsConfigurationItem projectPathsConfigurationItem) {
        NativeFileDialogConfig config = new NativeFileDialogConfig();
        config.setStyle(NativeFileDialogStyle.FILE_OPEN_MULTI);

        ConfigUtils.setInitialFilepath(config, projectPathsConfigurationItem.getReferenceFilePath());
        boolean includeAllExtensions = true;
        ConfigUtils.setSupportedExtensions(config, includeAllExtensions);

        String[] files = getNativeFileDialogService().open(config);

        if (files != null && files.length > 0 && StringUtils.isNotEmpty(files[0])) {
            String path = files[0];
            File file = new File(path);
            projectPathsConfigurationItem.setReferenceFilePath(file.isDirectory() ? path : file.getParent());
            itemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);
        }

        return files;
    }

    private synchronized NativeFileDialogService getNativeFileDialogService() {
        return _nativeFileDialogService;
    }

    private PcRegistryService getPcRegistryService() {
        return _pcRegistryService;
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * Registers each descriptor as temp data and returns the registry ids in input order; an empty
     * list gives an empty list.
     */
    private List<String> populatePcRegistryData(List<ReferenceFileDescriptor> referenceFileDescriptors) {
        List<String> referenceFileIds = new ArrayList<>();

        for (ReferenceFileDescriptor referenceFileDescriptor : referenceFileDescriptors) {
            String referenceFileId = getPcRegistryService().addReferenceFileTempData(referenceFileDescriptor);
            referenceFileIds.add(referenceFileId);
        }

        return referenceFileIds;
    }

    /**
     * Reads each descriptor back from the registry by id rather than using the local objects. The
     * LinkedHashMap keeps the ids in registration order for PcDialogDataBuilder, and the built
     * entries are merged into dialogContent.
     */
    private void populateReferenceFilesDialogData(Map<String, Object> dialogContent, List<String> referenceFileIds) {
        Map<String, ReferenceFileDescriptor> referenceFileDescriptors = new LinkedHashMap<>();

        for (String referenceFileId : referenceFileIds) {
            ReferenceFileDescriptor referenceFileDescriptor = getPcRegistryService()
                                                                                    .getReferenceFileDescriptor(referenceFileId);

            referenceFileDescriptors.put(referenceFileId, referenceFileDescriptor);
        }

        PcDialogDataBuilder pcDialogBuilder = new PcDialogDataBuilder().setReferenceFiles(referenceFileDescriptors);

        dialogContent.putAll(pcDialogBuilder.build());
    }

    /**
     * Fills the two output lists. Each candidate's absolute path is compared with the absolute
     * path of every already-added file's descriptor, and the first match marks it as a duplicate.
     * An empty id array makes every candidate unique. Candidates are never compared with each
     * other, so one file picked twice in a single request is kept twice. Comparison is by exact
     * absolute-path string, so two spellings of the same file that differ after getAbsolutePath
     * count as different.
     */
    private void populateUniqueAndDuplicatedFiles(List<File> addingFileCandidates, String[] alreadyAddedFileIds,
                                                  List<File> uniqueFiles, List<String> duplicatedFilePaths) {
        for (File addingFileCandidate : addingFileCandidates) {
            boolean uniqueFile = true;
            String absolutePath = addingFileCandidate.getAbsolutePath();
            for (String alreadyAddedFileId : alreadyAddedFileIds) {

                ReferenceFileDescriptor referenceFileDescriptor = getPcRegistryService().getReferenceFileDescriptor(
                                                                                                                    alreadyAddedFileId);
                // An id the registry does not know aborts the whole action with a message-less
                // IllegalStateException before anything is registered.
                if (referenceFileDescriptor == null) {
                    throw new IllegalStateException();
                }
                String alreadyAddedFilePath = referenceFileDescriptor.getFilePath();
                if (absolutePath.equals(new File(alreadyAddedFilePath).getAbsolutePath())) {
                    uniqueFile = false;
                    break;
                }
            }
            if (uniqueFile) {
                uniqueFiles.add(addingFileCandidate);
            } else {
                duplicatedFilePaths.add(absolutePath);
            }
        }
    }

    private String prepareFileDuplicationsMessage(List<String> fileDuplications) {
        // Paths are joined with ", ", so ["/a/x", "/a/y"] is inserted as "/a/x, /a/y".
        return String.format(ALREADY_ADDED_FILES, String.join(", ", fileDuplications));
    }

    /**
     * Builds one descriptor per file from its absolute path, so relative inputs are resolved
     * against the process working directory.
     */
    private List<ReferenceFileDescriptor>
                                         prepareReferenceFileDescriptor(List<File> referenceFiles) {
        List<ReferenceFileDescriptor> referenceFileDescriptors = new ArrayList<>();

        for (File referenceFile : referenceFiles) {
            ReferenceFileDescriptor referenceFileDescriptor = new ReferenceFileDescriptor(
                                                                                          referenceFile.getAbsolutePath());

            referenceFileDescriptors.add(referenceFileDescriptor);
        }

        return referenceFileDescriptors;
    }

    /**
     * The order matters: the descriptors are built, then registered to get ids, and only then can
     * the dialog data be read back by those ids.
     */
    private void processReferenceFiles(List<File> referenceFiles,
                                       Map<String, Object> dialogContent) {
        List<ReferenceFileDescriptor> referenceFileDescriptors = prepareReferenceFileDescriptor(referenceFiles);

        List<String> referenceFileIds = populatePcRegistryData(referenceFileDescriptors);

        populateReferenceFilesDialogData(dialogContent, referenceFileIds);
    }

    /**
     * Returns null only when the chooser returns null, and longProcess treats that as nothing to
     * do. If the chooser returns an empty array, the result is an empty list instead.
     */
    private List<File> provideFilePaths(String[] filePaths, boolean addDirectory) {
        List<File> files = new ArrayList<>();
        if (filePaths == null || filePaths.length == 0) {
            UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager().getCurrentApplicationConfigurationItemHolder();

            ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);

            if (addDirectory) {
                filePaths = getDirUsingDialog(currentApplicationItemHolder, projectPathsConfigurationItem);
            } else {
                filePaths = getFileNameUsingDialog(currentApplicationItemHolder, projectPathsConfigurationItem);
            }

            if (filePaths == null) {
                return null;
            }
        } else if (filePaths.length == 1) {
            // A single entry may hold several paths joined by the splitter
            filePaths = filePaths[0].split(REFERENCE_FILE_PATHS_SPLITTER);
        }

        for (String path : filePaths) {
            File file = new File(path);
            if (file.isDirectory()) {
                // FileUtils.listFiles with null extensions and recursive false yields every
                // regular file directly inside the directory; subdirectories and their contents
                // are left out, and an empty directory adds nothing.
                List<File> subFiles = (List<File>) FileUtils.listFiles(file, null, false);
                files.addAll(subFiles);
            } else {
                // A nonexistent path is only logged, and the remaining paths are still processed.
                if (!file.exists()) {
                    LOG.error(FILE_DOES_NOT_EXIST + path);
                } else {
                    files.add(file);
                }
            }
        }
        return files;
    }

    private synchronized void setNativeFileDialogService(NativeFileDialogService nativeFileDialogService) {
        _nativeFileDialogService = nativeFileDialogService;
    }

    private void setPcRegistryService(PcRegistryService pcRegistryService) {
        _pcRegistryService = pcRegistryService;
    }

    /**
     * Applies the new content to the dialog element together with the init data of the
     * PROJECT_CREATION dialog in one atomic update.
     */
    private void updatePcDialog(Map<String, Object> dialogContent) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        InitDialogData initDialogData = getInitDialogDataCollector().getInitDialogData(
                                                                                       FrequentDialog.PROJECT_CREATION);

        atomicUpdateDialog(dialog, dialogContent, initDialogData);
    }

    /**
     * Service binding hooks that go through the private setters; each remove clears its field only
     * when the given service equals the one currently held.
     */
    protected void addNativeFileDialogService(NativeFileDialogService nativeFileDialogService) {
        setNativeFileDialogService(nativeFileDialogService);
    }

    protected void addPcRegistryService(PcRegistryService pcRegistryService) {
        setPcRegistryService(pcRegistryService);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        PcAddReferenceFileActionParameter param = (PcAddReferenceFileActionParameter) parameter;

        String[] alreadyAddedFileIds = param.getAlreadyAddedFileIds();
        // Null is rejected but an empty array is allowed, and it means no duplicate check is made.
        if (alreadyAddedFileIds == null) {
            throw new ActionServiceException(ALREADY_ADDED_FILES_MISSING);
        }
        // In desktop mode, missing paths fall through to the native chooser in provideFilePaths;
        // in any other mode they must be supplied.
        if (!ContextHolder.getContext().isDesktop()) {
            String[] filePaths = param.getFilePaths();
            if (filePaths == null || filePaths.length == 0) {
                throw new ActionServiceException(FILE_PATHS_MISSING);
            }
        }
    }

    @Override
    protected void longProcess(ProgressActionData data) throws ActionServiceException {
        PcAddReferenceFileActionParameter param = (PcAddReferenceFileActionParameter) data.getActionParam();

        List<File> addingFileCandidates = provideFilePaths(param.getFilePaths(), param.isAddDirectories());

        // Covers both a null result and an empty candidate list; in either case no registry entry,
        // message or dialog update is made.
        boolean continueAction = CollectionUtils.isNotEmpty(addingFileCandidates);

        if (continueAction) {
            String[] alreadyAddedFileIds = param.getAlreadyAddedFileIds();
            List<File> uniqueFiles = new ArrayList<>();
            List<String> duplicatedFilePaths = new ArrayList<>();

            populateUniqueAndDuplicatedFiles(addingFileCandidates, alreadyAddedFileIds, uniqueFiles,
                                             duplicatedFilePaths);

            Map<String, Object> dialogContent = new HashMap<>();
            // Runs even when every candidate was a duplicate, so the dialog is then updated from
            // an empty reference map.
            processReferenceFiles(uniqueFiles, dialogContent);

            if (!duplicatedFilePaths.isEmpty()) {
                // The duplicate notice is shown before the dialog update; files that were unique
                // are still added.
                displaySimpleMessage(data, WuiMessageDialogParam.DialogType.INFO, ADDING_REFERENCE_FILES_TITLE,
                                     prepareFileDuplicationsMessage(duplicatedFilePaths));
            }

            updatePcDialog(dialogContent);
        }
    }

    protected void removeNativeFileDialogService(NativeFileDialogService nativeFileDialogService) {
        if (getNativeFileDialogService().equals(nativeFileDialogService)) {
            setNativeFileDialogService(null);
        }
    }

    protected void removePcRegistryService(PcRegistryService pcRegistryService) {
        if (pcRegistryService.equals(getPcRegistryService())) {
            setPcRegistryService(null);
        }
    }
}
