/*
 * Adds original TXLF files, as opposed to uniques files, to the original-file grid. On desktop the
 * paths come from a native multi-select dialog, and otherwise from the action parameter. Each path
 * becomes a single-leaf structure built by the base class's packFileInfo. Any document whose data
 * type equals the uniques marker is rejected, and the files that are added are published to
 * QtPopulateUniquesElement.
 */
package org.brarimex.editor.quicktools.files.populateuniques;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.ArrayUtils;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.cards.PopulateUniquesCard;
import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.QtPopulateUniquesElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtPopulateUniquesAddOriginalFilesAction extends AbstractPopulateUniquesAddFilesAction {

    private static final Logger LOG = LoggerFactory.getLogger(QtPopulateUniquesAddOriginalFilesAction.class);

    /**
     * Logged by checkParameter for each parameter path that does not exist on disk.
     */
    private static final String THERE_IS_A_PROBLEM_WITH_A_FILE = "There is a problem with a file. It is maybe deleted or corrupted.";

    protected static final String DIALOG_TITLE_VIEWABLE = Messages
            .getString("QtPopulateUniquesAddOriginalFilesAction.0");

    protected static final String FILE_PATHS_PARAMETER_BAD = "File path is null or empty.";

    protected static final String YOU_ARE_TRYING_TO_ADD_UNIQUES_FILE_VIEWABLE = Messages
            .getString("QtPopulateUniquesAddOriginalFilesAction.1");

    public Class<?> getParameterClass() {
        return QtPopulateUniquesAddOriginalFilesActionParameter.class;
    }

    /**
     * Builds a dialog filtered to .txlf with multiple selection. It opens at the populate-uniques
     * folder last written by storeSelectedPath in the base class.
     */
    private NativeFileDialogConfig createNativeFileDialogConfig() {
        NativeFileDialogConfig config = new NativeFileDialogConfig();
        config.setTitle(DIALOG_TITLE_VIEWABLE);

        List<String> supportedExtensions = Arrays
                .asList("txlf");
        List<String> supportedExtensionsPrettyNames = Arrays
                .asList("WF TXLF Document (*.txlf)");
        String pathFromItem = getProjectPathsConfigurationItem().getQtPopulateUniquesDirPath();

        // The two lists are parallel: the extension at index 0 pairs with the display name at
        // index 0.
        ConfigUtils.setSupportedExtensions(config, supportedExtensions, supportedExtensionsPrettyNames, false, false);
        config.setStyle(NativeFileDialogStyle.FILE_OPEN_MULTI);
        ConfigUtils.setInitialFilepath(config, pathFromItem);

        return config;
    }

    private List<String> getPathUsingNativeDialog() {
        NativeFileDialogConfig config = createNativeFileDialogConfig();

        String[] dialogPaths = getNativeFileDialogService().open(config);

        // A null or empty selection counts as cancellation and ends the action before any file is
        // processed.
        if (ArrayUtils.isEmpty(dialogPaths)) {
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
        validateCommandId("QtPopulateUniquesAddOriginalTxlfFiles", map);
    }

    @Override
    protected void checkDataType(String dataType) {
        // Objects.equals is null-safe, so a document with no data type is accepted.
        if (Objects.equals(dataType, UNIQUES_FILE_DATA_TYPE)) {
            throw new ActionServiceException(YOU_ARE_TRYING_TO_ADD_UNIQUES_FILE_VIEWABLE, true);
        }
    }

    protected void checkParameter(Object parameter) throws ActionServiceException {
        QtPopulateUniquesAddOriginalFilesActionParameter param = (QtPopulateUniquesAddOriginalFilesActionParameter) parameter;

        // Off desktop, the path list must be non-null. A missing file is only logged here;
        // packFileInfo later returns null for it and the file is dropped.
        if (!ContextHolder.getContext().isDesktop()) { // Files can only be checked here when not on desktop
            if (param.getFilePaths() == null) {
                throw new ActionServiceException(FILE_PATHS_PARAMETER_BAD);
            }

            for (String path : param.getFilePaths()) {
                File file = new File(path);
                if (!file.exists()) {
                    LOG.error(THERE_IS_A_PROBLEM_WITH_A_FILE);
                }
            }
        }
    }

    @Override
    protected void updatePopulateUniquesWuiElement(List<QtStructure<XmlFileInfo>> addedFiles) {
        QtPopulateUniquesElement populateUniquesElement = getWuiElementHolder()
                .getElement(QtPopulateUniquesElement.class);
        // Passes only the grid-accepted files to the element before its state is created.
        populateUniquesElement.setAddedOriginalXliffFiles(addedFiles);
        createState(populateUniquesElement);
    }

    @Override
    FileGridExchanger<XmlFileInfo> getFileGrid(PopulateUniquesCard populateUniquesCard) {
        return populateUniquesCard.getOriginalXliffFileGrid();
    }

    @Override
    List<QtStructure<XmlFileInfo>> getFilesFromPath(String path, ProcessMonitor mainMonitor) {
        List<QtStructure<XmlFileInfo>> result = new ArrayList<>();
        XmlFileInfo fileInfo = packFileInfo(new File(path), null, null, mainMonitor);

        if (fileInfo != null) {
            result.add(new QtStructure<>(path, fileInfo));
        }

        return result;
    }

    @Override
    List<QtStructure<XmlFileInfo>> getFilesUsingDialog(ProgressActionData progressActionData,
                                                       ProcessMonitor mainMonitor) {
        QtPopulateUniquesAddOriginalFilesActionParameter param = (QtPopulateUniquesAddOriginalFilesActionParameter) progressActionData
                .getActionParam();

        // Desktop always asks through the dialog; elsewhere the parameter's paths are used.
        List<String> filePaths = ContextHolder.getContext().isDesktop() ? getPathUsingNativeDialog()
                                                                        : param.getFilePaths();

        notifyStart(progressActionData);

        // One sub-monitor per path, consumed in stream order by map. Filtering happens afterwards,
        // so a dropped file still uses up its monitor. For example, with 3 paths where the second
        // is missing, 3 monitors are used and 2 leaves are returned.
        Iterator<ProcessMonitor> subMonitorIterator = mainMonitor.createLinearSubMonitorsIterator(filePaths.size());

        return filePaths.stream()
                .map(path -> new QtStructure<>(path,
                        packFileInfo(new File(path), null, null, subMonitorIterator.next())))
                .filter(leaf -> leaf.getFileInfo() != null).toList();
    }
}
