/*
 * Adds individually chosen files to the pseudotranslate list. On desktop a native multi-select
 * dialog supplies the paths; otherwise they come from the action parameter. getFilesUsingDialog
 * picks the source, calls notifyStart, then gives each path one sub-monitor of the main monitor
 * and wraps each packed FileInfo in a QtStructure. getFilesFromPath does the same for one path
 * using the whole monitor. checkParameter only acts off desktop, and getFilesUsingDialog depends
 * on it having rejected a null path list.
 */
package org.brarimex.editor.quicktools.files.pseudotranslate;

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

public class QtPseudotranslateAddFileAction extends AbstractPseudotranslateAddFilesAction {

    private static final Logger LOG = LoggerFactory.getLogger(QtPseudotranslateAddFileAction.class);

    /**
     * Title of the native file dialog, read from the package message bundle.
     */
    protected static final String DIALOG_TITLE = Messages.getString("QtPseudotranslateAddFileAction.0");

    /**
     * Raised by checkParameter when the parameter's path list is null. An empty list is not
     * rejected and simply yields an empty result.
     */
    protected static final String FILE_PATHS_PARAMETER_BAD = "File path is null or empty. Check parameter filePaths.";

    @Override
    public Class<?> getParameterClass() {
        return QtPseudotranslateAddFileParameter.class;
    }

    /**
     * The filter list comes from the filter manager's pretty-name to extension pairs. The dialog
     * opens at the remembered pseudotranslate directory stored in the project paths configuration.
     */
    private NativeFileDialogConfig createNativeFileDialog() {
        NativeFileDialogConfig config = new NativeFileDialogConfig();
        config.setTitle(DIALOG_TITLE);
        Map<String, String> prettyNameExtensionPairs = getFilterManagerServiceOSGi().getPrettyNameExtensionPairs();
        String rememberedPath = getProjectPathsConfigurationItem().getQtPseudotranslateFileDirPath();
        ConfigUtils.setSupportedExtensions(config, prettyNameExtensionPairs);
        config.setStyle(NativeFileDialogStyle.FILE_OPEN_MULTI);
        ConfigUtils.setInitialFilepath(config, rememberedPath);
        return config;
    }

    /**
     * A null or empty dialog result counts as cancellation and throws before notifyStart runs, so
     * no progress is started. The returned list is fixed-size and backed by the dialog array.
     */
    private List<String> getPathUsingNativeDialog() {
        NativeFileDialogConfig config = createNativeFileDialog();
        String[] dialogPaths = getNativeFileDialogService().open(config);
        if (dialogPaths != null && dialogPaths.length != 0) {
            return Arrays.asList(dialogPaths);
        } else {
            throw new ActionServiceException("User canceled action.");
        }
    }

    /**
     * Looks up the project paths item in the current application's configuration holder, the
     * source of the remembered dialog directory.
     */
    private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager().getCurrentApplicationConfigurationItemHolder();
        return currentApplicationItemHolder.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
    }

    @Override
    protected void activate(final Map<String, Object> map) {
        // Ties this action to the "QtPseudoTranslateAddFiles" command id found in the activation
        // map.
        validateCommandId("QtPseudoTranslateAddFiles", map);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        QtPseudotranslateAddFileParameter param = (QtPseudotranslateAddFileParameter) parameter;
        // On desktop the paths come from the dialog, so there is nothing to validate here.
        if (!ContextHolder.getContext().isDesktop()) {
            if (param.getFilePaths() == null) {
                throw new ActionServiceException(FILE_PATHS_PARAMETER_BAD);
            }
            // Missing files are only logged, not rejected, so the action goes on with every listed
            // path.
            for (String path : param.getFilePaths()) {
                if (!new File(path).exists()) {
                    LOG.error("There is a problem with a file. It is maybe deleted or corrupted.");
                }
            }
        }
    }

    @Override
    protected List<QtStructure<FileInfo>> getFilesUsingDialog(ProgressActionData progressActionData,
            ProcessMonitor mainMonitor) {
        QtPseudotranslateAddFileParameter param = (QtPseudotranslateAddFileParameter) progressActionData
                .getActionParam();
        final List<String> filePaths = ContextHolder.getContext().isDesktop() ? getPathUsingNativeDialog()
                : param.getFilePaths();
        notifyStart(progressActionData);
        // Creates one sub-monitor per path, e.g. three paths give three. The sequential stream
        // calls next() once per path in list order, so each path gets its own monitor.
        Iterator<ProcessMonitor> subMonitorIterator = mainMonitor.createLinearSubMonitorsIterator(filePaths.size());
        // Paths for which packFileInfo returns null are dropped after consuming their monitor
        // slot. toList yields an unmodifiable list.
        return filePaths.stream()
                .map(path -> new QtStructure<>(path, packFileInfo(new File(path), null, null, subMonitorIterator.next())))
                .filter(leaf -> leaf.getFileInfo() != null)
                .toList();
    }

    /**
     * Gives the single path the whole monitor. The result is empty when packFileInfo returns null,
     * otherwise one leaf keyed by the path.
     */
    @Override
    List<QtStructure<FileInfo>> getFilesFromPath(String path, ProcessMonitor mainMonitor) {
        List<QtStructure<FileInfo>> result = new ArrayList<>();
        FileInfo fileInfo = packFileInfo(new File(path), null, null, mainMonitor);
        if (fileInfo != null) {
            result.add(new QtStructure<>(path, fileInfo));
        }
        return result;
    }
}
