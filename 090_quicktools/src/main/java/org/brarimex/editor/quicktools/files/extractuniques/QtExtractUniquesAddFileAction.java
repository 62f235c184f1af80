/*
 * Adds one or more TXLF files to the extract-uniques list. On desktop the paths come from a native
 * multi-select open dialog that starts in the project's configured extract-uniques directory.
 * Elsewhere they come from the action parameter, which checkParameter inspects first. Each path is
 * packed into an XmlFileInfo with no root id or root path and wrapped as a flat QtStructure leaf.
 * Paths whose packing yields null are left out of the result.
 */
package org.brarimex.editor.quicktools.files.extractuniques;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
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

public class QtExtractUniquesAddFileAction extends AbstractExtractUniquesAddFilesAction {

	private static final String THERE_IS_A_PROBLEM_WITH_A_FILE = "There is a problem with a file. It is maybe deleted or corrupted.";

	private static final Logger LOG = LoggerFactory.getLogger(QtExtractUniquesAddFileAction.class);

	protected static final String DIALOG_TITLE_VIEWABLE = Messages.getString("QtExtractUniquesAddFileAction.0"); //$NON-NLS-1$

	protected static final String FILE_PATHS_PARAMETER_BAD = "File path is null or empty.";

	@Override
	public Class<?> getParameterClass() {
		return QtExtractUniquesAddFileActionParameter.class;
	}

	/**
	 * The filter offers only the "txlf" extension, paired by position with its display name, and
	 * the dialog opens at the directory stored in the project paths configuration.
	 */
	private NativeFileDialogConfig createNativeFileDialogConfig() {
		NativeFileDialogConfig config = new NativeFileDialogConfig();
		config.setTitle(DIALOG_TITLE_VIEWABLE);
		List<String> supportedExtensions = Arrays.asList("txlf");
		List<String> supportedExtensionsPrettyNames = Arrays.asList("WF TXLF Document (*.txlf)");
		String pathFromItem = getProjectPathsConfigurationItem().getQtExtractUniquesXliffDirPath();
		ConfigUtils.setSupportedExtensions(config, supportedExtensions, supportedExtensionsPrettyNames, false, false);
		config.setStyle(NativeFileDialogStyle.FILE_OPEN_MULTI);
		ConfigUtils.setInitialFilepath(config, pathFromItem);
		return config;
	}

	/**
	 * ArrayUtils.isEmpty is true for both a null and a zero-length array, so closing the dialog
	 * without a choice aborts the action with an exception instead of returning an empty list.
	 */
	private List<String> getPathUsingNativeDialog() {
		NativeFileDialogConfig config = createNativeFileDialogConfig();
		String[] dialogPaths = getNativeFileDialogService().open(config);
		if (ArrayUtils.isEmpty(dialogPaths)) {
			throw new ActionServiceException("User canceled action.");
		}
		return Arrays.asList(dialogPaths);
	}

	private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
		UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
				.getCurrentApplicationConfigurationItemHolder();
		return currentApplicationItemHolder
				.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
	}

	@Override
	protected void activate(Map<String, Object> map) {
		validateCommandId("QtExtractUniquesAddFiles", map);
	}

	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		QtExtractUniquesAddFileActionParameter param = (QtExtractUniquesAddFileActionParameter) parameter;
		// In desktop mode the paths are picked later through the dialog, so only the non-desktop
		// parameter is validated here.
		if (!ContextHolder.getContext().isDesktop()) {
			if (param.getFilePaths() == null) {
				throw new ActionServiceException(FILE_PATHS_PARAMETER_BAD);
			}
			for (String path : param.getFilePaths()) {
				File file = new File(path);
				// A missing file is only logged, not rejected; its path still goes on to packing,
				// and a null packing result is dropped in getFilesUsingDialog.
				if (!file.exists()) {
					LOG.error(THERE_IS_A_PROBLEM_WITH_A_FILE);
				}
			}
		}
	}

	@Override
	List<QtStructure<XmlFileInfo>> getFilesFromPath(String path, ProcessMonitor monitor) {
		List<QtStructure<XmlFileInfo>> result = new ArrayList<>();
		// rootId, rootPath is null because we don't needed it for a single file
		// it's needed for only for a folder
		XmlFileInfo fileInfo = packFileInfo(new File(path), null, null, monitor);
		if (fileInfo != null) {
			result.add(new QtStructure<XmlFileInfo>(path, fileInfo));
		}
		return result;
	}

	@Override
	List<QtStructure<XmlFileInfo>> getFilesUsingDialog(ProgressActionData progressActionData,
			ProcessMonitor mainMonitor) {
		QtExtractUniquesAddFileActionParameter param = (QtExtractUniquesAddFileActionParameter) progressActionData
				.getActionParam();
		List<String> filePaths;
		if (ContextHolder.getContext().isDesktop()) {
			filePaths = getPathUsingNativeDialog();
		} else {
			filePaths = param.getFilePaths();
		}
		// notifyStart runs only after the paths are known, so a canceled dialog throws before any
		// progress is reported.
		notifyStart(progressActionData);
		// The main monitor is split into one linear sub-monitor per path, and map calls next()
		// once per path in list order. Because filter runs after map, a dropped path still uses up
		// its sub-monitor: three paths where the second packs to null consume three sub-monitors
		// and give a two-element result. The list from toList cannot be modified.
		Iterator<ProcessMonitor> subMonitorIterator = mainMonitor.createLinearSubMonitorsIterator(filePaths.size());
		return filePaths.stream()
				.map(path -> new QtStructure<XmlFileInfo>(path,
						packFileInfo(new File(path), null, null, subMonitorIterator.next())))
				.filter(leaf -> leaf.getFileInfo() != null).toList();
	}

}
