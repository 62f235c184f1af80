/*
 * Adds individual txlf files to the segment-changes grid. On desktop, when no paths are given, a
 * multi-select native dialog opened at the remembered folder supplies them; otherwise the
 * parameter's paths are used. Each path becomes a single leaf built by packFileInfo, and paths
 * that yield no file info are dropped.
 */
package org.brarimex.editor.quicktools.files.segmentchanges;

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
import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtSegmentChangesAddFileAction extends AbstractSegmentChangesAddFilesAction {
    private static final Logger LOG = LoggerFactory.getLogger(QtSegmentChangesAddFileAction.class);

    protected static final String DIALOG_TITLE = Messages.getString("QtSegmentChangesAddFileAction.0");

    protected static final String FILE_PATHS_PARAMETER_BAD = "File path is null or empty. Check parameter filePaths.";

    @Override
    public Class<?> getParameterClass() {
        return QtSegmentChangesAddFileParameter.class;
    }

    /**
     * Limits the dialog to txlf only, with both the all-supported and all-files entries turned
     * off. It starts in the folder saved by storeSelectedPath.
     */
    private NativeFileDialogConfig createNativeFileDialogConfig() {
        NativeFileDialogConfig config = new NativeFileDialogConfig();
        config.setTitle(DIALOG_TITLE);
        boolean allSupported = false;
        boolean all = false;
        List<String> supportedExtensions = Arrays.asList("txlf");
        List<String> supportedExtensionsPrettyNames = Arrays.asList("WF TXLF Document (*.txlf)");
        String rememberedPath = getProjectPathsConfigurationItem().getQtSegmentChangesDirPath();
        ConfigUtils.setSupportedExtensions(config, supportedExtensions, supportedExtensionsPrettyNames, allSupported,
                all);
        config.setStyle(NativeFileDialogStyle.FILE_OPEN_MULTI);
        ConfigUtils.setInitialFilepath(config, rememberedPath);
        return config;
    }

    private List<String> getPathUsingNativeDialog() {
        NativeFileDialogConfig config = createNativeFileDialogConfig();
        String[] dialogPaths = getNativeFileDialogService().open(config);
        // A null or empty selection counts as cancellation and stops the action.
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
    protected void activate(Map<String, Object> map) {
        validateCommandId("qtSegmentChangesAddFiles", map);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        QtSegmentChangesAddFileParameter param = (QtSegmentChangesAddFileParameter) parameter;
        // On desktop nothing is checked, because the dialog can still supply paths. Elsewhere the
        // list must be non-null, while missing files are only logged and later dropped by
        // packFileInfo. An empty list passes this check and ends with NOT_SUPPORTED_VIEWABLE in
        // longProcess.
        if (!ContextHolder.getContext().isDesktop()) {
            if (param.getFilePaths() == null) {
                throw new ActionServiceException(FILE_PATHS_PARAMETER_BAD);
            }
            for (String path : param.getFilePaths()) {
                File file = new File(path);
                if (!file.exists()) {
                    LOG.error("There is a problem with a file. It is maybe deleted or corrupted.");
                }
            }
        }
    }

    @Override
    protected List<QtStructure<XmlFileInfo>> getFilesUsingDialog(ProgressActionData progressActionData,
            ProcessMonitor mainMonitor) {
        QtSegmentChangesAddFileParameter param = (QtSegmentChangesAddFileParameter) progressActionData
                .getActionParam();
        List<String> filePaths = ContextHolder.getContext().isDesktop() ? getPathUsingNativeDialog()
                : param.getFilePaths();
        notifyStart(progressActionData);

        // map calls next() once for every path before the filter runs, so the sub-monitor count
        // matches even when a leaf is dropped.
        Iterator<ProcessMonitor> subMonitorIterator = mainMonitor.createLinearSubMonitorsIterator(filePaths.size());
        return filePaths.stream()
                .map(path -> new QtStructure<>(path,
                        packFileInfo(new File(path), null, null, subMonitorIterator.next())))
                .filter(leaf -> leaf.getFileInfo() != null).toList();
    }

    @Override
    List<QtStructure<XmlFileInfo>> getFilesFromPath(String path, ProcessMonitor monitor) {
        List<QtStructure<XmlFileInfo>> result = new ArrayList<>();
        XmlFileInfo fileInfo = packFileInfo(new File(path), null, null, monitor);
        if (fileInfo != null) {
            result.add(new QtStructure<>(path, fileInfo));
        }
        return result;
    }
}
