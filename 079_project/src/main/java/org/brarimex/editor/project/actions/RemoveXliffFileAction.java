/*
 * Removes the selected XLIFF documents from the project configuration, and can optionally move
 * them and their copied source files into the project's archive folder. longProcess is the entry
 * point. If any selected file is open in the editor, the work goes to a
 * CloseOpenedXliffsSequencer. If removal is not yet confirmed and archiving is allowed, a dialog
 * is opened and the flow is marked pending. Otherwise removeFiles drives the rest: doRemoveFiles
 * edits each BlProject and the MlProject, then the project resources are validated. After that
 * wuiProcessing refreshes the grid and status bar and closes the dialog. The collaborating
 * services are injected through the add/remove pairs and read through synchronized accessors.
 */
package org.brarimex.editor.project.actions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.actions.commons.AdditionalServerDataHelper;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.commons.utils.MoveResourceFilesUtil;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.name.UniqueNameGenerator;
import org.brarimex.editor.name.creator.SimpleNameCreator;
import org.brarimex.editor.name.matcher.SimpleNameMatcher;
import org.brarimex.editor.project.actions.RemoveXliffFileActionParameter.XliffFilePath;
import org.brarimex.editor.project.actions.commons.AbstractProjectAction;
import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;
import org.brarimex.editor.project.manager.services.util.ProjectCreatorDirUtils;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.AbstractProjectSourceFile;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.project.services.configuration.ProjectSourceFile;
import org.brarimex.editor.project.services.configuration.SourceFilesProjectConfigurationItem;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsService;
import org.brarimex.editor.project.services.validation.ProjectResourceValidator;
import org.brarimex.editor.project.services.validation.ProjectResourceValidatorConfiguration;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.ProjectViewStatusBar;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.ClosingFileDescriptor;
import org.brarimex.editor.xliff.services.OpenedXliffRegistryService;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.XliffFileCloser;
import org.brarimex.editor.xliff.services.XliffFileCloserConfiguration;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoveXliffFileAction extends AbstractProjectAction {

    /**
     * Initial state of the archive checkbox sent to the dialog: unchecked.
     */
    private static final Boolean IS_ARCHIVE_FILES_DEFAULT = Boolean.FALSE;

    private static final Logger LOG = LoggerFactory.getLogger(RemoveXliffFileAction.class);

    /**
     * Failure message used when the archive folder returned for the project does not exist on
     * disk.
     */
    private static final String PROBLEM_WITH_ARCHIVE_DIRECTORY = "Problem with archive folder directory";

    private static final String REMOVING_XLIFF_FILES_MONITOR_VIEWABLE = Messages
            .getString("RemoveXliffFileAction.5");

    /**
     * Key under which the caller's additional server data is echoed back inside the dialog content
     * map.
     */
    protected static final String ADDITIONAL_DATA = "additionalData";

    /**
     * Dialog content key for the archive option; the string is used exactly as written.
     */
    protected static final String ARCHIVE_FILES_OPTION = "archvieFilesOption";

    protected static final String DIALOG_ID_NULL = "Dialog id is null";

    protected static final String ERRORS_WHILE_REMOVING_FILES_VIEWABLE = Messages
            .getString("RemoveXliffFileAction.2");

    protected static final String INIT_DIALOG_DATA_NULL = "Init dialog data is null";

    protected static final String NO_FILE_SELECTED_VIEWABLE = Messages
            .getString("RemoveXliffFileAction.4");

    /**
     * Dialog content key whose value is the number of copied source files in the whole MlProject,
     * not only those of the selection.
     */
    protected static final String SCR_FILES_NUM = "sourceFilesNum";

    /**
     * Set and cleared only through addXliffFileCloser/removeXliffFileCloser, so it is null
     * whenever no closer is bound.
     */
    private XliffFileCloser _closer;

    /**
     * Created per action instance and never replaced; performs the moves into the archive folder.
     */
    private MoveResourceFilesUtil _moveResourceFiles = new MoveResourceFilesUtil();

    private OpenedXliffRegistryService _openedXliffRegistry;

    private ProjectResourceValidator _projectResourceValidator;

    private TranslationStatisticsService _translationStatisticsService;

    /**
     * Picks archive names that do not collide with names already present in the archive folder.
     */
    private UniqueNameGenerator _uniqueNameGenerator = new UniqueNameGenerator();

    /**
     * longProcess and checkParameter cast the incoming parameter to this type.
     */
    public Class<?> getParameterClass() {
        return RemoveXliffFileActionParameter.class;
    }

    /**
     * Returns the files that could not be moved, and an empty set when there was nothing to
     * archive. The archive folder is only looked up when the collection is non-empty, so with
     * nothing to archive a missing folder causes no exception.
     */
    private Set<FileNameString> archiveXliffAndSrcFiles(
            Collection<FileNameString> filesPaths, String mlProjectLocation,
            ProcessMonitor monitor) {
        Set<FileNameString> troublesomeFiles = new HashSet<FileNameString>();

        if (!filesPaths.isEmpty()) {
            File archiveDirectory = provideArchiveDirectory(mlProjectLocation);

            Collection<FileNameString> existingFileNames = collectFileNamesForProjectArchive(
                    archiveDirectory);

            // The folder's current entries are passed in so each generated target name avoids
            // them; the map goes from the original path to the new name inside the archive folder.
            Map<FileNameString, FileNameString> filesMap = getUniqueNameGenerator()
                    .generateNames(existingFileNames, filesPaths,
                            archiveDirectory.getAbsolutePath(),
                            new SimpleNameMatcher(), new SimpleNameCreator());

            // The set returned by moveFiles is what removeFiles counts for its error message.
            troublesomeFiles = getMoveResourceFiles().moveFiles(filesMap,
                    monitor);
        } else {
            LOG.debug("No xliff or source files for archiving");
        }

        return troublesomeFiles;
    }

    /**
     * Prunes the set in place, dropping every source path that any BlProject still references
     * through its XLIFF configuration. It must run after removeFilesFromBlProject has processed
     * every BlProject; otherwise the descriptors being removed would still mark their sources as
     * needed. Example: BlProjects for de and fr both come from a.docx, and only the de XLIFF is
     * removed. The fr configuration still holds a.docx, so a.docx leaves the set and is neither
     * removed nor archived.
     */
    private void checkAreSourceFilesStillNeeded(List<BlProject> blProjects,
            Set<FileNameString> sourceFilesForSelectedProjects) {
        for (BlProject blProject : blProjects) {
            XliffFilesProjectConfigurationItem xliffItem = blProject
                    .getProjectConfigurationItem(
                            XliffFilesProjectConfigurationItem.class);
            // An explicit iterator is used because removing elements inside a for-each over the
            // same set would throw ConcurrentModificationException.
            for (Iterator<FileNameString> filesIterator = sourceFilesForSelectedProjects
                    .iterator(); filesIterator.hasNext();) {
                FileNameString fileName = filesIterator.next();
                if (xliffItem.isAlreadyAddedSourcePath(fileName)) {
                    filesIterator.remove();
                }
            }
        }
    }

    /**
     * A null docId means the registry does not have this path open, so nothing is closed.
     * Otherwise the single document is closed with forceClose set.
     */
    private void closeFile(XliffFilePath xliffFilePathHolder) {
        String docId = getOpenedXliffRegistry()
                .getDocId(xliffFilePathHolder.getXliffFilePath());
        if (docId != null) {
            List<ClosingFileDescriptor> closingFileDescriptorList = new ArrayList<ClosingFileDescriptor>();
            XliffDocumentHolder documentHolder = getOpenedXliffRegistry()
                    .getDocumentHolder(docId);

            closingFileDescriptorList.add(
                    new ClosingFileDescriptor(documentHolder, false));

            XliffFileCloserConfiguration closerConfiguration = new XliffFileCloserConfiguration();
            closerConfiguration.setClosingFileList(closingFileDescriptorList);
            closerConfiguration.setForceClose(true);

            getCloser().close(closerConfiguration);
        }
    }

    private void closeRemoveResourceDialog(String dialogId) {
        WuiDialog dialog = getWuiElementHolder()
                .getElement(WuiDialog.class);
        atomicCloseDialog(dialog, dialogId);
    }

    /**
     * File.list() returns null when the path is not a readable directory; that case yields an
     * empty collection instead of failing.
     */
    private Collection<FileNameString> collectFileNamesForProjectArchive(
            File archiveDirectory) {
        Collection<FileNameString> existingFileNames = new ArrayList<FileNameString>();
        String[] files = archiveDirectory.list();
        if (files != null) {
            for (String file : files) {
                existingFileNames.add(new FileNameString(file));
            }
        }
        return existingFileNames;
    }

    /**
     * Merges the copied source files chosen for archiving with only those selected XLIFF paths
     * that sit directly in a BlProject's default XLIFF folder.
     */
    private Collection<FileNameString> collectFilesForArchiving(
            XliffFilePath[] xliffFilePathList,
            Collection<FileNameString> srcFilesArchiveCandidates,
            List<String> blProjectXliffPaths) {
        Collection<FileNameString> allFilePathsForArchive = new ArrayList<FileNameString>();
        Collection<FileNameString> xliffFilesPaths = provideCollectionOfFileNames(
                xliffFilePathList, blProjectXliffPaths);

        allFilePathsForArchive.addAll(srcFilesArchiveCandidates);
        allFilePathsForArchive.addAll(xliffFilesPaths);

        return allFilePathsForArchive;
    }

    /**
     * The order matters. Still-needed sources are pruned first. Copied ones are picked while the
     * MlProject configuration still lists them. Only then are the remaining paths removed from
     * that configuration, since after removal getSourceFilesForArchiving would find no match.
     */
    private Collection<FileNameString> collectSourceFilesForArchiving(
            MlProject mlProject, Set<FileNameString> sourceFilesForSelectedProjects) {
        checkAreSourceFilesStillNeeded(mlProject.getBlProjects(),
                sourceFilesForSelectedProjects);
        Collection<FileNameString> sourceFilesForRemove = getSourceFilesForArchiving(
                mlProject, sourceFilesForSelectedProjects);
        removeSourceFilesFromProject(mlProject, sourceFilesForSelectedProjects);
        return sourceFilesForRemove;
    }

    /**
     * The BlProject XLIFF folders are gathered only when archiving, so the non-archive path leaves
     * that list empty. Source entries are removed from the configuration in both modes. Only
     * archiving moves files, and without archiving the returned set is always empty.
     */
    private Set<FileNameString> doRemoveFiles(XliffFilePath[] xliffFilePathList,
            MlProject mlProject, boolean archiveFiles, ProcessMonitor monitor) {
        Set<FileNameString> sourceFilesForSelectedProjects = new HashSet<FileNameString>();
        List<BlProject> blProjects = mlProject.getBlProjects();
        List<String> blProjectXliffPaths = new ArrayList<String>();
        for (BlProject blProject : blProjects) {
            removeFilesFromBlProject(xliffFilePathList,
                    sourceFilesForSelectedProjects, blProject);
            if (archiveFiles) {
                blProjectXliffPaths.add(
                        ProjectCreatorDirUtils.getDefaultXliffPath(blProject));
            }
        }

        Collection<FileNameString> sourceFilesForRemove = collectSourceFilesForArchiving(
                mlProject, sourceFilesForSelectedProjects);

        Set<FileNameString> troublesomeFiles = new HashSet<FileNameString>();

        if (archiveFiles) {
            Collection<FileNameString> allFilePathsForArchive = collectFilesForArchiving(
                    xliffFilePathList, sourceFilesForRemove,
                    blProjectXliffPaths);
            troublesomeFiles = archiveXliffAndSrcFiles(allFilePathsForArchive,
                    mlProject.getLocation(), monitor);
        }

        return troublesomeFiles;
    }

    private synchronized XliffFileCloser getCloser() {
        return _closer;
    }

    /**
     * Counts only ProjectSourceFile entries flagged as copied; entries of other
     * AbstractProjectSourceFile subtypes are ignored.
     */
    private Collection<FileNameString> getCopiedSrcFilesPaths(
            MlProject mlProject) {
        Collection<FileNameString> srcFilesPaths = new ArrayList<FileNameString>();
        SourceFilesProjectConfigurationItem sourceItem = mlProject
                .getProjectConfigurationItem(
                        SourceFilesProjectConfigurationItem.class);
        List<AbstractProjectSourceFile> allProjectSourceFiles = sourceItem
                .getValidProjectSourceFiles();
        for (AbstractProjectSourceFile sourceFile : allProjectSourceFiles) {
            if (sourceFile instanceof ProjectSourceFile) {
                ProjectSourceFile projectSourceFile = (ProjectSourceFile) sourceFile;
                if (projectSourceFile.isCopiedSource()) {
                    srcFilesPaths.add(
                            new FileNameString(projectSourceFile.getPath()));
                }
            }
        }
        return srcFilesPaths;
    }

    private MoveResourceFilesUtil getMoveResourceFiles() {
        return _moveResourceFiles;
    }

    private synchronized OpenedXliffRegistryService getOpenedXliffRegistry() {
        return _openedXliffRegistry;
    }

    private synchronized ProjectResourceValidator getProjectResourceValidator() {
        return _projectResourceValidator;
    }

    /**
     * Keeps a selected source path only if it equals, as a string, the path of a copied
     * ProjectSourceFile. Non-copied sources are still removed from the configuration later but
     * stay where they are on disk.
     */
    private Collection<FileNameString> getSourceFilesForArchiving(
            MlProject mlProject, Set<FileNameString> sourceFilesForSelectedProjects) {
        Collection<FileNameString> sourceFilesForRemove = new ArrayList<FileNameString>();
        SourceFilesProjectConfigurationItem sourceItem = mlProject
                .getProjectConfigurationItem(
                        SourceFilesProjectConfigurationItem.class);
        List<AbstractProjectSourceFile> projectSourceFiles = sourceItem
                .getValidProjectSourceFiles();

        for (AbstractProjectSourceFile sourceFile : projectSourceFiles) {
            if (sourceFile instanceof ProjectSourceFile) {
                ProjectSourceFile projectSourceFile = (ProjectSourceFile) sourceFile;

                if (projectSourceFile.isCopiedSource()) {
                    for (FileNameString srcFile : sourceFilesForSelectedProjects) {
                        if (srcFile.toString()
                                .equals(projectSourceFile.getPath())) {
                            sourceFilesForRemove.add(srcFile);
                        }
                    }
                }
            }
        }
        return sourceFilesForRemove;
    }

    /**
     * Any failure while building the locale from the parameter's string is logged and rethrown as
     * ActionServiceException. The whole removal aborts at the first XLIFF entry with an unparsable
     * locale.
     */
    private Locale getTargetLocale(XliffFilePath xliffFilePath) {
        try {
            return Locale.makeLocale(xliffFilePath.getTargetLocale());
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new ActionServiceException(e, false);
        }
    }

    private synchronized TranslationStatisticsService getTranslationStatisticsService() {
        return _translationStatisticsService;
    }

    private UniqueNameGenerator getUniqueNameGenerator() {
        return _uniqueNameGenerator;
    }

    /**
     * Opens the dialog first and then fills it, using the same InitDialogData for both calls. The
     * map carries the archive default, the echoed additional data and the copied-source count.
     */
    private void openRemoveReferenceDialog(RemoveXliffFileActionParameter parameter) {
        Map<String, Object> dialogContentMap = new HashMap<String, Object>();
        dialogContentMap.put(ARCHIVE_FILES_OPTION, IS_ARCHIVE_FILES_DEFAULT);
        dialogContentMap.put(ADDITIONAL_DATA,
                parameter.getAdditionalServerData());
        MlProject mlProject = provideMlProject(parameter.getMlProjectId());
        int copiedSourceFilesNum = getCopiedSrcFilesPaths(mlProject).size();
        dialogContentMap.put(SCR_FILES_NUM, copiedSourceFilesNum);
        WuiDialog dialog = getWuiElementHolder()
                .getElement(WuiDialog.class);
        InitDialogData initDialogData = parameter.getInitDialogData();
        atomicOpenDialog(dialog, initDialogData);
        atomicUpdateDialog(dialog, dialogContentMap, initDialogData);
    }

    /**
     * This method does not create the folder itself; if the folder returned by
     * ProjectCreatorDirUtils is absent, archiving aborts before any file is moved.
     */
    private File provideArchiveDirectory(String mlProjectLocation) {
        File archiveDirectory = ProjectCreatorDirUtils
                .provideArchiveFolder(mlProjectLocation);
        if (!archiveDirectory.exists()) {
            throw new ActionServiceException(PROBLEM_WITH_ARCHIVE_DIRECTORY);
        }

        return archiveDirectory;
    }

    /**
     * A selected XLIFF path is archived only if its parent directory string equals one of the
     * BlProjects' default XLIFF paths. Example: with a default of /p/de/xliff, /p/de/xliff/a.xlf
     * is included, while /elsewhere/b.xlf is dropped from the configuration but left in place.
     */
    private Collection<FileNameString> provideCollectionOfFileNames(
            XliffFilePath[] xliffFilePathList, List<String> blProjectXliffPaths) {
        Collection<FileNameString> xliffFilePaths = new ArrayList<FileNameString>();
        for (XliffFilePath xliffFilePath : xliffFilePathList) {
            String xliffPath = xliffFilePath.getXliffFilePath();
            if (blProjectXliffPaths
                    .contains(FilePathUtils.provideParentDir(xliffPath))) {
                xliffFilePaths.add(new FileNameString(xliffPath));
            }
        }
        return xliffFilePaths;
    }

    /**
     * Doc ids are returned in selection order, one for each selected file the registry reports as
     * open; these are the documents the sequencer is asked to close.
     */
    private List<String> provideOpenedXliffDocIds(
            XliffFilePath[] xliffFilePathList) {
        List<String> openedXliffDocIds = new ArrayList<String>();
        for (XliffFilePath path : xliffFilePathList) {
            String pathString = path.getXliffFilePath();

            if (getOpenedXliffRegistry().isOpened(pathString)) {
                String docId = getOpenedXliffRegistry().getDocId(pathString);
                openedXliffDocIds.add(docId);
            }
        }

        return openedXliffDocIds;
    }

    /**
     * An empty result means nothing is open, which is the condition longProcess needs before it
     * removes anything directly.
     */
    private List<String> provideOpenedXliffs(
            XliffFilePath[] xliffFilePathList) {
        List<String> openedXliffList = new ArrayList<String>();

        for (XliffFilePath path : xliffFilePathList) {
            String pathString = path.getXliffFilePath();

            if (getOpenedXliffRegistry().isOpened(pathString)) {
                openedXliffList.add(pathString);
            }
        }

        return openedXliffList;
    }

    /**
     * Flags the grid's file list as stale and pushes the new grid state with createState.
     */
    private void refreshProjectFilesTab() {
        ProjectGrid projectGrid = getWuiElementHolder()
                .getElement(ProjectGrid.class);
        projectGrid.setProjectFilesRefreshNeeded(true);
        createState(projectGrid);
    }

    /**
     * Archiving happens only when the project option allows it and the user also chose it in the
     * parameter. Validation runs afterwards with the last-saved-date check on, whether or not any
     * move failed. Example: if two moves fail, the size 2 is formatted into the error text and
     * shown as an error dialog.
     */
    private void removeFiles(ProgressActionData progressActionData,
            RemoveXliffFileActionParameter parameter,
            XliffFilePath[] xliffFilePathList, boolean archiveAllowed) {
        ProcessMonitor monitor = createDefaultProcessMonitor(
                progressActionData);
        notifyStart(progressActionData);
        monitor.started(REMOVING_XLIFF_FILES_MONITOR_VIEWABLE);

        MlProject mlProject = provideMlProject(parameter.getMlProjectId());

        Set<FileNameString> troublesomeFiles = doRemoveFiles(xliffFilePathList,
                mlProject, archiveAllowed && parameter.isArchiveFiles(),
                monitor);
        ProjectResourceValidatorConfiguration conf = new ProjectResourceValidatorConfiguration();
        conf.setCheckLastSavedDate(true);
        getProjectResourceValidator().checkProjectResources(mlProject, conf,
                monitor);

        if (!troublesomeFiles.isEmpty()) {
            String errorMessage = String.format(
                    ERRORS_WHILE_REMOVING_FILES_VIEWABLE,
                    troublesomeFiles.size());
            displaySimpleMessage(progressActionData,
                    WuiMessageDialogParam.DialogType.ERROR,
                    WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, errorMessage);
        }
    }

    /**
     * A selected entry applies to this BlProject only when its target locale equals the
     * BlProject's target language. It is then looked up by XLIFF id; a null descriptor means this
     * BlProject does not hold it. For each removed descriptor, its original source path goes into
     * the shared set and the file is closed if open. The configuration is written back once, and
     * only if something changed.
     */
    private void removeFilesFromBlProject(XliffFilePath[] xliffFilePathList,
            Set<FileNameString> sourceFilesForSelectedProjects,
            BlProject blProject) {
        XliffFilesProjectConfigurationItem xliffFilesProjectConfigurationItem = blProject
                .getProjectConfigurationItem(
                        XliffFilesProjectConfigurationItem.class);
        boolean blProjectChanged = false;
        for (XliffFilePath xliffFilePathHolder : xliffFilePathList) {
            if (blProject.getTargetLanguage()
                    .equals(getTargetLocale(xliffFilePathHolder))) {
                XliffDocumentDescriptor desc = xliffFilesProjectConfigurationItem
                        .getXliffDescriptorById(
                                xliffFilePathHolder.getXliffId());

                if (desc != null) {
                    xliffFilesProjectConfigurationItem
                            .removeXliffDocumentDescriptor(desc);
                    blProjectChanged = true;
                    sourceFilesForSelectedProjects
                            .add(new FileNameString(desc.getOriginalSourcePath()));
                    closeFile(xliffFilePathHolder);
                }
            }
        }

        if (blProjectChanged) {
            blProject.updateProjectConfigurationItem(
                    xliffFilesProjectConfigurationItem);
        }
    }

    /**
     * With an empty set the loop does not run and the MlProject configuration is not rewritten;
     * otherwise each path is removed and the item is saved once.
     */
    private void removeSourceFilesFromProject(MlProject mlProject,
            Set<FileNameString> sourceFilesForSelectedProjects) {
        boolean mlProjectChanged = false;
        SourceFilesProjectConfigurationItem sourceItem = mlProject
                .getProjectConfigurationItem(
                        SourceFilesProjectConfigurationItem.class);
        for (FileNameString sourceFile : sourceFilesForSelectedProjects) {
            sourceItem.removeSourceFile(sourceFile.toString());
            mlProjectChanged = true;
        }
        if (mlProjectChanged) {
            mlProject.updateProjectConfigurationItem(sourceItem);
        }
    }

    private synchronized void setCloser(XliffFileCloser closer) {
        _closer = closer;
    }

    private synchronized void setOpenedXliffRegistry(
            OpenedXliffRegistryService openedXliffRegistry) {
        _openedXliffRegistry = openedXliffRegistry;
    }

    private synchronized void setProjectResourceValidator(
            ProjectResourceValidator projectResourceValidator) {
        _projectResourceValidator = projectResourceValidator;
    }

    private synchronized void setTranslationStatisticsService(
            TranslationStatisticsService translationStatisticsService) {
        _translationStatisticsService = translationStatisticsService;
    }

    /**
     * Recomputes word statistics for the whole MlProject, copies the total and translated counts
     * to the status bar and pushes its state.
     */
    private void updateStatusbar(String mlProjectId) {
        MlProject mlProject = provideMlProject(mlProjectId);
        ProjectViewStatusBar statusBar = getWuiElementHolder()
                .getElement(ProjectViewStatusBar.class);

        TranslationStatistics countTranslationStatistics = getTranslationStatisticsService()
                .calculateTranslationStatistcs(mlProject);

        statusBar.setTotalWordsCount(
                countTranslationStatistics.getTotalWordsCount());
        statusBar.setTranslatedWordsCount(
                countTranslationStatistics.getTranslatedWordsCount());

        createState(statusBar);
    }

    /**
     * The grid and status bar are refreshed only when no selected file was open. The dialog is
     * closed only when the additional data carries no sequencer id.
     */
    private void wuiProcessing(RemoveXliffFileActionParameter parameter,
            List<String> openedXliffList) {
        if (openedXliffList.isEmpty()) {
            refreshProjectFilesTab();
            updateStatusbar(parameter.getMlProjectId());
        }

        String sequencerId = AdditionalServerDataHelper
                .getSequencerId(parameter.getAdditionalServerData());
        if (StringUtils.isEmpty(sequencerId)) {
            String dialogId = parameter.getInitDialogData().getDialogId();
            closeRemoveResourceDialog(dialogId);
        }
    }

    /**
     * Rejects activation unless the command id is "removeXliffFile", then stores it; getCommandId
     * later passes it to the sequencer.
     */
    protected void activate(Map<String, Object> map) {
        validateCommandId("removeXliffFile", map);
        saveCommandId(map);
    }

    /**
     * Each add/remove pair binds and unbinds one service. A remove clears the field only if the
     * same instance is still held, so a late unbind of an old instance does not drop a newer
     * binding. The remove methods call equals on their argument, so they need a non-null service.
     */
    protected void addOpenedXliffRegistryService(
            OpenedXliffRegistryService service) {
        setOpenedXliffRegistry(service);
    }

    protected void addProjectResourceValidator(
            ProjectResourceValidator service) {
        setProjectResourceValidator(service);
    }

    protected void addTranslationStatisticsService(
            TranslationStatisticsService translationStatisticsService) {
        setTranslationStatisticsService(translationStatisticsService);
    }

    protected void addXliffFileCloser(XliffFileCloser service) {
        setCloser(service);
    }

    /**
     * Checks run in this order: a non-empty mlProjectId, then InitDialogData, then at least one
     * selected file. Only the last failure passes true with its message constant.
     */
    @Override
    protected void checkParameter(AbstractProjectActionParameter parameter)
            throws ActionServiceException {
        RemoveXliffFileActionParameter param = (RemoveXliffFileActionParameter) parameter;
        if (param.getMlProjectId() == null || param.getMlProjectId().isEmpty()) {
            throw new ActionServiceException("bad mlProjectId parameter");
        }

        InitDialogData initDialogData = param.getInitDialogData();
        if (initDialogData == null) {
            throw new ActionServiceException(INIT_DIALOG_DATA_NULL);
        }

        if (param.getXliffFilePathList() == null
                || param.getXliffFilePathList().length < 1) {
            throw new ActionServiceException(NO_FILE_SELECTED_VIEWABLE, true);
        }
    }

    /**
     * Three outcomes are possible. If any selected file is open, a sequencer is prepared with the
     * ids of the open documents and nothing is removed here. If nothing is open, removal is
     * unconfirmed and archiving is allowed, the dialog opens and the flow is set pending. In every
     * other case removal runs immediately, including when archiving is disallowed, where no dialog
     * is shown.
     */
    protected void longProcess(ProgressActionData progressActionData)
            throws ActionServiceException {
        RemoveXliffFileActionParameter parameter = (RemoveXliffFileActionParameter) progressActionData
                .getActionParam();
        XliffFilePath[] xliffFilePathList = parameter.getXliffFilePathList();
        List<String> openedXliffList = provideOpenedXliffs(xliffFilePathList);

        // The archive permission is read from the project the manager has open, not from the
        // project named by the parameter's mlProjectId.
        MlSharedDataConfigurationItem mlSharedItem = getProjectManager()
                .getOpenedMlProject().getProjectConfigurationItem(
                        MlSharedDataConfigurationItem.class);
        boolean archiveAllowed = mlSharedItem.getMlProjectOptions()
                .isArchiveAllowed();
        if (openedXliffList.isEmpty()) {
            if (!parameter.isRemoveConfirmed() && archiveAllowed) {
                openRemoveReferenceDialog(parameter);
                progressActionData.getExecutionFlow().setPending(true);
            } else {
                removeFiles(progressActionData, parameter, xliffFilePathList,
                        archiveAllowed);
                wuiProcessing(parameter, openedXliffList);
            }
        } else {
            prepareSequence(progressActionData,
                    new CloseOpenedXliffsSequencer(getCommandId(), parameter,
                            provideOpenedXliffDocIds(
                                    parameter.getXliffFilePathList()),
                            false));
        }
    }

    protected void removeOpenedXliffRegistryService(
            OpenedXliffRegistryService service) {
        if (service.equals(getOpenedXliffRegistry())) {
            setOpenedXliffRegistry(null);
        }
    }

    protected void removeProjectResourceValidator(
            ProjectResourceValidator service) {
        if (service.equals(getProjectResourceValidator())) {
            setProjectResourceValidator(null);
        }
    }

    protected void removeTranslationStatisticsService(
            TranslationStatisticsService translationStatisticsService) {
        if (translationStatisticsService
                .equals(getTranslationStatisticsService())) {
            setTranslationStatisticsService(null);
        }
    }

    protected void removeXliffFileCloser(XliffFileCloser service) {
        if (service.equals(getCloser())) {
            setCloser(null);
        }
    }
}
