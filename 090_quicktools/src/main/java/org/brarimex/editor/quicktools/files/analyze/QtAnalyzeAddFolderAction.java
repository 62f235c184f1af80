/*
 * Picks a folder, walks it recursively and builds a tree of QtStructure nodes that hold FileInfo
 * for each file whose extension the filter manager reports as supported. On desktop,
 * getFilesUsingDialog opens a native directory dialog that starts at the remembered analyze
 * directory; otherwise it reads the first entry of the parameter's file paths, which
 * checkParameter has checked beforehand. Both getFilesUsingDialog and getFilesFromPath go through
 * provideFileList, which draws one root id and hands it, with the root path, to every recursive
 * iterateDirs call. Progress is shared down the recursion: each directory splits its monitor into
 * one sub-monitor per entry.
 */
package org.brarimex.editor.quicktools.files.analyze;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.model.FileInfo;
import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class QtAnalyzeAddFolderAction extends AbstractAnalyzeAddFilesAction {
    protected static final String DIALOG_TITLE = Messages.getString("QtAnalyzeAddFolderAction.0"); //$NON-NLS-1$

    protected static final String DIRECTORY_NOT_EXISTING_VIEWABLE = Messages.getString("QtAnalyzeAddFolderAction.1"); //$NON-NLS-1$

    protected static final String DIRECTORY_TYPE_BAD_VIEWABLE = Messages.getString("QtAnalyzeAddFolderAction.2"); //$NON-NLS-1$

    /**
     * Not marked viewable, unlike the directory messages; checkParameter throws it only when
     * filePaths is null.
     */
    protected static final String FILE_PATHS_PARAMETER_BAD = "Directory path is null or empty string. Check parameter filePaths."; //$NON-NLS-1$

    @Override
    public Class<?> getParameterClass() {
        return QtAnalyzeAddFolderParameter.class;
    }

    /**
     * The dialog opens in the directory stored in the project paths configuration as the last
     * analyze-add-files folder.
     */
    private NativeFileDialogConfig createNativeFileDialogConfig() {
        NativeFileDialogConfig config = new NativeFileDialogConfig();
        config.setTitle(DIALOG_TITLE);
        String rememberedPath = getProjectPathsConfigurationItem().getQtAnalyzeAddFilesDirPath();
        config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);
        ConfigUtils.setInitialFilepath(config, rememberedPath);
        return config;
    }

    /**
     * An empty or null selection throws ProcessCancelledException instead of returning, so no path
     * ever reaches provideFileList after a cancel.
     */
    private String getPathUsingNativeDialog() {
        NativeFileDialogConfig config = createNativeFileDialogConfig();
        String[] dialogPaths = getNativeFileDialogService().open(config);
        if ((dialogPaths == null) || (dialogPaths.length == 0)) {
            // user canceled action
            throw new ProcessCancelledException();
        }
        // A directory-open dialog returns the chosen folder first; any further entries are
        // ignored.
        return dialogPaths[0];
    }

    /**
     * The same configuration item is read on each call, so the dialog sees a directory path stored
     * by an earlier run.
     */
    private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        return currentApplicationItemHolder
                .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
    }

    /**
     * Each directory becomes a node whose path is the directory and whose children are its
     * subfolders and kept files. For a folder A holding subfolder B with x.xml and a.txt, and
     * supported extensions [xml], the result is A -> [B -> [x.xml]]. A subfolder with no matching
     * files still appears as a node with an empty child list.
     */
    private QtStructure<FileInfo> iterateDirs(String parent, List<String> supportedExtensions, String rootId,
            String rootPath, ProcessMonitor mainMonitor) {
        List<QtStructure<FileInfo>> files = new ArrayList<>();
        // listFiles returns null when parent is not a readable directory, which is then treated
        // as an empty folder.
        File[] listFiles = new File(parent).listFiles();
        if (listFiles == null) {
            listFiles = new File[0];
        }
        // The iterator is advanced exactly once per entry, even for skipped files, so every
        // sub-monitor is consumed in order and the counts stay in step.
        Iterator<ProcessMonitor> monitorPerFileIterator = mainMonitor.createLinearSubMonitorsIterator(listFiles.length);
        for (File file : listFiles) {
            ProcessMonitor monitor = monitorPerFileIterator.next();
            String filePath = file.getPath();
            if (file.isDirectory()) {
                // The recursion hands the entry's own sub-monitor down, so that subfolder's
                // entries split only its share of the progress.
                files.add(iterateDirs(filePath, supportedExtensions, rootId, rootPath, monitor));
            } else if (FilenameUtils.isExtension(filePath, supportedExtensions)) {
                FileInfo fileInfo = packFileInfo(file, rootId, rootPath, monitor);
                // packFileInfo may return null; such files are left out rather than added as empty
                // leaves.
                if (fileInfo != null) {
                    files.add(new QtStructure<>(filePath, fileInfo));
                }
            }
        }

        return new QtStructure<>(parent, files);
    }

    /**
     * The node paths start from the absolute path, while packFileInfo receives the path as given;
     * a fresh id from FileInfo.getNextId() marks every leaf of this one folder.
     */
    private QtStructure<FileInfo> provideFileList(String directoryPath, ProcessMonitor mainMonitor) {
        File dir = new File(directoryPath);
        List<String> supportedExtensions = getFilterManagerServiceOSGi().getSupportedExtensions();
        String rootPath = dir.getAbsolutePath();
        return iterateDirs(rootPath, supportedExtensions, FileInfo.getNextId(), directoryPath, mainMonitor);
    }

    /**
     * Passes the component map to validateCommandId with the command id of this action.
     */
    protected void activate(Map<String, Object> map) {
        validateCommandId("QtAnalyzeAddFolder", map); //$NON-NLS-1$
    }

    /**
     * Runs only outside desktop mode, where the folder comes from the parameter; on desktop the
     * dialog supplies the path later. Only the first path is checked: it must exist and be a
     * directory.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        QtAnalyzeAddFolderParameter param = (QtAnalyzeAddFolderParameter) parameter;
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
    protected List<QtStructure<FileInfo>> getFilesFromPath(String path, ProcessMonitor mainMonitor) {
        // A whole folder yields a single root tree, wrapped as a one-element list.
        return Arrays.asList(provideFileList(path, mainMonitor));
    }

    @Override
    protected List<QtStructure<FileInfo>> getFilesUsingDialog(ProgressActionData progressActionData,
            ProcessMonitor mainMonitor) {
        QtAnalyzeAddFolderParameter param = (QtAnalyzeAddFolderParameter) progressActionData.getActionParam();
        // The dialog runs before notifyStart, so cancelling the selection ends the action before
        // any start notification is sent.
        String rootPath = ContextHolder.getContext().isDesktop() ? getPathUsingNativeDialog()
                : param.getFilePaths().get(0);
        notifyStart(progressActionData);
        return Arrays.asList(provideFileList(rootPath, mainMonitor));
    }
}
