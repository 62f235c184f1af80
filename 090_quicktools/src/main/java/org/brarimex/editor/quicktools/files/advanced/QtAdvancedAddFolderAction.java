/*
 * Adds the txlf files under a folder to the advanced grid as one tree. The folder comes from a
 * directory dialog on desktop when no paths are given, and otherwise from the parameter. In the
 * dialog branch only the first path is used, while getFiles calls getFilesFromPath once per
 * explicit path, giving one tree each. The walk in iterateDirs turns every subdirectory into a
 * branch node and every txlf file into a leaf, all sharing one root id and the root path as given.
 */
package org.brarimex.editor.quicktools.files.advanced;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.ArrayUtils;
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

public class QtAdvancedAddFolderAction extends AbstractAdvancedAddFilesAction {

	protected static final String DIALOG_TITLE_VIEWABLE = Messages.getString("QtAdvancedAddFolderAction.0"); //$NON-NLS-1$
	protected static final String DIRECTORY_NOT_EXISTING_VIEWABLE = Messages.getString("QtAdvancedAddFolderAction.1"); //$NON-NLS-1$
	protected static final String DIRECTORY_TYPE_BAD_VIEWABLE = Messages.getString("QtAdvancedAddFolderAction.2"); //$NON-NLS-1$
	protected static final String FILE_PATHS_PARAMETER_BAD = "Directory path is null or empty string."; //$NON-NLS-1$

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class<?> getParameterClass() {
		return QtAdvancedAddFolderActionParameter.class;
	}

	/**
	 * Directory mode starts at the folder stored by an earlier desktop run. No extension filter is
	 * set here, since the walk filters the files itself.
	 */
	private NativeFileDialogConfig createNativeFileDialogConfig() {
		NativeFileDialogConfig config = new NativeFileDialogConfig();
		config.setTitle(DIALOG_TITLE_VIEWABLE);

		String pathFromItem = getProjectPathsConfigurationItem().getQtAdvancedDirPath();

		config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);
		ConfigUtils.setInitialFilepath(config, pathFromItem);

		return config;
	}

	/**
	 * Only the first returned path is used, and an empty or null result counts as cancellation.
	 */
	private String getPathUsingNativeDialog() {
		NativeFileDialogConfig config = createNativeFileDialogConfig();

		String[] dialogPaths = getNativeFileDialogService().open(config);
		if (ArrayUtils.isEmpty(dialogPaths)) {
			throw new ActionServiceException(USER_CANCELED_ACTION);
		}

		return dialogPaths[0];
	}

	private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
		UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
				.getCurrentApplicationConfigurationItemHolder();

		return currentApplicationItemHolder.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
	}

	/**
	 * mainMonitor is split evenly over all entries of the directory, including ones that are
	 * skipped, and each subdirectory's sub-monitor becomes the main monitor of the recursive call.
	 * With four entries each gets a quarter, and a subdirectory among them splits its quarter
	 * again. Entries are visited in listFiles order, which is not guaranteed to be sorted. Empty
	 * subdirectories still become branch nodes.
	 */
	private QtStructure<XmlFileInfo> iterateDirs(String parent, List<String> supportedExtensions, String rootId,
			String rootPath, ProcessMonitor mainMonitor) {
		List<QtStructure<XmlFileInfo>> files = new ArrayList<>();

		// listFiles returns null for an unreadable path or a non-directory; such a path is treated
		// as empty.
		File[] listFiles = new File(parent).listFiles();
		if (listFiles == null) {
			listFiles = new File[0];
		}
		Iterator<ProcessMonitor> monitorPerFileIterator = mainMonitor
				.createLinearSubMonitorsIterator(listFiles.length);

		for (File file : listFiles) {
			ProcessMonitor monitor = monitorPerFileIterator.next();
			String filePath = file.getPath();

			if (file.isDirectory()) {
				files.add(iterateDirs(filePath, supportedExtensions, rootId, rootPath, monitor));
			} else if (FilenameUtils.isExtension(filePath, supportedExtensions)) {
				files.add(new QtStructure<>(filePath, packFileInfo(file, rootId, rootPath, monitor)));
			}
		}

		return new QtStructure<XmlFileInfo>(parent, files);
	}

	/**
	 * A new root id is taken once per walk and shared by all leaves. The top node and nested paths
	 * use the absolute path, while leaves keep rootPath as given. For example, for "docs" under
	 * working directory "/work", the node path is "/work/docs" and each leaf's root path is
	 * "docs".
	 */
	private QtStructure<XmlFileInfo> provideFileList(String directoryPath, ProcessMonitor mainMonitor) {
		File dir = new File(directoryPath);
		List<String> supportedExtensions = Arrays.asList("txlf"); //$NON-NLS-1$
		String rootPath = dir.getAbsolutePath();

		return iterateDirs(rootPath, supportedExtensions, FileInfo.getNextId(), directoryPath, mainMonitor);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void activate(Map<String, Object> map) {
		validateCommandId("QtAdvancedAddFolder", map); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		QtAdvancedAddFolderActionParameter param = (QtAdvancedAddFolderActionParameter) parameter;

		if (!ContextHolder.getContext().isDesktop()) {
			if (param.getFilePaths() == null) {
				throw new ActionServiceException(FILE_PATHS_PARAMETER_BAD);
			} else {
				File file = new File(param.getFilePaths().get(0));

				if (!file.exists()) {
					throw new ActionServiceException(DIRECTORY_NOT_EXISTING_VIEWABLE, true);
				}

				if (!file.isDirectory()) {
					throw new ActionServiceException(DIRECTORY_TYPE_BAD_VIEWABLE, true);
				}
			}
		}
	}

	/**
	 * Wraps the single tree of one folder; the given monitor covers the whole walk.
	 */
	@Override
	List<QtStructure<XmlFileInfo>> getFilesFromPath(String path, ProcessMonitor mainMonitor) {
		return Arrays.asList(provideFileList(path, mainMonitor));
	}

	/**
	 * The whole mainMonitor covers the one walk, since only a single folder is processed here.
	 */
	@Override
	List<QtStructure<XmlFileInfo>> getFilesUsingDialog(ProgressActionData progressActionData,
			ProcessMonitor mainMonitor) {
		QtAdvancedAddFolderActionParameter param = (QtAdvancedAddFolderActionParameter) progressActionData
				.getActionParam();

		String rootPath = ContextHolder.getContext().isDesktop() ? getPathUsingNativeDialog()
				: param.getFilePaths().get(0);

		notifyStart(progressActionData);

		return Arrays.asList(provideFileList(rootPath, mainMonitor));
	}
}
