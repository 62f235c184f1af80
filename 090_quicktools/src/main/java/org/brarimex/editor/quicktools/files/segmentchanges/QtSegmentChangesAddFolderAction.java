/*
 * Adds every txlf file under a folder, recursively, to the segment-changes grid as one tree per
 * folder. The folder comes from a native directory dialog on desktop when no paths are given, or
 * from the parameter otherwise. iterateDirs walks the folder and packFileInfo builds each leaf.
 * All files in one tree share a single root id from FileInfo.getNextId() and the folder path as
 * their root path.
 */
package org.brarimex.editor.quicktools.files.segmentchanges;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.model.FileInfo;
import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class QtSegmentChangesAddFolderAction extends AbstractSegmentChangesAddFilesAction {

    protected static final String DIALOG_TITLE = Messages.getString("QtSegmentChangesAddFolderAction.0");

    protected static final String DIRECTORY_NOT_EXISTING_VIEWABLE = Messages
            .getString("QtSegmentChangesAddFolderAction.1");

    protected static final String DIRECTORY_TYPE_BAD_VIEWABLE = Messages.getString("QtSegmentChangesAddFolderAction.2");

    protected static final String FILE_PATHS_PARAMETER_BAD = "Directory path is null or empty string. Check parameter filePaths.";

    @Override
    public Class<?> getParameterClass() {
        return QtSegmentChangesAddFolderParameter.class;
    }

    /**
     * Directory-only dialog with no extension filter, starting at the remembered folder.
     */
    private NativeFileDialogConfig createNativeFileDialogConfig() {
        NativeFileDialogConfig config = new NativeFileDialogConfig();
        config.setTitle(DIALOG_TITLE);
        String rememberedPath = getProjectPathsConfigurationItem().getQtSegmentChangesDirPath();
        config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);
        ConfigUtils.setInitialFilepath(config, rememberedPath);
        return config;
    }

    private String getPathUsingNativeDialog() {
        NativeFileDialogConfig config = createNativeFileDialogConfig();
        String[] dialogPaths = getNativeFileDialogService().open(config);
        // Only the first returned path is used; a null or empty result stops the action as
        // cancelled.
        if (dialogPaths == null || dialogPaths.length == 0) {
            throw new ActionServiceException(USER_CANCELED_ACTION);
        }
        return dialogPaths[0];
    }

    private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        return currentApplicationItemHolder
                .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
    }

    // Builds the directory tree recursively, keeping only files with a supported extension
    private QtStructure<XmlFileInfo> iterateDirs(String parent, List<String> supportedExtensions, String rootId,
            String rootPath, ProcessMonitor mainMonitor) {
        List<QtStructure<XmlFileInfo>> files = new ArrayList<>();
        File[] listFiles = new File(parent).listFiles();
        // A path that cannot be listed is treated as an empty folder, giving a node with no
        // children.
        if (listFiles == null) {
            listFiles = new File[0];
        }
        // One sub-monitor per directory entry, including entries skipped for their extension. A
        // subfolder uses its slot as the main monitor for its own recursive split.
        Iterator<ProcessMonitor> monitorPerFileIterator = mainMonitor.createLinearSubMonitorsIterator(listFiles.length);
        for (File file : listFiles) {
            ProcessMonitor monitor = monitorPerFileIterator.next();
            String filePath = file.getPath();
            if (file.isDirectory()) {
                files.add(iterateDirs(filePath, supportedExtensions, rootId, rootPath, monitor));
            } else if (FilenameUtils.isExtension(filePath, supportedExtensions)) {
                files.add(new QtStructure<>(filePath, packFileInfo(file, rootId, rootPath, monitor)));
            }
        }
        // Subfolders are kept as child nodes even when they hold no matching files.
        return new QtStructure<>(parent, files);
    }

    private QtStructure<XmlFileInfo> provideFileList(String directoryPath, ProcessMonitor mainMonitor) {
        File dir = new File(directoryPath);
        List<String> supportedExtensions = Arrays.asList("txlf");
        // The tree root carries the absolute path, while each entry's root path keeps
        // directoryPath as given. For a relative input like "in", the two differ.
        String rootPath = dir.getAbsolutePath();
        // A fresh root id is taken for every call, so each folder tree gets its own id.
        return iterateDirs(rootPath, supportedExtensions, FileInfo.getNextId(), directoryPath, mainMonitor);
    }

    @Override
    protected void activate(Map<String, Object> map) {
        validateCommandId("qtSegmentChangesAddFolder", map);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        QtSegmentChangesAddFolderParameter param = (QtSegmentChangesAddFolderParameter) parameter;
        // Outside desktop only the first path is checked and used. The list must be non-null, and
        // that path must exist and be a directory; each failure gives its own error.
        if (!ContextHolder.getContext().isDesktop()) {
            if (param.getFilePaths() == null) {
                throw new ActionServiceException(FILE_PATHS_PARAMETER_BAD);
            }
            File file = new File(param.getFilePaths().get(0));
            if (!file.exists()) {
                throw new ActionServiceException(DIRECTORY_NOT_EXISTING_VIEWABLE, true);
            }
            if (!file.isDirectory()) {
                throw new ActionServiceException(DIRECTORY_TYPE_BAD_VIEWABLE, true);
            }
        }
    }

    @Override
    protected List<QtStructure<XmlFileInfo>> getFilesUsingDialog(ProgressActionData progressActionData,
            ProcessMonitor mainMonitor) {
        QtSegmentChangesAddFolderParameter param = (QtSegmentChangesAddFolderParameter) progressActionData
                .getActionParam();
        // On desktop the directory dialog supplies the folder; elsewhere the first parameter path
        // is read.
        String rootPath = ContextHolder.getContext().isDesktop() ? getPathUsingNativeDialog()
                : param.getFilePaths().get(0);
        notifyStart(progressActionData);
        return Arrays.asList(provideFileList(rootPath, mainMonitor));
    }

    @Override
    List<QtStructure<XmlFileInfo>> getFilesFromPath(String path, ProcessMonitor mainMonitor) {
        return Arrays.asList(provideFileList(path, mainMonitor));
    }
}
