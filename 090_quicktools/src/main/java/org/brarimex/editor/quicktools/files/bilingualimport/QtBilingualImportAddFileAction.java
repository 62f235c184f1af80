/*
 * Imports individually chosen bilingual files. When no explicit paths are given,
 * getFilesUsingDialog takes them from a multi-select native dialog on desktop, filtered to the
 * supported extensions and opened at the remembered folder, or otherwise from the action
 * parameter. Each path becomes one leaf built by packFileInfo with no root id or root path, and
 * paths whose file info is null are dropped.
 */
package org.brarimex.editor.quicktools.files.bilingualimport;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.commons.BilingualWordConstants;
import org.brarimex.editor.quicktools.services.model.BilingualWordFileInfo;
import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtBilingualImportAddFileAction extends AbstractBilingualImportAddFilesAction {

    private static final Logger LOG = LoggerFactory.getLogger(QtBilingualImportAddFileAction.class);
    protected static final String DIALOG_TITLE = Messages.getString("QtBilingualImportAddFileAction.1"); //$NON-NLS-1$
    /**
     * Thrown by checkParameter outside desktop when the parameter has no path list.
     */
    protected static final String FILE_PATHS_PARAMETER_BAD = "File path is null or empty. Check parameter filePaths."; //$NON-NLS-1$

    /**
     * Names the parameter type this action expects; checkParameter and getFilesUsingDialog cast to
     * it.
     */
    public Class<?> getParameterClass() {
        return QtBilingualImportAddFileActionParameter.class;
    }

    /**
     * Builds a multi-file open dialog whose filter lists each supported extension with its
     * description, passing allSupported true and all false to ConfigUtils.
     */
    private NativeFileDialogConfig createNativeFileDialogConfig() {
        final NativeFileDialogConfig config = new NativeFileDialogConfig();
        config.setTitle(DIALOG_TITLE);
        final boolean allSupported = true;
        final boolean all = false;

        List<String> suppotedExtensions = new ArrayList<String>();
        suppotedExtensions.addAll(Arrays.asList(BilingualWordConstants.SUPPORTED_EXTENSIONS));
        List<String> supportedExtensionsPrettyNames = new ArrayList<String>();
        supportedExtensionsPrettyNames.addAll(Arrays.asList(BilingualWordConstants.SUPPORTED_EXTENSIONS_DESCRIPTION));

        // Folder saved by storeSelectedPath after an earlier desktop import, used as the dialog's
        // starting location.
        String rememberedPath = getProjectPathsConfigurationItem().getQtBilingualImportDirPath();
        ConfigUtils.setSupportedExtensions(config, suppotedExtensions, supportedExtensionsPrettyNames, allSupported,
                all);
        config.setStyle(NativeFileDialogStyle.FILE_OPEN_MULTI);
        ConfigUtils.setInitialFilepath(config, rememberedPath);
        return config;
    }

    /**
     * Returns a fixed-size list backed by the dialog's array; a null or empty array counts as
     * cancellation.
     */
    private List<String> getPathUsingNativeDialog() {

        final NativeFileDialogConfig config = createNativeFileDialogConfig();
        String[] dialogPaths = getNativeFileDialogService().open(config);
        if ((dialogPaths == null) || (dialogPaths.length == 0)) {
            throw new ActionServiceException(USER_CANCELED_ACTION);
        }
        return Arrays.asList(dialogPaths);

    }

    private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {

        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        return currentApplicationItemHolder
                .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
    }

    protected void activate(Map<String, Object> map) {
        validateCommandId("QtBilingualImportAddFiles", map); //$NON-NLS-1$

    }

    /**
     * Checks only outside desktop, because on desktop the paths come from the dialog. A null list
     * is rejected, while missing files are just logged.
     */
    protected void checkParameter(Object parameter) throws ActionServiceException {
        QtBilingualImportAddFileActionParameter param = (QtBilingualImportAddFileActionParameter) parameter;
        if (!ContextHolder.getContext().isDesktop()) {
            if ((param.getFilePaths() == null)) {
                throw new ActionServiceException(FILE_PATHS_PARAMETER_BAD);
            }
            for (String path : param.getFilePaths()) {
                File file = new File(path);
                // Not fatal here: packFileInfo later returns null for such a path, and its leaf is
                // filtered out.
                if (!file.exists()) {
                    LOG.error("There is a problem with a file. It is maybe deleted or corrupted."); //$NON-NLS-1$
                }
            }
        }
    }
    /**
     * Outside desktop an empty parameter list gives zero sub-monitors and an empty result, which
     * longProcess reports as NOT_SUPPORTED_VIEWABLE.
     */
    @Override
    protected List<QtStructure<BilingualWordFileInfo>> getFilesUsingDialog(ProgressActionData progressActionData,
            ProcessMonitor mainMonitor) {
        QtBilingualImportAddFileActionParameter param = (QtBilingualImportAddFileActionParameter) progressActionData
                .getActionParam();
        List<String> filePaths = ContextHolder.getContext().isDesktop() ? getPathUsingNativeDialog()
                : param.getFilePaths();
        notifyStart(progressActionData);
        Iterator<ProcessMonitor> subMonitorIterator = mainMonitor.createLinearSubMonitorsIterator(filePaths.size());
        // The sequential stream calls next() once per path in order. For example, three paths
        // where the second has no review ids yield two leaves in an unmodifiable list.
        return filePaths.stream().map(path -> new QtStructure<>(path, packFileInfo(new File(path), null, null,
                subMonitorIterator.next()))).filter(leaf -> leaf.getFileInfo() != null).toList();
    }
    @Override
    List<QtStructure<BilingualWordFileInfo>> getFilesFromPath(String path, ProcessMonitor monitor) {
        List<QtStructure<BilingualWordFileInfo>> result = new ArrayList<QtStructure<BilingualWordFileInfo>>();

        BilingualWordFileInfo fileInfo = packFileInfo(new File(path), null, null, monitor);
        if (fileInfo != null) {
            result.add(new QtStructure<BilingualWordFileInfo>(path, fileInfo));
        }
        return result;
    }
}
