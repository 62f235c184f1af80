/*
 * Removes reference files from a project's configuration, and can move the removed files into the
 * project's archive folder. longProcess reads whether the project allows archiving. If the request
 * is confirmed, or archiving is not allowed, it removes the references and, when asked, archives
 * the files under names that don't clash with names already in the archive. It then closes the
 * dialog, refreshes the project grid and reports how many files came back from the move. Otherwise
 * it only opens the removal dialog. checkParameter validates the fields that longProcess later
 * reads without null checks.
 */
package org.brarimex.editor.project.actions.files;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.MoveResourceFilesUtil;
import org.brarimex.editor.name.UniqueNameGenerator;
import org.brarimex.editor.name.creator.SimpleNameCreator;
import org.brarimex.editor.name.matcher.SimpleNameMatcher;
import org.brarimex.editor.project.actions.commons.AbstractProjectAction;
import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;
import org.brarimex.editor.project.exportimport.services.ProjectExchangerException;
import org.brarimex.editor.project.manager.services.util.ProjectCreatorDirUtils;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.project.services.configuration.ReferenceFilesProjectConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;

public class RemoveReferenceFilesAction extends AbstractProjectAction {

	/**
	 * Starting value of the archive option shown in the dialog, so archiving is off unless the
	 * user turns it on.
	 */
	private static final Boolean IS_ARCHIVE_FILES_DEFAULT = Boolean.FALSE;

	/**
	 * Keys of the content map built in openRemoveReferenceDialog; the strings themselves are the
	 * keys sent with the dialog content.
	 */
	protected static final String ADDITIONAL_DATA = "additionalData";

	protected static final String ARCHIVE_FILES_OPTION = "archvieFilesOption";

	protected static final String BAD_ML_PROJECT_ID = "Ml projectId is null";

	protected static final String DIALOG_ID_NULL = "Init dialog data: dialog id null.";

	/**
	 * Localized format string that longProcess fills with the size of the set returned by the
	 * archive move, so two such files give the argument 2.
	 */
	protected static final String ERROR_DURING_FILES_REMOVING_VIEWABLE = Messages.getString("RemoveReferenceFilesAction.1");

	protected static final String INIT_DIALOG_NULL = "Init dialog is null.";

	protected static final String REFERENCE_FILES_PATHS_EMPTY = "Reference files paths empty";

	private MoveResourceFilesUtil _moveResourceFiles = new MoveResourceFilesUtil();

	private UniqueNameGenerator _uniqueNameGenerator = new UniqueNameGenerator();

	@Override
	public Class<?> getParameterClass() {
		return RemoveReferenceFilesParameter.class;
	}

	/**
	 * Maps each source name to a target name that is unique against the names already in the
	 * archive folder, then moves the files and returns the set the move utility reports. If the
	 * archive folder does not exist, this throws ProjectExchangerException, by which time the
	 * configuration has already been updated.
	 */
	private Set<FileNameString> archiveReferenceFiles(String[] refFilePaths,
			String mlProjectLocation, ProcessMonitor monitor) {
		Collection<FileNameString> referenceFilePaths = provideCollectionOfFileNames(refFilePaths);
		File archiveFolder = provideArchiveDirectory(mlProjectLocation);
		Collection<FileNameString> existingFileNames = collectFileNamesForProjectArchive(archiveFolder);

		Map<FileNameString, FileNameString> filesMap = getUniqueNameGenerator()
				.generateNames(existingFileNames, referenceFilePaths,
						archiveFolder.getAbsolutePath(),
						new SimpleNameMatcher(), new SimpleNameCreator());

		return getMoveResourceFiles().moveFiles(filesMap, monitor);
	}

	private void closeRemoveResourceDialog(String dialogId) {
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		atomicCloseDialog(dialog, dialogId);
	}

	private Collection<FileNameString> collectFileNamesForProjectArchive(
			File archiveFolder) {
		Collection<FileNameString> existingFileNames = new ArrayList<FileNameString>();
		// File.list returns null when the folder is not a directory or cannot be read; that case
		// yields an empty list, so no existing name is taken into account.
		String[] files = archiveFolder.list();

		if (files != null) {
			for (String file : files) {
				existingFileNames.add(new FileNameString(file));
			}
		}
		return existingFileNames;
	}

	private MoveResourceFilesUtil getMoveResourceFiles() {
		return _moveResourceFiles;
	}

	private UniqueNameGenerator getUniqueNameGenerator() {
		return _uniqueNameGenerator;
	}

	/**
	 * Opens the dialog first and only then sends its content, both with the request's
	 * InitDialogData; the content starts with archiving off and passes the additional server data
	 * through.
	 */
	private void openRemoveReferenceDialog(
			RemoveReferenceFilesParameter parameter) {
		Map<String, Object> dialogContentMap = new HashMap<String, Object>();

		dialogContentMap.put(ARCHIVE_FILES_OPTION, IS_ARCHIVE_FILES_DEFAULT);

		dialogContentMap.put(ADDITIONAL_DATA,
				parameter.getAdditionalServerData());

		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

		InitDialogData initDialogData = parameter.getInitDialogData();

		atomicOpenDialog(dialog, initDialogData);
		atomicUpdateDialog(dialog, dialogContentMap, initDialogData);
	}

	private File provideArchiveDirectory(String mlProjectLocation) {
		File archiveDirectory = ProjectCreatorDirUtils
				.provideArchiveFolder(mlProjectLocation);
		// Only existence is checked; the folder is not created here.
		if (!archiveDirectory.exists()) {
			throw new ProjectExchangerException(
					"Problem with archive folder directory");
		}

		return archiveDirectory;
	}

	private Collection<FileNameString> provideCollectionOfFileNames(
			String[] refFilePaths) {
		Collection<FileNameString> referenceFilePaths = new ArrayList<FileNameString>();

		// refFilePaths is non-null here because checkParameter rejects null or empty path arrays.
		for (String filePath : refFilePaths) {
			referenceFilePaths.add(new FileNameString(filePath));
		}
		return referenceFilePaths;
	}

	private void refreshProjectGrid() {
		ProjectGrid projectGrid = getWuiElementHolder().getElement(
				ProjectGrid.class);
		projectGrid.setReferencesFilesRefreshNeeded(true);
		createState(projectGrid);
	}

	private Set<FileNameString> removeReferenceFiles(
			RemoveReferenceFilesParameter parameter, ProcessMonitor monitor,
			MlProject mlProject, boolean archiveAllowed) {
		// The configuration is stored before any file is moved, so a failure while archiving
		// leaves the references already removed.
		ReferenceFilesProjectConfigurationItem referenceItem = mlProject
				.getProjectConfigurationItem(ReferenceFilesProjectConfigurationItem.class);

		String[] refFilePaths = parameter.getReferenceFilePaths();
		referenceItem.removeReferenceFiles(refFilePaths);

		mlProject.updateProjectConfigurationItem(referenceItem);

		// Starts empty so that longProcess can call isEmpty when nothing is archived; archiving
		// needs both the user's choice and the project option.
		Set<FileNameString> troublesomeFiles = new HashSet<FileNameString>();
		if (parameter.isArchiveFiles() && archiveAllowed) {
			troublesomeFiles = archiveReferenceFiles(refFilePaths,
					mlProject.getLocation(), monitor);
		}
		return troublesomeFiles;
	}

	private void wuiProcessing(String dialogId) {
		closeRemoveResourceDialog(dialogId);
		refreshProjectGrid();
	}

	@Override
	protected void checkParameter(AbstractProjectActionParameter parameter)
			throws ActionServiceException {
		RemoveReferenceFilesParameter param = (RemoveReferenceFilesParameter) parameter;

		// Throws ActionServiceException for a null or empty project id, missing InitDialogData, or
		// a null or empty path array; longProcess and removeReferenceFiles depend on all three.
		if ((param.getMlProjectId() == null) || param.getMlProjectId().isEmpty()) {
			throw new ActionServiceException("bad mlProjectId parameter");
		}

		InitDialogData initDialogData = param.getInitDialogData();

		if (initDialogData == null) {
			throw new ActionServiceException(INIT_DIALOG_NULL);
		}

		String[] referencePaths = param.getReferenceFilePaths();
		if ((referencePaths == null) || (referencePaths.length == 0)) {
			throw new ActionServiceException(REFERENCE_FILES_PATHS_EMPTY);
		}
	}

	@Override
	protected void longProcess(ProgressActionData progressActionData)
			throws ActionServiceException {
		RemoveReferenceFilesParameter parameter = (RemoveReferenceFilesParameter) progressActionData
				.getActionParam();

		MlProject mlProject = provideMlProject(parameter.getMlProjectId());
		MlSharedDataConfigurationItem mlSharedItem = mlProject
				.getProjectConfigurationItem(MlSharedDataConfigurationItem.class);

		// Read once here; the same value decides both whether the dialog is skipped and whether
		// removal may archive.
		final boolean archiveAllowed = mlSharedItem.getMlProjectOptions()
				.isArchiveAllowed();

		// With archiving disallowed there is nothing to ask, so removal runs at once; with
		// archiving allowed it runs only on a confirmed request, and otherwise only the dialog
		// opens.
		if (parameter.isRemoveConfirmed() || !archiveAllowed) {
			notifyStart(progressActionData);
			final ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
			monitor.started(Messages.getString("RemoveReferenceFilesAction.0")); //$NON-NLS-1$

			Set<FileNameString> troublesomeFiles = removeReferenceFiles(
					parameter, monitor, mlProject, archiveAllowed);

			// The dialog is closed and the grid refreshed before the monitor finishes and before
			// any error message is shown.
			wuiProcessing(parameter.getInitDialogData().getDialogId());

			monitor.finished();

			// A non-empty result is reported as a single error dialog carrying the count, for
			// example 3 for three files; the removal from the configuration is not undone.
			if (!troublesomeFiles.isEmpty()) {
				String errorMessage = String.format(
						ERROR_DURING_FILES_REMOVING_VIEWABLE,
						troublesomeFiles.size());
				displaySimpleMessage(progressActionData,
						WuiMessageDialogParam.DialogType.ERROR,
						WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
						errorMessage);
			}
		} else {
			openRemoveReferenceDialog(parameter);
		}
	}
}
