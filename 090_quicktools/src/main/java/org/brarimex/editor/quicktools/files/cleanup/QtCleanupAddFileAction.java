/*
 * Adds individual TXLF files to the cleanup grid, each file becoming a single-leaf tree with no
 * root id or root path. On desktop the paths come from a multi-select native dialog that accepts
 * only TXLF and opens at the folder stored in the project paths configuration. Elsewhere they come
 * from the parameter, which must then be non-null. Files that do not exist or are not TXLF are
 * dropped, and the base action reports an empty result.
 */
package org.brarimex.editor.quicktools.files.cleanup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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

public class QtCleanupAddFileAction extends AbstractCleanupAddFilesAction {

	private static final Logger LOG = LoggerFactory.getLogger(QtCleanupAddFileAction.class);

	protected static final String DIALOG_TITLE = Messages.getString("QtCleanupAddFileAction.0");

	protected static final String FILE_PATHS_PARAMETER_BAD = "File path is null or empty. Check parameter filePaths.";

	@Override
	public Class<?> getParameterClass() {
		return QtCleanupAddFileParameter.class;
	}

	/**
	 * The dialog starts in the cleanup folder that the base action stored after the last desktop
	 * add.
	 */
	private NativeFileDialogConfig createNativeFileDialogConfig() {
		NativeFileDialogConfig config = new NativeFileDialogConfig();

		config.setTitle(DIALOG_TITLE);

		// Setting all file supported to False, we want to set only TXLF as
		// supported
		boolean allSupported = false;
		// Extensions will be set in setSupportedExtensions
		boolean all = false;

		List<String> supportedExtensions = Arrays.asList("txlf");
		List<String> supportedExtensionsPrettyNames = Arrays
				.asList("WF TXLF Document (*.txlf)");

		String rememberedPath = getProjectPathsConfigurationItem().getQtCleanupDirPath();

		ConfigUtils.setSupportedExtensions(config, supportedExtensions, supportedExtensionsPrettyNames, allSupported, all);

		config.setStyle(NativeFileDialogStyle.FILE_OPEN_MULTI);
		ConfigUtils.setInitialFilepath(config, rememberedPath);

		return config;
	}

	private List<String> getPathUsingNativeDialog() {
		NativeFileDialogConfig config = createNativeFileDialogConfig();

		String[] dialogPaths = getNativeFileDialogService().open(config);

		// A closed dialog or an empty selection counts as cancellation, and that exception does
		// not carry the user-visible flag.
		if (dialogPaths == null || dialogPaths.length == 0) {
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

	@Override
	protected void activate(Map<String, Object> properties) {
		// Binds this action to the QtCleanupAddFiles command id.
		validateCommandId("QtCleanupAddFiles", properties);
	}

	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		QtCleanupAddFileParameter param = (QtCleanupAddFileParameter) parameter;

		// The checks apply only outside desktop, where the paths must come in the parameter;
		// missing files are only logged here and are skipped later by packFileInfo.
		if (!ContextHolder.getContext().isDesktop()) {
			if (param.getFilePaths() == null) {
				throw new ActionServiceException(FILE_PATHS_PARAMETER_BAD);
			}

			for (String path : param.getFilePaths()) {
				File file = new File(path);
				if (!file.exists()) {
					LOG.error("There is a problem with a file. It is maybe deleted or corrupted.");
				}
			}
		}
	}

	@Override
	protected List<QtStructure<XmlFileInfo>> getFilesUsingDialog(ProgressActionData progressActionData, ProcessMonitor mainMonitor) {
		QtCleanupAddFileParameter param = (QtCleanupAddFileParameter) progressActionData
				.getActionParam();

		// Outside desktop there is no dialog, so the parameter's own paths are used.
		List<String> filePaths = ContextHolder.getContext().isDesktop()
				? getPathUsingNativeDialog()
				: param.getFilePaths();

		notifyStart(progressActionData);

		// One sub-monitor per path, consumed in stream order by map; a path whose packFileInfo
		// returned null yields a leaf that the filter then drops.
		Iterator<ProcessMonitor> subMonitorIterator = mainMonitor
				.createLinearSubMonitorsIterator(filePaths.size());

		return filePaths.stream()
				.map(path -> new QtStructure<XmlFileInfo>(path,
						packFileInfo(new File(path), null, null, subMonitorIterator.next())))
				.filter(leaf -> leaf.getFileInfo() != null).toList();
	}

	@Override
	List<QtStructure<XmlFileInfo>> getFilesFromPath(String filePath, ProcessMonitor monitor) {
		List<QtStructure<XmlFileInfo>> result = new ArrayList<>();

		// Passes null root id and root path; a null info gives an empty list rather than a leaf
		// without info.
		XmlFileInfo fileInfo = packFileInfo(new File(filePath), null, null, monitor);

		if (fileInfo != null) {
			result.add(new QtStructure<XmlFileInfo>(filePath, fileInfo));
		}

		return result;
	}

}
