/*
 * Removes ML projects in two passes driven by the confirmation flag of the parameter. Either pass
 * is refused when the currently opened project is among the selected ids. The first, unconfirmed
 * pass drops invalid projects at once. It then opens a confirmation dialog that shows XLIFF,
 * reference and copied-source file counts for the valid ones. The confirmed pass can move each
 * valid project's files into its archive folder under collision-free names, then removes the
 * projects from the manager, closes the dialog and reports how many files failed. Both passes end
 * by refreshing the home grid with every project.
 */
package org.brarimex.editor.project.actions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import org.brarimex.editor.project.actions.commons.AbstractProjectAction;
import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;
import org.brarimex.editor.project.exportimport.services.ProjectExchangerException;
import org.brarimex.editor.project.manager.services.MlProjectsValidity;
import org.brarimex.editor.project.manager.services.util.ProjectCreatorDirUtils;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.AbstractProjectSourceFile;
import org.brarimex.editor.project.services.configuration.ProjectSourceFile;
import org.brarimex.editor.project.services.configuration.ReferenceFilesProjectConfigurationItem;
import org.brarimex.editor.project.services.configuration.SourceFilesProjectConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.HomeGrid;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;

public class RemoveProjectAction extends AbstractProjectAction {

    /**
     * The archive option starts unchecked in the confirmation dialog; the user's choice comes back
     * through the parameter's archive flag.
     */
    private static final Boolean IS_ARCHIVE_FILES_DEFAULT = Boolean.FALSE;
    /**
     * Keys of the dialog content map under which the per-kind file totals from
     * countProjectFilesForRemove are sent.
     */
    private static final String REF_FILES_NUM = "referenceFilesNum";
    private static final String SCR_FILES_NUM = "sourceFilesNum";
    private static final String XLIFF_FILES_NUM = "txlfFilesNum";

    /**
     * Key that echoes the caller's additional server data back into the dialog content.
     */
    protected static final String ADDITIONAL_DATA = "additionalData";
    protected static final String ARCHIVE_FILES_OPTION = "archvieFilesOption";;
    /**
     * Localized pattern passed to String.format with a single argument, the number of distinct
     * files that failed to move.
     */
    protected static final String ERRORS_WHILE_REMOVING_FILES_VIEWABLE = Messages
            .getString("RemoveProjectAction.1");
    protected static final String INIT_DIALOG_NULL = "Init dialog data is null";
    protected static final String ML_PROJECT_IDS_EMPTY = "MlProjectIds not passed";
    /**
     * Localized pattern passed to String.format with the name of the opened project that blocks
     * removal.
     */
    protected static final String REMOVING_OPENED_PROJECT_ERROR_VIEWABLE = Messages
            .getString("RemoveProjectAction.0");

    private MoveResourceFilesUtil _moveResourceFiles = new MoveResourceFilesUtil();
    private UniqueNameGenerator _uniqueNameGenerator = new UniqueNameGenerator();

    public Class<?> getParameterClass() {
        return RemoveProjectActionParameter.class;
    }

    private void closeRemoveDialog(String dialogId) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        atomicCloseDialog(dialog, dialogId);
    }

    /**
     * Lists the names already present in the archive folder so the name generator can avoid them.
     * File.list returns null for a missing or unreadable directory, which is turned into an empty
     * collection here.
     */
    private Collection<FileNameString> collectFileNamesForProjectArchive(File archiveDirectory) {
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
     * Collects the paths that are moved when archiving, in the order XLIFF, reference, copied
     * sources. Only XLIFF files sitting in a project's default XLIFF folder are included, because
     * location checking is on. Duplicates are kept because the result is a plain list.
     */
    private Collection<FileNameString> collectFilesForArchiving(MlProject mlProject) {
        Collection<FileNameString> referenceFilesPaths = getReferenceFilesPaths(mlProject);
        boolean checkFilesLocation = true;
        Collection<FileNameString> xliffFilesPaths = getXliffFilesPaths(mlProject, checkFilesLocation);
        Collection<FileNameString> copiedSrcFilesPaths = getCopiedSrcFilesPaths(mlProject);

        Collection<FileNameString> allFilePaths = new ArrayList<FileNameString>();
        allFilePaths.addAll(xliffFilesPaths);
        allFilePaths.addAll(referenceFilesPaths);
        allFilePaths.addAll(copiedSrcFilesPaths);

        return allFilePaths;
    }

    /**
     * Sums the three file kinds across all projects into the dialog map. Location checking is off
     * here, so an XLIFF file stored outside the default folder is counted but skipped by
     * collectFilesForArchiving. For example, projects with 3 and 2 XLIFF files give txlfFilesNum
     * 5.
     */
    private void countProjectFilesForRemove(List<MlProject> mlProjects,
            Map<String, Object> dialogContentMap) {
        int xliffFilesNum = 0;
        int srcFilesNum = 0;
        int refFilesNum = 0;

        boolean checkFilesLocation = false;

        for (MlProject mlProject : mlProjects) {
            xliffFilesNum += getXliffFilesPaths(mlProject, checkFilesLocation).size();
            refFilesNum += getReferenceFilesPaths(mlProject).size();
            srcFilesNum += getCopiedSrcFilesPaths(mlProject).size();
        }

        dialogContentMap.put(XLIFF_FILES_NUM, xliffFilesNum);
        dialogContentMap.put(SCR_FILES_NUM, srcFilesNum);
        dialogContentMap.put(REF_FILES_NUM, refFilesNum);
    }

    /**
     * Keeps only entries that are ProjectSourceFile instances flagged as copied sources; other
     * AbstractProjectSourceFile subclasses and non-copied sources are ignored.
     */
    private Collection<FileNameString> getCopiedSrcFilesPaths(MlProject mlProject) {
        Collection<FileNameString> srcFilesPaths = new ArrayList<FileNameString>();
        SourceFilesProjectConfigurationItem sourceItem = mlProject
                .getProjectConfigurationItem(SourceFilesProjectConfigurationItem.class);
        List<AbstractProjectSourceFile> allProjectSourceFiles = sourceItem.getValidProjectSourceFiles();

        for (AbstractProjectSourceFile sourceFile : allProjectSourceFiles) {
            if (sourceFile instanceof ProjectSourceFile) {
                ProjectSourceFile projectSourceFile = (ProjectSourceFile) sourceFile;
                if (projectSourceFile.isCopiedSource()) {
                    srcFilesPaths.add(new FileNameString(projectSourceFile.getPath()));
                }
            }
        }

        return srcFilesPaths;
    }

    private MoveResourceFilesUtil getMoveResourceFiles() {
        return _moveResourceFiles;
    }

    private Collection<FileNameString> getReferenceFilesPaths(MlProject mlProject) {
        ReferenceFilesProjectConfigurationItem referenceFileItem = mlProject
                .getProjectConfigurationItem(ReferenceFilesProjectConfigurationItem.class);
        List<String> referenceFilesList = referenceFileItem.getValidFlatFileList();

        Collection<FileNameString> referenceFilesPath = new ArrayList<FileNameString>();
        for (String referenceFile : referenceFilesList) {
            referenceFilesPath.add(new FileNameString(referenceFile));
        }
        return referenceFilesPath;
    }

    /**
     * Returns the opened project's name if any selected id resolves to a project equal to it,
     * otherwise an empty string. The empty string is also returned when no project is open, and
     * longProcess treats it as "no conflict".
     */
    private String getSelectedOpenedProjectName(String[] mlProjectIds) {
        String openedProjectName = "";
        MlProject openedProject = getProjectManager().getOpenedMlProject();
        if (openedProject != null) {
            for (String mlProjectId : mlProjectIds) {
                MlProject mlProject = getProjectManager().getMlProject(mlProjectId);
                if (openedProject.equals(mlProject)) {
                    openedProjectName = openedProject.getProjectName();
                    break;
                }
            }
        }
        return openedProjectName;
    }

    private UniqueNameGenerator getUniqueNameGenerator() {
        return _uniqueNameGenerator;
    }

    /**
     * Walks every BlProject of the ML project and gathers the absolute path of each valid XLIFF
     * descriptor. With location checking on, a file is kept only when its parent directory string
     * exactly equals the absolute default XLIFF directory. For example, with default /p/xliff,
     * /p/xliff/a.xlf is kept and /q/a.xlf is skipped.
     */
    private Collection<FileNameString> getXliffFilesPaths(MlProject mlProject,
            boolean checkFilesLocation) {
        List<BlProject> blProjects = mlProject.getBlProjects();
        Collection<FileNameString> xliffFilesPaths = new ArrayList<FileNameString>();

        for (BlProject blProject : blProjects) {
            XliffFilesProjectConfigurationItem xliffFilesItem = blProject
                    .getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
            Collection<XliffDocumentDescriptor> xliffDocumentDescriptors = xliffFilesItem
                    .getValidXliffDescs();
            String defaultXliffDirPath = new File(ProjectCreatorDirUtils.getDefaultXliffPath(blProject))
                    .getAbsolutePath();
            for (XliffDocumentDescriptor xliffDocumentDescriptor : xliffDocumentDescriptors) {
                String xliffDocumentPath = xliffDocumentDescriptor.getAbsoluteXliffPath(blProject);
                if (checkFilesLocation) {
                    if (!defaultXliffDirPath
                            .equals(FilePathUtils.provideParentDir(xliffDocumentPath))) {
                        continue;
                    }
                }
                xliffFilesPaths.add(new FileNameString(xliffDocumentPath));
            }
        }
        return xliffFilesPaths;
    }

    /**
     * Builds the dialog payload from the archive default, the additional data and the file counts.
     * It opens the dialog and only then updates it with that payload, so the content lands in an
     * already open dialog.
     */
    private void openRemoveProjectDialog(RemoveProjectActionParameter parameter,
            List<MlProject> mlProjects) {
        Map<String, Object> dialogContentMap = new HashMap<String, Object>();
        dialogContentMap.put(ARCHIVE_FILES_OPTION, IS_ARCHIVE_FILES_DEFAULT);
        dialogContentMap.put(ADDITIONAL_DATA, parameter.getAdditionalServerData());

        countProjectFilesForRemove(mlProjects, dialogContentMap);

        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

        InitDialogData initDialogData = parameter.getInitDialogData();

        atomicOpenDialog(dialog, initDialogData);
        atomicUpdateDialog(dialog, dialogContentMap, initDialogData);
    }

    /**
     * Reloads the grid with valid and invalid projects alike, then records its state so the client
     * picks up the new list.
     */
    private void prepareHomeElement() {
        HomeGrid homeGrid = getWuiElementHolder().getElement(HomeGrid.class);

        homeGrid.updateGrid(getProjectManager().getMlProjects(MlProjectsValidity.ALL));
        createState(homeGrid);
    }

    /**
     * Filters the manager's projects of the given validity to those whose id is in the array.
     * Result order follows the manager, not the id array, and unknown ids are silently ignored.
     * Stream.toList returns an unmodifiable list.
     */
    private List<MlProject> prepareMlProjectsList(String[] mlProjectIds,
            MlProjectsValidity mlProjectsValidity) {
        final List<String> mlProjectIdsList = Arrays.asList(mlProjectIds);
        List<MlProject> allMlProjects = getProjectManager().getMlProjects(mlProjectsValidity);

        return allMlProjects.stream().filter(mlProject -> mlProjectIdsList.contains(mlProject.getProjectId())).toList();
    }

    /**
     * If every selected project is invalid, no dialog is opened; those projects were already
     * removed in the same pass.
     */
    private void prepareValidProjectsForRemove(RemoveProjectActionParameter parameter,
            String[] mlProjectIds) {
        List<MlProject> validMlProjects = prepareMlProjectsList(mlProjectIds, MlProjectsValidity.VALID);
        if (!validMlProjects.isEmpty()) {
            openRemoveProjectDialog(parameter, validMlProjects);
        }
    }

    /**
     * Fails with ProjectExchangerException when the archive folder for the project location does
     * not exist, which aborts the confirmed removal before any file is moved.
     */
    private File provideArchiveDirectory(String mlProjectLocation) {
        File archiveDirectory = ProjectCreatorDirUtils.provideArchiveFolder(mlProjectLocation);
        if (!archiveDirectory.exists()) {
            throw new ProjectExchangerException("Problem with project archive folder directory.");
        }
        return archiveDirectory;
    }

    /**
     * Invalid projects are removed from the manager without confirmation and without any file
     * handling.
     */
    private void removeInvalidMlProjects(String[] mlProjectIds) {
        List<MlProject> invalidMlProjects = prepareMlProjectsList(mlProjectIds, MlProjectsValidity.INVALID);
        invalidMlProjects.forEach(mlProject -> getProjectManager().removeMlProject(mlProject));
    }

    /**
     * Returns null when archiving is off, so in that case no files are moved by this method.
     * Otherwise it maps each collected path to a unique target name inside the archive folder and
     * moves the files, reporting progress to the given monitor.
     */
    private Set<FileNameString> removeMlProjectFiles(MlProject mlProject, boolean archiveFiles,
            ProcessMonitor monitor) {
        Set<FileNameString> troublesomeFiles = null;
        String mlProjectLocation = mlProject.getLocation();

        Collection<FileNameString> allFilePaths = collectFilesForArchiving(mlProject);

        if (archiveFiles) {
            File archiveDirectory = provideArchiveDirectory(mlProjectLocation);
            Collection<FileNameString> existingFileNames = collectFileNamesForProjectArchive(archiveDirectory);
            SimpleNameMatcher nameMatcher = new SimpleNameMatcher();
            SimpleNameCreator nameCreator = new SimpleNameCreator();
            Map<FileNameString, FileNameString> filesMap = getUniqueNameGenerator()
                    .generateNames(existingFileNames, allFilePaths, archiveDirectory.getAbsolutePath(),
                            nameMatcher, nameCreator);

            // The returned set is what removeValidMlProjects counts as files that could not be
            // moved.
            troublesomeFiles = getMoveResourceFiles().moveFiles(filesMap, monitor);
        }

        return troublesomeFiles;
    }

    /**
     * Splits the monitor into one linear sub-monitor per valid project and handles the projects in
     * order. Each project is removed from the manager even when some of its files failed to move.
     * Failed paths are merged into a set, so the same path reported twice counts once. Returns an
     * empty string when nothing failed.
     */
    private String removeValidMlProjects(ProgressActionData progressActionData,
            RemoveProjectActionParameter parameter, String[] mlProjectIds) {
        String errorMessage = "";
        List<MlProject> validMlProjects = prepareMlProjectsList(mlProjectIds, MlProjectsValidity.VALID);

        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
        notifyStart(progressActionData);

        Iterator<ProcessMonitor> monitorIt = monitor.createLinearSubMonitorsIterator(validMlProjects
                .size());
        Set<FileNameString> allTroublesomeFiles = new HashSet<FileNameString>();
        for (MlProject validMlProject : validMlProjects) {
            Set<FileNameString> troublesomeFiles = removeMlProjectFiles(validMlProject,
                    parameter.isArchiveFiles(), monitorIt.next());
            if (troublesomeFiles != null) {
                allTroublesomeFiles.addAll(troublesomeFiles);
            }
            getProjectManager().removeMlProject(validMlProject);
        }
        monitor.finished();

        if (!allTroublesomeFiles.isEmpty()) {
            errorMessage = String.format(ERRORS_WHILE_REMOVING_FILES_VIEWABLE,
                    allTroublesomeFiles.size());
        }
        return errorMessage;
    }

    @Override
    protected void checkParameter(AbstractProjectActionParameter parameter)
            throws ActionServiceException {
        // Rejects a null or empty id array and missing dialog init data, both of which later steps
        // read without further checks.
        RemoveProjectActionParameter param = (RemoveProjectActionParameter) parameter;
        if (param.getMlProjectIds() == null || param.getMlProjectIds().length == 0) {
            throw new ActionServiceException(ML_PROJECT_IDS_EMPTY);
        }
        if (param.getInitDialogData() == null) {
            throw new ActionServiceException(INIT_DIALOG_NULL);
        }
    }

    @Override
    protected boolean isEnableMlProjectCheck() {
        return false;
    }

    protected void longProcess(ProgressActionData progressActionData)
            throws ActionServiceException {
        RemoveProjectActionParameter parameter = (RemoveProjectActionParameter) progressActionData
                .getActionParam();
        String[] mlProjectIds = parameter.getMlProjectIds();

        // The opened-project guard runs before both branches, so neither invalid nor valid
        // projects are touched when it fires.
        String openedProjectName = getSelectedOpenedProjectName(mlProjectIds);
        if (!openedProjectName.isEmpty()) {
            throw new ActionServiceException(String.format(REMOVING_OPENED_PROJECT_ERROR_VIEWABLE,
                    openedProjectName), true);
        }

        // Unconfirmed pass: drop invalid projects, then ask the user about the valid ones through
        // the dialog.
        if (!parameter.isRemoveConfirmed()) {
            removeInvalidMlProjects(mlProjectIds);
            prepareValidProjectsForRemove(parameter, mlProjectIds);
        } else {
            String errorMessage = removeValidMlProjects(progressActionData, parameter, mlProjectIds);
            // The dialog is closed after removal whether or not any files failed; a failure is
            // then shown in a separate error message.
            closeRemoveDialog(parameter.getInitDialogData().getDialogId());

            if (StringUtils.isNotEmpty(errorMessage)) {
                displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.ERROR,
                        WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, errorMessage);
            }
        }

        // Runs after either branch so the home grid reflects the removals.
        prepareHomeElement();
    }

}
