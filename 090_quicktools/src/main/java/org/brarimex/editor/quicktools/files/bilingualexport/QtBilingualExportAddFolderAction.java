/*
 * Adds every TXLF file under a chosen directory, recursively, as a tree of QtStructure nodes that
 * mirrors the folders. On desktop the directory comes from a native dialog; otherwise it is the
 * first entry of filePaths. provideFileList makes the path absolute and draws one id from
 * FileInfo.getNextId for the whole tree. iterateDirs then walks the tree and splits each
 * directory's progress monitor linearly over its entries. Subdirectories always become nodes, even
 * when they hold no TXLF file, and only files with the txlf extension become leaves.
 */
package org.brarimex.editor.quicktools.files.bilingualexport;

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

public class QtBilingualExportAddFolderAction extends AbstractBilingualExportAddFilesAction {

    protected static final String DIALOG_TITLE = Messages.getString("QtBilingualExportAddFolderAction.0");//$NON-NLS-1$

    protected static final String DIRECTORY_NOT_EXISTING_VIEWABLE = Messages
            .getString("QtBilingualExportAddFolderAction.1");//$NON-NLS-1$

    protected static final String DIRECTORY_TYPE_BAD_VIEWABLE = Messages
            .getString("QtBilingualExportAddFolderAction.2");//$NON-NLS-1$

    protected static final String FILE_PATHS_PARAMETER_BAD = "Directory path is null or empty string. Check parameter filePaths."; //$NON-NLS-1$

    @Override
    public Class<?> getParameterClass() {
        return QtBilingualExportAddFolderParameter.class;
    }

    /**
     * Directory-open dialog with no extension filter, starting in the remembered bilingual-export
     * directory.
     */
    private NativeFileDialogConfig createNativeFileDialog() {
        NativeFileDialogConfig config = new NativeFileDialogConfig();

        config.setTitle(DIALOG_TITLE);

        String rememberedPath = getProjectPathsConfigurationItem().getQtBilingualExportDirPath();

        config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);
        ConfigUtils.setInitialFilepath(config, rememberedPath);

        return config;
    }

    /**
     * Treats a null or empty result as a cancel and throws. Only the first returned path is used.
     */
    private String getPathUsingNativeDialog() {
        NativeFileDialogConfig config = createNativeFileDialog();

        String[] dialogPaths = getNativeFileDialogService().open(config);

        if (dialogPaths == null || dialogPaths.length == 0) {
            throw new ActionServiceException("User canceled action.");
        }

        return dialogPaths[0];
    }

    private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();

        return currentApplicationItemHolder.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
    }

    /**
     * Recursively builds the node for parent. Every entry gets a sub-monitor, including skipped
     * non-TXLF files. For example, 2 subfolders plus 3 files, one of them .txlf, give 5
     * sub-monitors and 3 child nodes. Children follow the order of File.listFiles, which is
     * unspecified.
     */
    private QtStructure<XmlFileInfo> iterateDirs(String parent, List<String> supportedExtensions, String rootId,
            ProcessMonitor mainMonitor) {
        List<QtStructure<XmlFileInfo>> files = new ArrayList<QtStructure<XmlFileInfo>>();
        // listFiles returns null when parent is not a readable directory; such a folder is
        // treated as empty.
        File[] listFiles = new File(parent).listFiles();
        if (listFiles == null) {
            listFiles = new File[0];
        }
        Iterator<ProcessMonitor> monitorPerFileIterator = mainMonitor
                .createLinearSubMonitorsIterator(listFiles.length);
        for (File file : listFiles) {
            ProcessMonitor monitor = monitorPerFileIterator.next();
            String filePath = file.getPath();
            // The subfolder's sub-monitor is split again across that folder's own entries.
            if (file.isDirectory()) {
                files.add(iterateDirs(filePath, supportedExtensions, rootId, monitor));
            } else {
                // FilenameUtils.isExtension matches the exact extension string, so a.TXLF is not
                // matched.
                if (FilenameUtils.isExtension(filePath, supportedExtensions)) {
                    // Every leaf in one tree carries the same rootId.
                    files.add(new QtStructure<XmlFileInfo>(filePath, packFileInfo(file, rootId, monitor)));
                }
            }
        }
        return new QtStructure<XmlFileInfo>(parent, files);
    }

    /**
     * Making the path absolute means the root node and all child paths are absolute; for example,
     * a relative "in" becomes the working directory plus "in". Each call draws a new id.
     */
    private QtStructure<XmlFileInfo> provideFileList(String directoryPath, ProcessMonitor mainMonitor) {
        File dir = new File(directoryPath);
        List<String> supportedExtensions = Arrays.asList("txlf");
        String rootPath = dir.getAbsolutePath();
        return iterateDirs(rootPath, supportedExtensions, FileInfo.getNextId(), mainMonitor);
    }

    @Override
    protected void activate(Map<String, Object> map) {
        validateCommandId("QtBilingualExportAddFolder", map);
    }

    /**
     * Desktop runs skip validation because the dialog supplies the path. Otherwise a null or empty
     * list is an internal error, while a missing path or a non-directory uses the user-visible
     * messages (flag true). Only the first path is checked.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        QtBilingualExportAddFolderParameter param = (QtBilingualExportAddFolderParameter) parameter;

        if (ContextHolder.getContext().isDesktop()) {
            return;
        }

        if (param.getFilePaths() == null || param.getFilePaths().isEmpty()) {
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

    @Override
    protected List<QtStructure<XmlFileInfo>> getFilesUsingDialog(ProgressActionData progressActionData,
            ProcessMonitor mainMonitor) {

        QtBilingualExportAddFolderParameter param = (QtBilingualExportAddFolderParameter) progressActionData
                .getActionParam();

        // Any paths after the first are ignored.
        String rootPath = ContextHolder.getContext().isDesktop() ? getPathUsingNativeDialog()
                : param.getFilePaths().get(0);
        notifyStart(progressActionData);
        // The result is always one root node, even when it has no children.
        return Arrays.asList(provideFileList(rootPath, mainMonitor));
    }

    /**
     * Not validated here; an unreadable or missing directory yields an empty root node, because
     * iterateDirs treats a null listing as empty.
     */
    @Override
    List<QtStructure<XmlFileInfo>> getFilesFromPath(String path, ProcessMonitor mainMonitor) {
        return Arrays.asList(provideFileList(path, mainMonitor));
    }
}
