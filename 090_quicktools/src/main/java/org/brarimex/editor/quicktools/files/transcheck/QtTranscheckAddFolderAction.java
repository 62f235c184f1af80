/*
 * Collects the .txlf files under one folder as a tree for the transcheck file list. On desktop the
 * folder comes from a native directory dialog opened at the remembered transcheck path. Elsewhere
 * it is the first entry of the parameter's filePaths, which checkParameter has already confirmed
 * to be an existing directory. provideFileList walks the folder recursively, nesting a structure
 * for each directory and a leaf for each matching file, and splits the progress monitor over the
 * entries at each level. The result is returned as a one-element list.
 */
package org.brarimex.editor.quicktools.files.transcheck;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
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
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class QtTranscheckAddFolderAction extends AbstractTranscheckAddFilesAction {

	/**
	 * This title and the next two messages come from Messages; the two error texts are raised with
	 * the viewable flag so the user sees them.
	 */
	protected static final String DIALOG_TITLE = Messages.getString("QtTranscheckAddFolderAction.0"); //$NON-NLS-1$

	protected static final String DIRECTORY_NOT_EXISTING_VIEWABLE = Messages.getString("QtTranscheckAddFolderAction.1"); //$NON-NLS-1$

	protected static final String DIRECTORY_TYPE_BAD_VIEWABLE = Messages.getString("QtTranscheckAddFolderAction.2"); //$NON-NLS-1$

	/**
	 * Plain text raised without the viewable flag when the parameter carries no path list at all.
	 */
	protected static final String FILE_PATHS_PARAMETER_BAD = "Directory path is null or empty string. Check parameter filePaths."; //$NON-NLS-1$

	@Override
	public Class<?> getParameterClass() {
		return QtTranscheckAddFolderParameter.class;
	}

	/**
	 * Builds a directory-open dialog config that starts at the transcheck folder remembered in the
	 * current application's ProjectPathsConfigurationItem; this action only reads that setting.
	 */
	private NativeFileDialogConfig createNativeFileDialogConfig() {
		NativeFileDialogConfig config = new NativeFileDialogConfig();
		config.setTitle(DIALOG_TITLE);

		String rememberedPath = getProjectPathsConfigurationItem()
				.getQtTranscheckDirPath();
		config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);

		ConfigUtils.setInitialFilepath(config, rememberedPath);
		return config;
	}

	private String getPathUsingNativeDialog() {
		NativeFileDialogConfig config = createNativeFileDialogConfig();

		String[] dialogPaths = getNativeFileDialogService().open(config);

		// A null or empty result counts as a cancel and aborts the action with an exception; when
		// several paths come back only the first is used.
		if ((dialogPaths == null) || (dialogPaths.length == 0)) {
			throw new ActionServiceException("User canceled action."); //$NON-NLS-1$
		}

		return dialogPaths[0];
	}

	private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
		UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
				.getCurrentApplicationConfigurationItemHolder();

		return currentApplicationItemHolder
				.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
	}

	/**
	 * Recursively builds the tree under parent. Each subdirectory becomes a nested structure, even
	 * when it holds no matching files, and each file whose extension is in supportedExtensions
	 * becomes a leaf wrapping the FileInfo from packFileInfo; other files are skipped. rootId and
	 * rootPath pass unchanged to every level, so all files found from one folder share them.
	 */
	private QtStructure<XmlFileInfo> iterateDirs(final String parent, final List<String> supportedExtensions,
			final String rootId, final String rootPath, final ProcessMonitor mainMonitor) {

		final List<QtStructure<XmlFileInfo>> files = new ArrayList<>();

		// listFiles returns null when parent is not a readable directory; such a directory is
		// treated as empty.
		final File[] entries = new File(parent).listFiles();
		final File[] listFiles = (entries != null) ? entries : new File[0];

		// The monitor is split by the entry count and one sub-monitor is taken for every entry,
		// skipped files included, so progress advances by entries rather than by matches.
		Iterator<ProcessMonitor> monitorPerFileIterator = mainMonitor
				.createLinearSubMonitorsIterator(listFiles.length);

		for (final File file : listFiles) {
			final ProcessMonitor monitor = monitorPerFileIterator.next();
			final String filePath = file.getPath();
			if (file.isDirectory()) {
				files.add(iterateDirs(filePath, supportedExtensions, rootId, rootPath, monitor));
			} else if (FilenameUtils.isExtension(filePath, supportedExtensions)) {
				files.add(new QtStructure<>(filePath, packFileInfo(file, rootId, rootPath, monitor)));
			}
		}

		return new QtStructure<>(parent, files);
	}

	/**
	 * The walk starts from the absolute form of directoryPath, while the path as given goes to
	 * packFileInfo as rootPath; one fresh id from FileInfo.getNextId() serves as root id for the
	 * whole tree.
	 */
	private QtStructure<XmlFileInfo> provideFileList(final String directoryPath, final ProcessMonitor mainMonitor) {

		final File dir = new File(directoryPath);
		final List<String> supportedExtensions = Arrays.asList("txlf"); //$NON-NLS-1$
		final String rootPath = dir.getAbsolutePath();
		return iterateDirs(rootPath, supportedExtensions, FileInfo.getNextId(), directoryPath, mainMonitor);
	}

	@Override
	protected void activate(Map<String, Object> map) {
		validateCommandId("qtTranscheckAddFolder", map); //$NON-NLS-1$
	}

	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		QtTranscheckAddFolderParameter param = (QtTranscheckAddFolderParameter) parameter;
		// On desktop the folder is picked later in the dialog, so only the web path is validated
		// here; only its first entry is checked, matching what getFilesUsingDialog reads.
		if (!ContextHolder.getContext().isDesktop()) {
			if (param.getFilePaths() == null) {
				throw new ActionServiceException(FILE_PATHS_PARAMETER_BAD);
			}

			File file = new File(param.getFilePaths().get(0));
			if (!file.exists()) {
				throw new ActionServiceException(DIRECTORY_NOT_EXISTING_VIEWABLE, true);
			}

			if (!file.isDirectory()) {
				throw new ActionServiceException(DIRECTORY_TYPE_BAD_VIEWABLE, true);
			}
		}
	}

	@Override
	protected List<QtStructure<XmlFileInfo>> getFilesUsingDialog(ProgressActionData progressActionData,
			ProcessMonitor mainMonitor) {

		QtTranscheckAddFolderParameter param = (QtTranscheckAddFolderParameter) progressActionData.getActionParam();
		// The folder is resolved before notifyStart, so cancelling the dialog throws before any
		// start notification is sent.
		final String rootPath = ContextHolder.getContext().isDesktop() ? getPathUsingNativeDialog()
				: param.getFilePaths().get(0);

		notifyStart(progressActionData);

		// The whole folder becomes the single root entry of the returned list.
		return Arrays.asList(provideFileList(rootPath, mainMonitor));
	}

	/**
	 * Same walk for a path given directly, with no dialog and no start notification.
	 */
	@Override
	List<QtStructure<XmlFileInfo>> getFilesFromPath(final String path, final ProcessMonitor mainMonitor) {
		return Arrays.asList(provideFileList(path, mainMonitor));
	}

}
