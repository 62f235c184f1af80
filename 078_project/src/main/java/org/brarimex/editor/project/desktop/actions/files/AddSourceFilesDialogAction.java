/*
 * Turns file groups picked in a filter dialog into content records, closes that dialog and, under
 * a progress monitor, sends the records through filter detection, an optional copy into the
 * project, and creation and analysis for each BlProject. Each outcome is sorted into a valid list
 * or a bad list. longProcess fixes the order of steps, and the two lists it creates are shared and
 * filled by every later step. Afterwards the valid list updates the source item and both lists
 * fill the added-files report. The project grid is then flagged for refresh and the status bar
 * gets word counts for the whole project.
 */
package org.brarimex.editor.project.desktop.actions.files;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.preferences.services.items.XliffStoringType;
import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;
import org.brarimex.editor.project.commons.FileFilterGroupItem;
import org.brarimex.editor.project.commons.SourceFilesViewUtil;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.FilterData;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.project.services.files.FilesContentDetectionData;
import org.brarimex.editor.project.services.files.SingleFileDetectionData;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.ProjectViewStatusBar;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.FileContentData;
import org.brarimex.editor.xliff.services.SourceContentCheckerInfo;
import org.brarimex.filters3.filterservice.ContentDetectorInfo;
import org.brarimex.filters3.filterservice.FilterService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddSourceFilesDialogAction extends AbstractAddSourceFilesAction {

    public static final String ANALYZE = "analyze";

    public static final String UNDEFINED = "Undefined";

    /**
     * Key in each per-file map that wuiProcessing puts into the added-files report content; it
     * holds that bad file's error text.
     */
    private static final String ERROR_MESSAGE = "errorMessage";

    private static final Logger LOG = LoggerFactory.getLogger(AddSourceFilesDialogAction.class);

    /**
     * Put into the report map only when at least one file failed.
     */
    protected static final String BAD_FILES = "badFiles";

    /**
     * Always present in the report map: the size of the bad-file list, or 0 when no file failed.
     */
    protected static final String BAD_FILES_COUNT = "badFilesCount";

    protected static final String CREATED_FILE_COUNT = "createdFileCount";

    /**
     * Message of the exception checkParameter throws when StringUtils.isEmpty reports the dialog
     * id as empty.
     */
    protected static final String DIALOG_ID_IS_NULL = "dialogId is null";

    protected static final String FILE = "file";

    /**
     * longProcess and checkParameter both cast their parameter to this type.
     */
    @Override
    public Class<?> getParameterClass() {
        return AddSourceFilesDialogParameter.class;
    }

    /**
     * Closes the dialog only if it is open, then records the dialog state and flushes the progress
     * data. An id that is not open only logs an error, and the action still goes on to process the
     * files.
     */
    private void closeFilterDialog(ProgressActionData progressActionData, String dialogId) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

        boolean dialogOpened = dialog.isDialogOpened(dialogId);
        if (dialogOpened) {
            dialog.closeDialog(dialogId);
            createState(dialog);
            flush(progressActionData);
        } else {
            LOG.error("Dialog was not opened: {}", dialogId);
        }
    }

    /**
     * Sources are copied into the project only when the project options allow it and XLIFF storing
     * is PROJECT_STRUCTURE. In that case the detection map is rekeyed from each original name to
     * its copy's name, so creation works on the copies. For example, an entry keyed a.txt that
     * copySourceFiles maps to p/a.txt moves under p/a.txt.
     */
    private void processFiles(MlProject mlProject, List<SourceContentCheckerInfo> contentInfos, List<FileCreationResult> validFiles, List<FileCreationResult> badFiles, ProcessMonitor monitor) {
        Map<FileNameString, FileContentData> sourceFilesDetectionInfo = provideFilterServiceAndConfiguration(mlProject,
                contentInfos, badFiles);

        GeneralPreferencesConfigurationItem genPrefItem = mlProject.getProjectConfigurationItem(GeneralPreferencesConfigurationItem.class);
        MlSharedDataConfigurationItem mlSharedData = mlProject.getProjectConfigurationItem(MlSharedDataConfigurationItem.class);

        XliffStoringType xliffStoring = genPrefItem.getXliffStoring();
        boolean copySourceFiles = mlSharedData.getMlProjectOptions().isCopySourceFilesAllowed()
                && xliffStoring == XliffStoringType.PROJECT_STRUCTURE;

        // Stays empty when nothing is copied, which makes copiedSourceFilesPaths an empty list.
        Map<FileNameString, FileNameString> copiedFiles = new HashMap<>();
        if (copySourceFiles) {
            Map<FileNameString, FileContentData> copiedSourceFilesDetectionInfo = new HashMap<>();
            copiedFiles = copySourceFiles(mlProject, sourceFilesDetectionInfo, badFiles, monitor.getSubMonitor(20));
            for (Map.Entry<FileNameString, FileContentData> entry : sourceFilesDetectionInfo.entrySet()) {
                // A source whose copy failed has no entry in copiedFiles, so it is left out.
                FileNameString copiedFile = copiedFiles.get(entry.getKey());
                if (copiedFile != null) {
                    copiedSourceFilesDetectionInfo.put(copiedFile, entry.getValue());
                }
            }
            // From here on, every BlProject sees only the copied names.
            sourceFilesDetectionInfo = copiedSourceFilesDetectionInfo;
        }

        // Plain path strings of all copies, handed to processBadSourceFiles after each BlProject.
        List<String> copiedSourceFilesPaths = copiedFiles.values()
                .stream()
                .map(Object::toString)
                .toList();

        processFilesPerBlProject(mlProject, validFiles, badFiles, sourceFilesDetectionInfo, copySourceFiles,
                xliffStoring, copiedSourceFilesPaths, mlSharedData, monitor);
    }

    /**
     * The monitor is cut into two linear sub-monitors per BlProject, taken in order by the two
     * next() calls in the loop. With 3 BlProjects there are 6, and project n uses number 2n-1 for
     * creation and 2n for analysis. Adding or removing a next() call in the loop would shift that
     * pairing.
     */
    private void processFilesPerBlProject(MlProject mlProject, List<FileCreationResult> validFiles,
                                          List<FileCreationResult> badFiles,
                                          Map<FileNameString, FileContentData> sourceFilesDetectionInfo, boolean copiedSourceFiles,
                                          XliffStoringType xliffStoring, List<String> copiedSourceFilesPaths, MlSharedDataConfigurationItem mlSharedData, ProcessMonitor monitor) {

        List<BlProject> blProjects = mlProject.getBlProjects();
        Iterator<ProcessMonitor> monitorIt = monitor.createLinearSubMonitorsIterator(blProjects.size() * 2);

        // Negates the project option, so creation is told to accept only TXLF files when non-TXLF
        // files are not allowed.
        boolean onlyTxlfsAllowed = !mlSharedData.getMlProjectOptions().isNonTxlfFilesAllowed();

        for (BlProject blProject : blProjects) {
            XliffFilesProjectConfigurationItem xliffItem = blProject.getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
            // Runs once per BlProject against the same shared map and badFiles list, so any change
            // it makes to the map carries into later BlProjects.
            preventCreatingExisting(xliffItem, badFiles, sourceFilesDetectionInfo);

            try {
                Map<FileNameString, FileCreationResult> creationResults = createXliffs(blProject,
                        sourceFilesDetectionInfo, copiedSourceFiles, xliffStoring, onlyTxlfsAllowed, monitorIt.next());

                // analyze takes a list, so the map's values are copied into one; the map itself
                // still goes to processResultMap.
                ArrayList<FileCreationResult> fileCreationResults = new ArrayList<>(creationResults.values());
                analyze(blProject, fileCreationResults, monitorIt.next());
                processResultMap(creationResults, blProject, xliffItem, badFiles, validFiles);
            } finally {
                processBadSourceFiles(validFiles, badFiles, copiedSourceFilesPaths);
            }
            
        }
    }

    /**
     * Builds one checker record per detected file name, each marked supported and carrying its
     * detected filter service and names. The first two ContentDetectorInfo arguments are left
     * null. An empty key list gives an empty list.
     */
    private List<SourceContentCheckerInfo> provideContentData(FilesContentDetectionData filesContentDetectionData) {
        List<SourceContentCheckerInfo> contentData = new ArrayList<>();

        List<FileNameString> fileNames = filesContentDetectionData.getKeys();

        for (FileNameString fileName : fileNames) {
            SingleFileDetectionData singleFileDetectionData = filesContentDetectionData
                    .getFileContentDetactionData(fileName);

            SourceContentCheckerInfo sourceContentCheckerInfo = new SourceContentCheckerInfo(new File(fileName.toString()));
            ContentDetectorInfo<FilterService> contentDetectorInfo
                    = new ContentDetectorInfo<>(null, null, singleFileDetectionData.getFilterService());
            // The filter type name is stored as the pretty name, which is the field
            // provideFilterData reads back as filterTypeName.
            contentDetectorInfo.setPrettyName(singleFileDetectionData.getFilterTypeName());
            sourceContentCheckerInfo.setFilter(contentDetectorInfo);
            sourceContentCheckerInfo.setSupported(true);
            sourceContentCheckerInfo.setFilterConfigurationPrettyName(singleFileDetectionData.getFilterConfigurationName());
            contentData.add(sourceContentCheckerInfo);
        }

        return contentData;
    }

    /**
     * Fills the report map and opens the added-files report with it. It then flags the project
     * grid for a file refresh and pushes fresh word counts to the status bar before recording the
     * state of both elements.
     */
    private void wuiProcessing(MlProject mlProject, List<FileCreationResult> badFiles, List<FileCreationResult> validFiles) {
        Map<String, Object> reportDialogContent = new HashMap<>();

        // UI
        if (!badFiles.isEmpty()) {
            List<Object> badFilesList = new ArrayList<>();

            for (FileCreationResult fileCreationResult : badFiles) {
                Map<String, Object> badFileMap = new HashMap<>();
                // Each bad file becomes a small map with its source path and its error.
                badFileMap.put(FILE, fileCreationResult.xliffCreatorResult.getSourceFilePath());
                badFileMap.put(ERROR_MESSAGE, fileCreationResult.xliffCreatorResult.getError());
                badFilesList.add(badFileMap);
            }
            reportDialogContent.put(BAD_FILES, badFilesList);
            reportDialogContent.put(BAD_FILES_COUNT, badFilesList.size());
        } else {
            reportDialogContent.put(BAD_FILES_COUNT, 0);
        }

        reportDialogContent.put(CREATED_FILE_COUNT, validFiles.size());
        InitDialogData reportDialogData = getInitDialogDataCollector()
                .getInitDialogData(FrequentDialog.ADDED_FILES_REPORT);
        openAndPopulateDialog(reportDialogData, reportDialogContent);

        ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);
        projectGrid.setProjectFilesRefreshNeeded(true);

        ProjectViewStatusBar statusBar = getWuiElementHolder().getElement(ProjectViewStatusBar.class);

        // Statistics are computed for the whole MlProject, not only for the files just added.
        TranslationStatistics countTranslationStatistics = getTranslationStatisticsService()
                .calculateTranslationStatistcs(mlProject);
        statusBar.setTotalWordsCount(countTranslationStatistics.getTotalWordsCount());
        statusBar.setTranslatedWordsCount(countTranslationStatistics.getTranslatedWordsCount());
        statusBar.setReviewedWordsCount(countTranslationStatistics.getReviewedWordsCount());
        statusBar.setSignedOffWordsCount(countTranslationStatistics.getSignedOffWordsCount());

        createStates(new WuiElement[]{projectGrid, statusBar});
    }

    @Override
    protected void checkParameter(AbstractProjectActionParameter parameter) throws ActionServiceException {
        AddSourceFilesDialogParameter param = (AddSourceFilesDialogParameter) parameter;

        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(DIALOG_ID_IS_NULL, false);
        }
    }

    /**
     * Order matters here. The files are converted before their dialog is closed, and monitoring
     * starts before processing. The source item and UI are updated only after processFiles has
     * filled both lists, so if processing throws, neither update runs.
     */
    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        AddSourceFilesDialogParameter parameter = (AddSourceFilesDialogParameter) progressActionData.getActionParam();

        MlProject mlProject = provideMlProject(parameter.getMlProjectId());

        FileFilterGroupItem[] items = parameter.getFiles();
        FilesContentDetectionData filesContentDetectionData = SourceFilesViewUtil.convert(items, getFilterManager());
        closeFilterDialog(progressActionData, parameter.getDialogId());

        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
        notifyStart(progressActionData);

        List<FileCreationResult> badFiles = new ArrayList<>();
        List<FileCreationResult> validFiles = new ArrayList<>();
        List<SourceContentCheckerInfo> contentInfos = provideContentData(filesContentDetectionData);

        processFiles(mlProject, contentInfos, validFiles, badFiles, monitor);

        // Only the files that were created successfully reach the source item.
        updateSourceItem(mlProject, validFiles);
        wuiProcessing(mlProject, badFiles, validFiles);
    }

    /**
     * A non-empty suggested symbolic name wins; otherwise the primary configuration name for the
     * type is used. For example, an empty suggestion with type T gives
     * getPrimaryFilterConfigurationName(T). The filter id is always null here.
     */
    @Override
    protected FilterData provideFilterData(FiltersProjectConfigurationItem filtersItem,
                                           ContentDetectorInfo<FilterService> contentDetectorInfo, String suggestedFilterSymbolicName) {

        String filterTypeName = contentDetectorInfo.getPrettyName();
        String filterSymbolicName = StringUtils.isEmpty(suggestedFilterSymbolicName)
                ? filtersItem.getPrimaryFilterConfigurationName(filterTypeName)
                : suggestedFilterSymbolicName;
        Long filterId = null;

        return new FilterData(filterTypeName, filterId, filterSymbolicName);
    }
}
