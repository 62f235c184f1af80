/*
 * Resolves the files an add-reference action works on. provideFilePaths takes paths from the
 * request or, on desktop only, opens a native directory or multi-file dialog. It then expands
 * directories one level and drops paths that do not exist. Both dialogs start from locations kept
 * in the application's ProjectPathsConfigurationItem and write the new choice back through the
 * holder. The dialog service arrives through addNativeFileDialogService and leaves through
 * removeNativeFileDialogService, behind synchronized accessors.
 */
package org.brarimex.editor.project.actions.files;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogService;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.actions.commons.AbstractProjectAction;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractAddReferenceFilesAction extends AbstractProjectAction {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractAddReferenceFilesAction.class);

    /**
     * Lets a single request string carry several paths, for example "a.txt;b.txt".
     */
    private static final String SPLITTER = ";";

    /**
     * Read and written only through the synchronized accessors; it stays null until a service is
     * added and becomes null again after that same service is removed.
     */
    private NativeFileDialogService _nativeDialog;

    private String[] getDirUsingDialog() {
        NativeFileDialogConfig config = new NativeFileDialogConfig();
        config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);

        // Attempt to use older directory path if dialog was shown
        // previously
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
                .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
        // The directory dialog opens at the stored reference directory path, which is separate
        // from the reference file path used by the file dialog.
        ConfigUtils.setInitialDir(config, projectPathsConfigurationItem.getReferenceDirPath());

        String[] files = getNativeDialog().open(config);
        if (files != null) {
            // Save selected reference directory for future requests
            if (StringUtils.isNotEmpty(files[0])) {
                String path = files[0];
                String referenceFileParentDirPath = new File(path).getParent();
                projectPathsConfigurationItem.setReferenceDirPath(referenceFileParentDirPath);
                // Writing the item back through the holder is what makes the new start directory
                // apply to later dialogs.
                currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);
            }
        }

        return files;
    }

    private String[] getFileNameUsingDialog() {
        NativeFileDialogConfig config = new NativeFileDialogConfig();
        config.setStyle(NativeFileDialogStyle.FILE_OPEN_MULTI);

        // Setup supported file types for opening file filter
        boolean includeAllExtensions = true;
        // The flag is passed as true to ConfigUtils.setSupportedExtensions when building the file
        // filter.
        ConfigUtils.setSupportedExtensions(config, includeAllExtensions);

        // Attempt to use older directory path if dialog was shown
        // previously
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
                .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
        ConfigUtils.setInitialFilepath(config, projectPathsConfigurationItem.getReferenceFilePath());

        String[] files = getNativeDialog().open(config);
        // A null or empty selection leaves the stored path unchanged and is returned as is.
        if (files != null && files.length > 0) {
            // Save selected reference directory for future requests
            if (StringUtils.isNotEmpty(files[0])) {
                // The first entry is tested for emptiness, but the last selected entry is the one
                // saved.
                String path = files[files.length - 1];
                saveSelectedFilePath(path, currentApplicationItemHolder, projectPathsConfigurationItem);
            }
        }

        return files;
    }

    private synchronized NativeFileDialogService getNativeDialog() {
        return _nativeDialog;
    }

    private void saveSelectedFilePath(String path, UpdatableConfigurationItemHolder itemHolder,
            ProjectPathsConfigurationItem projectPathsConfigurationItem) {

        final File file = new File(path);

        // A file path is reduced to its directory, so "/refs/a.txt" is stored as "/refs"; a
        // directory is stored unchanged.
        if (!file.isDirectory()) {
            path = file.getParent();
        }

        projectPathsConfigurationItem.setReferenceFilePath(path);
        itemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);
    }

    private synchronized void setNativeDialog(NativeFileDialogService nativeDialog) {
        _nativeDialog = nativeDialog;
    }

    protected void addNativeFileDialogService(NativeFileDialogService service) {
        setNativeDialog(service);
    }

    protected List<File> provideFilePaths(String[] filePaths, boolean addDirectory, final boolean isDesktop) {

        List<File> files = new ArrayList<>();

        // Get file paths from native dialog
        if ((filePaths == null) || (filePaths.length == 0)) {

            // Without a desktop there is no native dialog, so missing paths are an error rather
            // than a prompt.
            if (!isDesktop) {
                throw new ActionServiceException("Empty filePath parameter");
            }

            if (addDirectory) {
                filePaths = getDirUsingDialog();
            } else {
                filePaths = getFileNameUsingDialog();
            }

            // A null dialog result returns null, which the caller treats as cancellation; an empty
            // array goes on to produce an empty list.
            if (filePaths == null) {
                return null;
            }
        }
        // Check delimited filePaths string
        else {
            // Only a single-element array is split on ";", and dialog results are never split; two
            // or more elements are used as they are.
            if (filePaths.length == 1) {
                filePaths = filePaths[0].split(SPLITTER);
            }
        }

        // Add files from file path string
        for (String path : filePaths) {
            File file = new File(path);

            if (file.isDirectory()) {
                // With null extensions and recursion false, FileUtils.listFiles returns every file
                // directly inside the directory, leaving out files in its subdirectories.
                Collection<File> subFiles = FileUtils.listFiles(file, null, false);
                files.addAll(subFiles);
            } else if (!file.exists()) {
                // Missing paths are logged and skipped rather than failing, so the result may hold
                // fewer files than were requested.
                LOG.error("File does not exist {}", path);
            } else {
                files.add(file);
            }
        }
        return files;
    }

    protected void removeNativeFileDialogService(NativeFileDialogService service) {
        // The service is cleared only if it is the one currently held; removing a different
        // service leaves the current one in place.
        if (service.equals(getNativeDialog())) {
            setNativeDialog(null);
        }
    }
}
