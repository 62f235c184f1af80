/*
 * Adds one or more TXLF files to the bilingual export list. On desktop the paths come from a
 * native multi-select dialog; otherwise they come from the action parameter. getFilesUsingDialog
 * wraps each path in a QtStructure leaf built by packFileInfo, gives each its own progress
 * sub-monitor, and drops entries whose file info is null. getFilesFromPath does the same for a
 * single known path.
 */
package org.brarimex.editor.quicktools.files.bilingualexport;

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

public class QtBilingualExportAddFileAction extends AbstractBilingualExportAddFilesAction {

    private final static Logger LOG = LoggerFactory.getLogger(QtBilingualExportAddFileAction.class);

    protected static final String DIALOG_TITLE = Messages.getString("QtBilingualExportAddFileAction.0");//$NON-NLS-1$

    protected static final String FILE_PATHS_PARAMETER_BAD = "File path is null or empty. Check parameter filePaths."; //$NON-NLS-1$

    @Override
    public Class<?> getParameterClass() {
        return QtBilingualExportAddFileParameter.class;
    }

    /**
     * Builds the open-file dialog configuration. The filter lists only the txlf extension, and
     * both extra filter flags are passed as false. Multiple selection is allowed, and the dialog
     * starts in the bilingual-export directory remembered in the project paths configuration.
     */
    private NativeFileDialogConfig createNativeFileDialogConfig() {
        NativeFileDialogConfig config = new NativeFileDialogConfig();
        config.setTitle(DIALOG_TITLE);

        boolean allSupported = false;
        boolean all = false;

        List<String> supportedExtensions = Arrays.asList("txlf");//$NON-NLS-1$
        List<String> supportedExtensionsPrettyNames = Arrays.asList("WF TXLF Document (*.txlf)");//$NON-NLS-1$

        String rememberedPath = getProjectPathsConfigurationItem().getQtBilingualExportDirPath();

        ConfigUtils.setSupportedExtensions(config, supportedExtensions, supportedExtensionsPrettyNames, allSupported,
                all);
        config.setStyle(NativeFileDialogStyle.FILE_OPEN_MULTI);
        ConfigUtils.setInitialFilepath(config, rememberedPath);

        return config;
    }

    /**
     * A null or empty result from the dialog counts as a cancel and aborts the action with an
     * ActionServiceException, so nothing is added. The returned list is the fixed-size view from
     * Arrays.asList.
     */
    private List<String> getPathUsingNativeDialog() {
        NativeFileDialogConfig config = createNativeFileDialogConfig();

        String[] dialogPaths = getNativeFileDialogService().open(config);

        if (dialogPaths == null || dialogPaths.length == 0) {
            throw new ActionServiceException("User canceled action.");
        }

        return Arrays.asList(dialogPaths);
    }

    /**
     * Reads the project paths item from the current application configuration holder; both dialog
     * builders depend on it for the remembered directory.
     */
    private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();

        return currentApplicationItemHolder.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
    }

    @Override
    protected void activate(Map<String, Object> map) {
        // Checks that the command id in the map is QtBilingualExportAddFiles.
        validateCommandId("QtBilingualExportAddFiles", map);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        QtBilingualExportAddFileParameter param = (QtBilingualExportAddFileParameter) parameter;

        // On desktop the paths come from the dialog later, so the parameter's paths are not
        // validated.
        if (ContextHolder.getContext().isDesktop()) {
            return;
        }

        // Only a null list is rejected here; an empty list passes and yields no files.
        if (param.getFilePaths() == null) {
            throw new ActionServiceException(FILE_PATHS_PARAMETER_BAD);
        }

        // Missing files are only logged, not rejected, so their paths still reach packFileInfo.
        for (String path : param.getFilePaths()) {
            File file = new File(path);
            if (!file.exists()) {
                LOG.error("There is a problem with a file. It is maybe deleted or corrupted.");
            }
        }
    }

    @Override
    protected List<QtStructure<XmlFileInfo>> getFilesUsingDialog(ProgressActionData progressActionData,
            ProcessMonitor mainMonitor) {
        QtBilingualExportAddFileParameter param = (QtBilingualExportAddFileParameter) progressActionData
                .getActionParam();

        // On desktop a cancelled dialog throws here, before notifyStart is reached.
        List<String> filePaths = ContextHolder.getContext().isDesktop() ? getPathUsingNativeDialog()
                : param.getFilePaths();

        notifyStart(progressActionData);

        // Creates one linear sub-monitor per path; for example, 4 paths give 4 sub-monitors. The
        // map step below consumes them in order, one next() per path.
        Iterator<ProcessMonitor> subMonitorIterator = mainMonitor.createLinearSubMonitorsIterator(filePaths.size());

        return filePaths.stream()
                // create file objects
                .map(path -> {
                    // Passes null as the root id, whereas the folder action passes one shared id
                    // for a whole tree.
                    return new QtStructure<XmlFileInfo>(path,
                            packFileInfo(new File(path), null, subMonitorIterator.next()));
                })
                // filter the files that could not be added
                .filter(leaf -> leaf.getFileInfo() != null)
                // return the filtered list
                .toList();
    }

    /**
     * Returns a mutable list with zero or one entry; it is empty when packFileInfo gives null.
     */
    @Override
    List<QtStructure<XmlFileInfo>> getFilesFromPath(String path, ProcessMonitor monitor) {
        List<QtStructure<XmlFileInfo>> result = new ArrayList<QtStructure<XmlFileInfo>>();
        XmlFileInfo fileInfo = packFileInfo(new File(path), null, monitor);
        if (fileInfo != null) {
            result.add(new QtStructure<>(path, fileInfo));
        }
        return result;
    }
}
