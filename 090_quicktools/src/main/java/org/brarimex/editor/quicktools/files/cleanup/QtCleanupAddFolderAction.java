/*
 * Collects every file with the txlf extension under one chosen folder, recursively, into a single
 * QtStructure tree of XmlFileInfo leaves for the cleanup tool. On the desktop the folder comes
 * from a native directory dialog opened at the remembered cleanup directory. Elsewhere it is the
 * first entry of the parameter's filePaths, which checkParameter requires to exist and be a
 * directory. provideFileList fixes the extension list, the absolute root and one root id, and
 * iterateDirs walks the tree while splitting the progress monitor among each directory's entries.
 */
package org.brarimex.editor.quicktools.files.cleanup;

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

/**
 * Key - QtCleanupAddFolder
 */
public class QtCleanupAddFolderAction extends AbstractCleanupAddFilesAction {

    protected static final String DIALOG_TITLE = Messages.getString("QtCleanupAddFolderAction.0"); //$NON-NLS-1$

    protected static final String DIRECTORY_NOT_EXISTING_VIEWABLE = Messages
            .getString("QtCleanupAddFolderAction.1"); //$NON-NLS-1$

    protected static final String DIRECTORY_TYPE_BAD_VIEWABLE = Messages
            .getString("QtCleanupAddFolderAction.2"); //$NON-NLS-1$

    protected static final String FILE_PATHS_PARAMETER_BAD = "Directory path is null or empty string. Check parameter filePaths."; //$NON-NLS-1$

    @Override
    public Class<?> getParameterClass() {

        return QtCleanupAddFolderParameter.class;
    }

    /**
     * Builds a directory-open dialog config whose initial path is the cleanup directory held by
     * the current application's ProjectPathsConfigurationItem.
     */
    private NativeFileDialogConfig createNativeFileDialogConfig() {

        final NativeFileDialogConfig config = new NativeFileDialogConfig();

        config.setTitle(DIALOG_TITLE);
        final String rememberedPath = getProjectPathsConfigurationItem()
                .getQtCleanupDirPath();
        config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);
        ConfigUtils.setInitialFilepath(config, rememberedPath);

        return config;
    }

    /**
     * A null or empty dialog result counts as a cancel and aborts the action with an
     * ActionServiceException; when several paths come back, only the first is scanned.
     */
    private String getPathUsingNativeDialog() {

        final NativeFileDialogConfig config = createNativeFileDialogConfig();

        final String[] dialogPaths = getNativeFileDialogService().open(config);

        if ((dialogPaths == null) || (dialogPaths.length == 0)) {

            throw new ActionServiceException("User canceled action."); //$NON-NLS-1$
        }

        return dialogPaths[0];
    }

    private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {

        final UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();

        return currentApplicationItemHolder
                .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
    }

    /**
     * Returns the node for parent: each subdirectory becomes a child built by a recursive call,
     * each file with a supported extension becomes a leaf holding packFileInfo's result, and any
     * other file is skipped. rootId and rootPath pass unchanged to every depth, so all leaves of
     * one scan share them. The monitor is split into as many linear sub-monitors as the directory
     * has entries (5 entries give 5 sub-monitors), and each subdirectory or matching file takes
     * the next one.
     */
    private QtStructure<XmlFileInfo> iterateDirs(final String parent,
            final List<String> supportedExtensions, final String rootId,
            final String rootPath, final ProcessMonitor mainMonitor) {

        final List<QtStructure<XmlFileInfo>> files = new ArrayList<>();
        // listFiles() returns null when the path is not a readable directory, and it is then
        // treated as empty; callers check existence and type first only
        // outside the desktop.
        final File[] foundFiles = new File(parent).listFiles();
        final File[] listFiles = (foundFiles == null) ? new File[0] : foundFiles;

        final Iterator<ProcessMonitor> monitorPerFileIterator = mainMonitor
                .createLinearSubMonitorsIterator(listFiles.length);

        for (final File file : listFiles) {

            final String filePath = file.getPath();

            // Testing for a directory first means a folder named like x.txlf is descended into
            // rather than packed as a file.
            if (file.isDirectory()) {
                files.add(iterateDirs(filePath, supportedExtensions, rootId,
                        rootPath, monitorPerFileIterator.next()));
            } else if (FilenameUtils.isExtension(filePath,
                    supportedExtensions)) {
                files.add(new QtStructure<XmlFileInfo>(filePath,
                        packFileInfo(file, rootId, rootPath,
                                monitorPerFileIterator.next())));
            }
        }

        return new QtStructure<XmlFileInfo>(parent, files);
    }

    private QtStructure<XmlFileInfo> provideFileList(
            final String directoryPath, final ProcessMonitor mainMonitor) {

        final File dir = new File(directoryPath);

        // FilenameUtils.isExtension compares case-sensitively, so a name ending in .TXLF is
        // skipped.
        final List<String> supportedExtensions = Arrays.asList("txlf"); //$NON-NLS-1$
        // The tree root carries the absolute path, while the rootPath handed to leaves stays as
        // given; for the relative argument docs run from /work, the root node path is /work/docs
        // but each leaf gets docs.
        final String rootPath = dir.getAbsolutePath();

        // getNextId is called once per scan, so every leaf of this folder shares one root id.
        return iterateDirs(rootPath, supportedExtensions,
                FileInfo.getNextId(), directoryPath, mainMonitor);
    }

    @Override
    protected void activate(final Map<String, Object> map) {

        validateCommandId("QtCleanupAddFolder", map); //$NON-NLS-1$
    }

    /**
     * On the desktop nothing is checked, since the folder is picked by dialog later. Elsewhere a
     * null or empty list fails with an internal message, and only the first path is then checked,
     * failing with a viewable message if it does not exist or is not a directory.
     */
    @Override
    protected void checkParameter(final Object parameter)
            throws ActionServiceException {

        final QtCleanupAddFolderParameter param = (QtCleanupAddFolderParameter) parameter;

        if (!ContextHolder.getContext().isDesktop()) {

            if ((param.getFilePaths() == null) || param.getFilePaths().isEmpty()) {
                throw new ActionServiceException(FILE_PATHS_PARAMETER_BAD);
            }

            final File file = new File(param.getFilePaths().get(0));

            if (!file.exists()) {
                throw new ActionServiceException(DIRECTORY_NOT_EXISTING_VIEWABLE, true);
            }

            if (!file.isDirectory()) {
                throw new ActionServiceException(DIRECTORY_TYPE_BAD_VIEWABLE, true);
            }
        }
    }

    @Override
    protected List<QtStructure<XmlFileInfo>> getFilesUsingDialog(final ProgressActionData progressActionData,
            final ProcessMonitor mainMonitor) {

        final QtCleanupAddFolderParameter param = (QtCleanupAddFolderParameter) progressActionData.getActionParam();
        // The dialog opens before notifyStart, so a cancel throws before any start is reported.
        final String rootPath = ContextHolder.getContext().isDesktop()
                ? getPathUsingNativeDialog()
                : param.getFilePaths().get(0);

        notifyStart(progressActionData);

        return Arrays.asList(provideFileList(rootPath, mainMonitor));
    }

    @Override
    List<QtStructure<XmlFileInfo>> getFilesFromPath(final String path, final ProcessMonitor monitor) {

        return Arrays.asList(provideFileList(path, monitor));
    }
}
