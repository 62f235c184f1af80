/*
 * Adds one or more individual .txlf files to the uniques grid of the populate-uniques card, and
 * accepts only data of type x-frequents. On desktop the paths come from a multi-select native
 * dialog filtered to .txlf; elsewhere they come from the action parameter. Each path becomes a
 * flat leaf built by packFileInfo with no root id or root path. Leaves whose file info is null are
 * dropped. The resulting list is stored as the element's added uniques files.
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

public class QtPopulateUniquesAddUniqueFilesAction extends AbstractPopulateUniquesAddFilesAction {

    private static final Logger LOG = LoggerFactory.getLogger(QtPopulateUniquesAddUniqueFilesAction.class);

    /**
     * Logged, not thrown: a missing file does not stop the action at the parameter check.
     */
    private static final String THERE_IS_A_PROBLEM_WITH_A_FILE = "There is a problem with a file. It is maybe deleted or corrupted.";

    protected static final String DIALOG_TITLE_VIEWABLE = Messages.getString("QtPopulateUniquesAddUniqueFilesAction.0");

    /**
     * Unlocalized, and thrown without the extra argument the viewable messages use. It is raised
     * only for a null path list.
     */
    protected static final String FILE_PATHS_PARAMETER_BAD = "File path is null or empty.";

    protected static final String FILE_YOU_ARE_TRYING_TO_ADD_IS_NOT_UNIQUES_FILE_VIEWABLE = Messages
            .getString("QtPopulateUniquesAddUniqueFilesAction.1");

    @Override
    public Class<?> getParameterClass() {
        return QtPopulateUniquesAddUniqueFilesActionParameter.class;
    }

    /**
     * Builds a multi-file picker limited to the .txlf filter, with includeAllFiles false. It opens
     * at the configured populate-uniques folder.
     */
    private NativeFileDialogConfig createNativeFileDialogConfig() {
        NativeFileDialogConfig config = new NativeFileDialogConfig();

        config.setTitle(DIALOG_TITLE_VIEWABLE);

        // setup supported (filter) configuration
        List<String> supportedExtensions = Arrays.asList("txlf");
        List<String> supportedExtensionsPrettyNames = Arrays.asList("WF TXLF Document (*.txlf)");
        String pathFromItem = getProjectPathsConfigurationItem().getQtPopulateUniquesDirPath();
        boolean includeAllFiles = false;
        boolean setDefault = false;
        ConfigUtils.setSupportedExtensions(config, supportedExtensions, supportedExtensionsPrettyNames, includeAllFiles,
                setDefault);

        // setup dialog
        config.setStyle(NativeFileDialogStyle.FILE_OPEN_MULTI);

        ConfigUtils.setInitialFilepath(config, pathFromItem);

        return config;
    }

    private List<String> getPathUsingNativeDialog() {
        NativeFileDialogConfig config = createNativeFileDialogConfig();
        String[] dialogPaths = getNativeFileDialogService().open(config);
        // A null or empty selection is treated as a cancel and throws before notifyStart is
        // reached.
        if (ArrayUtils.isEmpty(dialogPaths)) {
            throw new ActionServiceException("User canceled action.");
        }
        // Every selected path is kept. Arrays.asList gives a fixed-size list backed by the array.
        return Arrays.asList(dialogPaths);
    }

    private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        return currentApplicationItemHolder.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
    }

    @Override
    protected void activate(Map<String, Object> map) {
        validateCommandId("QtPopulateUniquesAddUniqueFiles", map);
    }

    @Override
    protected void checkDataType(String dataType) {
        // The inverse of the original-file action's check: anything other than x-frequents, null
        // included, is refused.
        if (!Objects.equals(dataType, "x-frequents")) {
            throw new ActionServiceException(FILE_YOU_ARE_TRYING_TO_ADD_IS_NOT_UNIQUES_FILE_VIEWABLE, true);
        }
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        QtPopulateUniquesAddUniqueFilesActionParameter param = (QtPopulateUniquesAddUniqueFilesActionParameter) parameter;

        // Desktop paths come from the dialog later, so nothing is checked here.
        if (!ContextHolder.getContext().isDesktop()) {
            if (param.getFilePaths() == null) {
                throw new ActionServiceException(FILE_PATHS_PARAMETER_BAD);
            }

            // Every path is checked, but a missing one is only logged, so the action goes on and
            // that path still reaches packFileInfo.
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
        // Stored as added uniques files, the same slot that the uniques folder action fills.
        populateUniquesElement.setAddedUniquesFiles(addedFiles);
        createState(populateUniquesElement);
    }

    /**
     * @see org.brarimex.editor.quicktools.files.populateuniques.AbstractPopulateUniquesAddFilesAction#getFileGrid(org.brarimex.editor.quicktools.cards.PopulateUniquesCard)
     */
    @Override
    FileGridExchanger<XmlFileInfo> getFileGrid(PopulateUniquesCard populateUniquesCard) {
        // Points this action at the uniques grid, which the uniques folder action also uses.
        return populateUniquesCard.getUniquesFileFrid();
    }

    @Override
    List<QtStructure<XmlFileInfo>> getFilesFromPath(String path, ProcessMonitor mainMonitor) {
        // When packFileInfo yields null this returns an empty list instead of a leaf, so callers
        // see zero or one entry.
        List<QtStructure<XmlFileInfo>> result = new ArrayList<>();
        // rootId and rootPath are null because a single file has no folder root to record.
        XmlFileInfo fileInfo = packFileInfo(new File(path), null, null, mainMonitor);
        if (fileInfo != null) {
            result.add(new QtStructure<>(path, fileInfo));
        }
        return result;
    }

    @Override
    List<QtStructure<XmlFileInfo>> getFilesUsingDialog(ProgressActionData progressActionData,
            ProcessMonitor mainMonitor) {
        QtPopulateUniquesAddUniqueFilesActionParameter param = (QtPopulateUniquesAddUniqueFilesActionParameter) progressActionData
                .getActionParam();
        // desktop asks via native dialog, web client sends the paths in the parameter
        List<String> filePaths = ContextHolder.getContext().isDesktop() ? getPathUsingNativeDialog()
                : param.getFilePaths();

        notifyStart(progressActionData);

        // Sized to the path count. The stream's map step calls next() once per path, in order.
        Iterator<ProcessMonitor> subMonitorIterator = mainMonitor.createLinearSubMonitorsIterator(filePaths.size());

        // Filtering happens after packing, so a dropped path still uses up its sub-monitor.
        // Example: three paths where the second packs to null give two leaves, while all three
        // sub-monitors are consumed. toList returns an unmodifiable list.
        return filePaths.stream().map(
                (path) -> new QtStructure<>(path, packFileInfo(new File(path), null, null, subMonitorIterator.next())))
                .filter(leaf -> (leaf.getFileInfo() != null)).toList();
    }
}
