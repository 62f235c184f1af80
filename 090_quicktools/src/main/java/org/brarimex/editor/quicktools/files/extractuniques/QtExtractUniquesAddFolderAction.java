/*
 * Adds every TXLF file under a chosen folder while keeping the folder hierarchy. On desktop the
 * folder comes from a native directory dialog. Otherwise it is the first entry of the parameter's
 * paths, which checkParameter requires to exist and be a directory. provideFileList takes one
 * fresh id from FileInfo.getNextId() and walks the tree recursively through iterateDirs, so every
 * file found shares that root id and root path. Both entry points return a single-element list
 * holding the root node.
 */
package org.brarimex.editor.quicktools.files.extractuniques;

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

public class QtExtractUniquesAddFolderAction extends AbstractExtractUniquesAddFilesAction {

	protected static final String DIALOG_TITLE_VIEWABLE = Messages.getString("QtExtractUniquesAddFolderAction.0"); //$NON-NLS-1$

	protected static final String DIRECTORY_NOT_EXISTING_VIEWABLE = Messages
			.getString("QtExtractUniquesAddFolderAction.1"); //$NON-NLS-1$

	protected static final String DIRECTORY_TYPE_BAD_VIEWABLE = Messages.getString("QtExtractUniquesAddFolderAction.2"); //$NON-NLS-1$

	protected static final String FILE_PATHS_PARAMETER_BAD = "Directory path is null or empty string.";

	@Override
	public Class<?> getParameterClass() {
		return QtExtractUniquesAddFolderActionParameter.class;
	}

	private NativeFileDialogConfig createNativeFileDialogConfig() {
		NativeFileDialogConfig config = new NativeFileDialogConfig();
		config.setTitle(DIALOG_TITLE_VIEWABLE);
		String pathFromItem = getProjectPathsConfigurationItem().getQtExtractUniquesXliffDirPath();
		config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);
		ConfigUtils.setInitialFilepath(config, pathFromItem);
		return config;
	}

	/**
	 * Only the first selected path is used; a null or empty dialog result throws as a cancel.
	 */
	private String getPathUsingNativeDialog() {
		NativeFileDialogConfig config = createNativeFileDialogConfig();
		String[] dialogPaths = getNativeFileDialogService().open(config);
		if (ArrayUtils.isEmpty(dialogPaths)) {
			throw new ActionServiceException("User canceled action.");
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
	 * Builds a node for parent whose children follow listFiles order: a nested node for each
	 * subdirectory and a leaf for each file matching supportedExtensions. Other files are skipped,
	 * and subdirectories are kept even when they hold no match. For example, a folder holding
	 * a.txlf, b.xml and sub/c.txlf gives root[a.txlf, sub[c.txlf]].
	 */
	private QtStructure<XmlFileInfo> iterateDirs(String parent, List<String> supportedExtensions, String rootId,
			String rootPath, ProcessMonitor mainMonitor) {
		List<QtStructure<XmlFileInfo>> files = new ArrayList<>();
		File[] listFiles = new File(parent).listFiles();
		// listFiles returns null when parent is not a readable directory; the empty array then
		// yields a node with no children instead of a NullPointerException.
		if (listFiles == null) {
			listFiles = new File[0];
		}
		// One sub-monitor is made per directory entry, but next() is called only for
		// subdirectories and matching files. Each subdirectory passes its sub-monitor down, where
		// it is split again.
		Iterator<ProcessMonitor> monitorPerFileIterator = mainMonitor
				.createLinearSubMonitorsIterator(listFiles.length);
		for (File file : listFiles) {
			String filePath = file.getPath();
			if (file.isDirectory()) {
				files.add(iterateDirs(filePath, supportedExtensions, rootId, rootPath, monitorPerFileIterator.next()));
			} else {
				// FilenameUtils.isExtension compares the extension exactly, so "A.TXLF" does not
				// match "txlf".
				if (FilenameUtils.isExtension(filePath, supportedExtensions)) {
					files.add(new QtStructure<XmlFileInfo>(filePath,
							packFileInfo(file, rootId, rootPath, monitorPerFileIterator.next())));
				}
			}
		}
		return new QtStructure<XmlFileInfo>(parent, files);
	}

	/**
	 * The absolute path becomes the walk's starting node, while the rootPath handed to
	 * packFileInfo is directoryPath exactly as supplied, which may be relative.
	 */
	private QtStructure<XmlFileInfo> provideFileList(String directoryPath, ProcessMonitor mainMonitor) {
		File dir = new File(directoryPath);
		List<String> supportedExtensions = Arrays.asList("txlf");
		String rootPath = dir.getAbsolutePath();
		return iterateDirs(rootPath, supportedExtensions, FileInfo.getNextId(), directoryPath, mainMonitor);
	}

	@Override
	protected void activate(Map<String, Object> map) {
		validateCommandId("QtExtractUniquesAddFolder", map);
	}

	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		QtExtractUniquesAddFolderActionParameter param = (QtExtractUniquesAddFolderActionParameter) parameter;
		if (!ContextHolder.getContext().isDesktop()) {
			if (param.getFilePaths() == null) {
				throw new ActionServiceException(FILE_PATHS_PARAMETER_BAD);
			}
			// Only the first path is checked, and it must name an existing directory.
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
	List<QtStructure<XmlFileInfo>> getFilesFromPath(String path, ProcessMonitor mainMonitor) {
		return Arrays.asList(provideFileList(path, mainMonitor));
	}

	@Override
	List<QtStructure<XmlFileInfo>> getFilesUsingDialog(ProgressActionData progressActionData,
			ProcessMonitor mainMonitor) {
		QtExtractUniquesAddFolderActionParameter param = (QtExtractUniquesAddFolderActionParameter) progressActionData
				.getActionParam();
		String rootPath;
		if (ContextHolder.getContext().isDesktop()) {
			rootPath = getPathUsingNativeDialog();
		} else {
			rootPath = param.getFilePaths().get(0);
		}
		// Progress starts only once the root folder is known, so a canceled dialog throws before
		// any progress is reported.
		notifyStart(progressActionData);
		return Arrays.asList(provideFileList(rootPath, mainMonitor));
	}

}
