/*
 * Supplies paths for the Analyze add-file action and turns each into a single-leaf tree. On
 * desktop the paths come from a multi-select native file dialog opened at the remembered folder
 * and offering the filter manager's supported extensions; elsewhere they come from the request
 * parameter, which checkParameter requires to be non-null. Each path goes through packFileInfo,
 * and paths it cannot describe are dropped.
 */
package org.brarimex.editor.quicktools.files.analyze;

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
import org.brarimex.editor.quicktools.services.model.FileInfo;
import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action adds file(s) to the Project Analyze card.
 */
public class QtAnalyzeAddFileAction extends AbstractAnalyzeAddFilesAction {

    // constants
    private static final Logger LOG = LoggerFactory.getLogger(QtAnalyzeAddFileAction.class);

    protected static final String DIALOG_TITLE = Messages.getString("QtAnalyzeAddFileAction.0"); //$NON-NLS-1$

    protected static final String FILE_PATHS_PARAMETER_BAD = "File path is null or empty. Check parameter filePaths."; //$NON-NLS-1$

    @Override
    public Class<?> getParameterClass() {
        return QtAnalyzeAddFileParameter.class;
    }

    /*
     * Creates configuration for native file dialog. These properties can be
     * described: - TITLE - text is displayed at the top of the opened native
     * file dialog - SUPPORTED EXTENSION - pretty name of item is shown in the
     * list combo box, extension is used for supported files (e.g.: TMX
     * document;*.tmx) - DIALOG STYLE - selection of multiple files - INITIAL
     * PATH - path which is shown afterwards opening dialog.
     */
    private NativeFileDialogConfig createNativeFileDialog() {

        NativeFileDialogConfig config = new NativeFileDialogConfig();

        config.setTitle(DIALOG_TITLE);

        // Obtain supported extensions from file manager service
        Map<String, String> prettyNameExtensionPairs = getFilterManagerServiceOSGi()
                .getPrettyNameExtensionPairs();

        // The remembered folder is the one storeSelectedPath writes after a desktop add, so the
        // dialog opens where the last selection came from.
        String rememberedPath = getProjectPathsConfigurationItem().getQtAnalyzeAddFilesDirPath();

        ConfigUtils.setSupportedExtensions(config, prettyNameExtensionPairs);

        config.setStyle(NativeFileDialogStyle.FILE_OPEN_MULTI);

        ConfigUtils.setInitialFilepath(config, rememberedPath);

        return config;
    }

    private List<String> getPathUsingNativeDialog() {

        NativeFileDialogConfig config = createNativeFileDialog();

        String[] dialogPaths = getNativeFileDialogService().open(config);

        // A null or empty dialog result is treated as cancellation and ends the action with the
        // plain cancel message.
        if (dialogPaths == null || dialogPaths.length == 0) {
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

    @Override
    protected void activate(Map<String, Object> properties) {
        // Activation checks the component properties against the "QtAnalyzeAddFiles" command id.
        validateCommandId("QtAnalyzeAddFiles", properties); //$NON-NLS-1$
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {

        QtAnalyzeAddFileParameter param = (QtAnalyzeAddFileParameter) parameter;

        // Validate file paths when not running on desktop
        if (!ContextHolder.getContext().isDesktop()) {
            if (param.getFilePaths() == null) {
                throw new ActionServiceException(FILE_PATHS_PARAMETER_BAD);
            }

            for (String path : param.getFilePaths()) {

                File file = new File(path);

                if (!file.exists()) {
                    LOG.error("There is a problem with a file. It is maybe deleted or corrupted."); //$NON-NLS-1$
                }
            }
        }
    }

    @Override
    protected List<QtStructure<FileInfo>> getFilesUsingDialog(
            ProgressActionData progressActionData, ProcessMonitor mainMonitor) {
        QtAnalyzeAddFileParameter param = (QtAnalyzeAddFileParameter) progressActionData
                .getActionParam();

        // Outside desktop this runs only when the parameter list is null or empty, since getFiles
        // handles a non-empty one; checkParameter rejects null, so an empty list yields no trees
        // and longProcess fails with the not-supported message.
        List<String> filePaths = ContextHolder.getContext().isDesktop()
                ? getPathUsingNativeDialog() : param.getFilePaths();

        notifyStart(progressActionData);

        Iterator<ProcessMonitor> subMonitorIterator = mainMonitor
                .createLinearSubMonitorsIterator(filePaths.size());

        // The stream is sequential, so next() is pulled once per path in order, matching the
        // sub-monitor count; leaves whose packFileInfo returned null are filtered out, so two
        // paths with one missing file produce one tree.
        return filePaths.stream()
                .map(path -> new QtStructure<FileInfo>(path,
                        packFileInfo(new File(path), null, null, subMonitorIterator.next())))
                .filter(leaf -> leaf.getFileInfo() != null).toList();
    }

    @Override
    List<QtStructure<FileInfo>> getFilesFromPath(String path, ProcessMonitor monitor) {

        // Returns zero or one tree; the path itself becomes the tree's path, and no root id or
        // root location is set.
        List<QtStructure<FileInfo>> result = new ArrayList<>();

        FileInfo fileInfo = packFileInfo(new File(path), null, null, monitor);

        if (fileInfo != null) {
            result.add(new QtStructure<FileInfo>(path, fileInfo));
        }

        return result;
    }
}
