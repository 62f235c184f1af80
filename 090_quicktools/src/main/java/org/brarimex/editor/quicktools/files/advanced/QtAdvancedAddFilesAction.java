/*
 * Adds individual txlf files as flat leaves to the advanced grid. On desktop with no paths given,
 * a multi-select native dialog filtered to txlf and opened at the stored folder supplies them;
 * otherwise the parameter's paths are used. Each path becomes a leaf whose info comes from
 * packFileInfo with no root id or root path. Paths for which packFileInfo returns null are
 * dropped.
 */
package org.brarimex.editor.quicktools.files.advanced;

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

public class QtAdvancedAddFilesAction extends AbstractAdvancedAddFilesAction {
	private static final Logger LOG = LoggerFactory.getLogger(QtAdvancedAddFilesAction.class);

	private static final String THERE_IS_A_PROBLEM_WITH_A_FILE = "There is a problem with a file. It is maybe deleted or corrupted.";

	protected static final String DIALOG_TITLE_VIEWABLE = Messages.getString("QtAdvancedAddFileAction.0"); //$NON-NLS-1$
	protected static final String FILE_PATHS_PARAMETER_BAD = "File path is null or empty."; //$NON-NLS-1$

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class<?> getParameterClass() {
		return QtAdvancedAddFilesActionParameter.class;
	}

	/**
	 * The dialog starts at the folder stored by an earlier desktop run and allows several files to
	 * be selected at once.
	 */
	private NativeFileDialogConfig createNativeFileDialogConfig() {
		NativeFileDialogConfig config = new NativeFileDialogConfig();

		config.setTitle(DIALOG_TITLE_VIEWABLE);

		List<String> supportedExtensions = Arrays.asList("txlf"); //$NON-NLS-1$
		List<String> supportedExtensionsPrettyNames = Arrays.asList("WF TXLF Document (*.txlf)"); //$NON-NLS-1$
		String pathFromItem = getProjectPathsConfigurationItem().getQtAdvancedDirPath();

		ConfigUtils.setSupportedExtensions(config, supportedExtensions, supportedExtensionsPrettyNames, false, false);
		config.setStyle(NativeFileDialogStyle.FILE_OPEN_MULTI);
		ConfigUtils.setInitialFilepath(config, pathFromItem);

		return config;
	}

	/**
	 * A null or empty result from the dialog is read as cancellation and ends the action with
	 * USER_CANCELED_ACTION.
	 */
	private List<String> getPathUsingNativeDialog() {
		NativeFileDialogConfig config = createNativeFileDialogConfig();

		String[] dialogPaths = getNativeFileDialogService().open(config);
		if (ArrayUtils.isEmpty(dialogPaths)) {
			throw new ActionServiceException(USER_CANCELED_ACTION);
		}

		return Arrays.asList(dialogPaths);
	}

	private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
		UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
				.getCurrentApplicationConfigurationItemHolder();

		return currentApplicationItemHolder.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void activate(Map<String, Object> map) {
		validateCommandId("QtAdvancedAddFiles", map); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		QtAdvancedAddFilesActionParameter param = (QtAdvancedAddFilesActionParameter) parameter;

		if (!ContextHolder.getContext().isDesktop()) {
			if (param.getFilePaths() == null) {
				throw new ActionServiceException(FILE_PATHS_PARAMETER_BAD);
			} else {
				for (String path : param.getFilePaths()) {
					File file = new File(path);

					if (!file.exists()) {
						LOG.error(THERE_IS_A_PROBLEM_WITH_A_FILE);
					}
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	List<QtStructure<XmlFileInfo>> getFilesFromPath(String path, ProcessMonitor monitor) {
		// Returns either an empty list or a single leaf keyed by the path as given.
		List<QtStructure<XmlFileInfo>> result = new ArrayList<>();
		XmlFileInfo fileInfo = packFileInfo(new File(path), null, null, monitor);
		if (fileInfo != null) {
			result.add(new QtStructure<>(path, fileInfo));
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	List<QtStructure<XmlFileInfo>> getFilesUsingDialog(ProgressActionData progressActionData,
			ProcessMonitor mainMonitor) {
		QtAdvancedAddFilesActionParameter param = (QtAdvancedAddFilesActionParameter) progressActionData
				.getActionParam();
		// Outside desktop, this branch is reached only when the parameter's list is null or empty.
		// For an empty list it yields no leaves, and longProcess then reports the not-supported
		// error.
		List<String> filePaths = ContextHolder.getContext().isDesktop() ? getPathUsingNativeDialog()
				: param.getFilePaths();

		notifyStart(progressActionData);

		// One linear sub-monitor is made per path; the sequential stream calls next once per path
		// in order, so the counts match.
		Iterator<ProcessMonitor> subMonitorIterator = mainMonitor.createLinearSubMonitorsIterator(filePaths.size());

		// Leaves whose info is null are filtered out after packing, and toList gives an
		// unmodifiable list.
		return filePaths.stream()
				.map(path -> new QtStructure<>(path, packFileInfo(new File(path), null, null, subMonitorIterator.next())))
				.filter(leaf -> leaf.getFileInfo() != null)
				.toList();
	}
}
