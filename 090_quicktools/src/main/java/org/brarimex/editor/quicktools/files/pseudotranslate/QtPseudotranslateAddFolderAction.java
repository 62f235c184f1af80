/*
 * Adds a whole directory tree to the pseudotranslate list. The root comes from a native directory
 * dialog on desktop, or from the first entry of the parameter's paths otherwise. provideFileList
 * resolves the root, fetches the supported extensions and one fresh root id, and hands them to
 * iterateDirs. iterateDirs recurses through the tree, building one QtStructure per directory that
 * holds subdirectory nodes and FileInfo leaves. Both getFilesUsingDialog and getFilesFromPath
 * return a one-element list holding the root node.
 */
package org.brarimex.editor.quicktools.files.pseudotranslate;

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

public class QtPseudotranslateAddFolderAction extends AbstractPseudotranslateAddFilesAction {
	
	protected static final String DIALOG_TITLE = Messages.getString("QtPseudotranslateAddFolderAction.0");

    /**
     * Raised with the extra true argument, as is DIRECTORY_TYPE_BAD_VIEWABLE, unlike
     * FILE_PATHS_PARAMETER_BAD.
     */
    protected static final String DIRECTORY_NOT_EXISTING_VIEWABLE =
            Messages.getString("QtPseudotranslateAddFolderAction.1");

    protected static final String DIRECTORY_TYPE_BAD_VIEWABLE = Messages.getString("QtPseudotranslateAddFolderAction.2");

    protected static final String FILE_PATHS_PARAMETER_BAD = "Directory path is null or empty string. Check parameter filePaths.";

    @Override
    public Class<?> getParameterClass() {
        return QtPseudotranslateAddFolderParameter.class;
    }

    /**
     * Sets no extension filter because only a directory is picked. The dialog starts at the
     * remembered pseudotranslate directory.
     */
    private NativeFileDialogConfig createNativeFileDialogConfig() {
        NativeFileDialogConfig config = new NativeFileDialogConfig();
        config.setTitle(DIALOG_TITLE);
        String rememberedPath = getProjectPathsConfigurationItem().getQtPseudotranslateFileDirPath();
        config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);
        ConfigUtils.setInitialFilepath(config, rememberedPath);
        return config;
    }

    /**
     * Only the first selected path is used. A null or empty result throws
     * ProcessCancelledException, where the add-file action throws ActionServiceException instead.
     */
    private String getPathUsingNativeDialog() {
        NativeFileDialogConfig config = createNativeFileDialogConfig();
        String[] dialogPaths = getNativeFileDialogService().open(config);
        if (dialogPaths != null && dialogPaths.length != 0) {
            return dialogPaths[0];
        } else {
            throw new ProcessCancelledException();
        }
    }

    private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        return currentApplicationItemHolder.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
    }

    /**
     * rootId and rootPath pass unchanged down the whole recursion, so every leaf's FileInfo refers
     * to the same root. Each listing entry takes one of listFiles.length sub-monitors. For
     * example, a folder with four entries splits its monitor in four, and a subdirectory among
     * them subdivides its own quarter again for its contents.
     */
    private QtStructure<FileInfo> iterateDirs(String parent, List<String> supportedExtensions, String rootId,
            String rootPath, ProcessMonitor mainMonitor) {
        List<QtStructure<FileInfo>> files = new ArrayList<>();
        File[] listFiles = new File(parent).listFiles();
        // unreadable directory: keep it as an empty node
        if (listFiles == null) {
            return new QtStructure<>(parent, files);
        }
        Iterator<ProcessMonitor> monitorPerFileIterator = mainMonitor
                .createLinearSubMonitorsIterator(listFiles.length);
        // Entries follow File.listFiles order, which is unspecified. Files with unsupported
        // extensions are skipped but still use up their monitor slot.
        for (File file : listFiles) {
            ProcessMonitor monitor = monitorPerFileIterator.next();
            String filePath = file.getPath();
            if (file.isDirectory()) {
                // Subdirectories are added even when they hold no supported files, so empty
                // folders appear as empty nodes.
                files.add(iterateDirs(filePath, supportedExtensions, rootId, rootPath, monitor));
            } else if (FilenameUtils.isExtension(filePath, supportedExtensions)) {
                FileInfo fileInfo = packFileInfo(file, rootId, rootPath, monitor);
                // A file whose packFileInfo returns null is left out of its parent node.
                if (fileInfo != null) {
                    files.add(new QtStructure<>(filePath, fileInfo));
                }
            }
        }
        return new QtStructure<>(parent, files);
    }
    
    /**
     * The absolute path becomes the top node's key and the walk's start point. The caller's
     * unmodified directoryPath is what packFileInfo receives as rootPath.
     */
    private QtStructure<FileInfo> provideFileList(String directoryPath, ProcessMonitor mainMonitor) {
        File dir = new File(directoryPath);
        List<String> supportedExtensions = getFilterManagerServiceOSGi().getSupportedExtensions();
        String rootPath = dir.getAbsolutePath();
        // FileInfo.getNextId is called once per added folder, so all files of one folder share a
        // root id.
        return iterateDirs(rootPath, supportedExtensions, FileInfo.getNextId(), directoryPath, mainMonitor);
    }

    @Override
    protected void activate(Map<String, Object> map) {
        validateCommandId("QtPseudoTranslateAddFolder", map);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        QtPseudotranslateAddFolderParameter param = (QtPseudotranslateAddFolderParameter) parameter;
        if (!ContextHolder.getContext().isDesktop()) {
            // Unlike the add-file action, an empty list is rejected too. Only the first entry is
            // checked and later entries are ignored.
            if (param.getFilePaths() == null || param.getFilePaths().isEmpty()) {
                throw new ActionServiceException(FILE_PATHS_PARAMETER_BAD);
            } else {
                File file = new File(param.getFilePaths().get(0));
                // A missing path fails first; an existing path that is not a directory fails with
                // the type message.
                if (!file.exists()) {
                    throw new ActionServiceException(DIRECTORY_NOT_EXISTING_VIEWABLE, true);
                } else if (!file.isDirectory()) {
                    throw new ActionServiceException(DIRECTORY_TYPE_BAD_VIEWABLE, true);
                }
            }
        }
    }

    @Override
	protected List<QtStructure<FileInfo>> getFilesFromPath(String path, ProcessMonitor mainMonitor) {
		return Arrays.asList(provideFileList(path, mainMonitor));
	}

    @Override
    protected List<QtStructure<FileInfo>> getFilesUsingDialog(ProgressActionData progressActionData, ProcessMonitor mainMonitor) {
        QtPseudotranslateAddFolderParameter param = (QtPseudotranslateAddFolderParameter) progressActionData.getActionParam();
        // get(0) relies on checkParameter having rejected a null or empty list off desktop. On
        // desktop the dialog runs before notifyStart, so cancelling throws before progress begins.
        final String rootPath = ContextHolder.getContext().isDesktop() ? getPathUsingNativeDialog() : param.getFilePaths().get(0);
        notifyStart(progressActionData);
        return Arrays.asList(provideFileList(rootPath, mainMonitor));
    }

}
