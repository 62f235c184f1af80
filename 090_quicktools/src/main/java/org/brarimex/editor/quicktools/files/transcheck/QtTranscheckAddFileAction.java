/*
 * Adds individual TXLF files to the Transcheck grid. On desktop it asks the user for files in a
 * multi-select native dialog that opens at the remembered Transcheck folder; elsewhere it uses the
 * paths sent in the parameter. Each path becomes at most one leaf tree, built by the parent's
 * packFileInfo.
 */
package org.brarimex.editor.quicktools.files.transcheck;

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

/**
 * Provides the way for adding TXLF files into card's grid.
 */
public class QtTranscheckAddFileAction extends AbstractTranscheckAddFilesAction {

	private static final Logger LOG = LoggerFactory.getLogger(QtTranscheckAddFileAction.class);

	protected static final String DIALOG_TITLE = Messages.getString("QtTranscheckAddFileAction.0"); //$NON-NLS-1$

	protected static final String FILE_PATHS_PARAMETER_BAD = "File path is null or empty. Check parameter filePaths."; //$NON-NLS-1$

	public Class<?> getParameterClass() {
		return QtTranscheckAddFileParameter.class;
	}

	/**
	 * The dialog offers a single txlf filter with both "all" options turned off. It starts at the
	 * folder that storeSelectedPath saved in the project paths item during an earlier successful
	 * add.
	 */
	private NativeFileDialogConfig createNativeFileDialogConfig() {
		final NativeFileDialogConfig config = new NativeFileDialogConfig();
		config.setTitle(DIALOG_TITLE);
		final boolean allSupported = false;
		final boolean all = false;
		final List<String> supportedExtensions = Arrays.asList("txlf"); //$NON-NLS-1$
		final List<String> supportedExtensionsPrettyNames = Arrays
				.asList("WF TXLF Document (*.txlf)"); //$NON-NLS-1$
		final String rememberedPath = getProjectPathsConfigurationItem().getQtTranscheckDirPath();
		ConfigUtils.setSupportedExtensions(config, supportedExtensions, supportedExtensionsPrettyNames, allSupported,
				all);
		config.setStyle(NativeFileDialogStyle.FILE_OPEN_MULTI);
		ConfigUtils.setInitialFilepath(config, rememberedPath);
		return config;
	}

	/**
	 * A null or empty result means the dialog was closed without a choice, and the action ends
	 * with USER_CANCELED_ACTION.
	 */
	private List<String> getPathUsingNativeDialog() {
		final NativeFileDialogConfig config = createNativeFileDialogConfig();
		final String[] dialogPaths = getNativeFileDialogService().open(config);
		if (dialogPaths == null || dialogPaths.length == 0) {
			throw new ActionServiceException(USER_CANCELED_ACTION);
		}
		return Arrays.asList(dialogPaths);
	}

	private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
		final UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
				.getCurrentApplicationConfigurationItemHolder();
		return currentApplicationItemHolder.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
	}

	@Override
	protected void activate(final Map<String, Object> map) {
		validateCommandId("qtTranscheckAddFiles", map); //$NON-NLS-1$
	}

	@Override
	protected void checkParameter(final Object parameter) throws ActionServiceException {
		final QtTranscheckAddFileParameter param = (QtTranscheckAddFileParameter) parameter;
		if (!ContextHolder.getContext().isDesktop()) {
			if (param.getFilePaths() == null) {
				throw new ActionServiceException(FILE_PATHS_PARAMETER_BAD);
			}
			for (String path : param.getFilePaths()) {
				final File file = new File(path);
				if (!file.exists()) {
					LOG.error("There is a problem with a file. It is maybe deleted or corrupted."); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Reached when the parameter has no paths. On desktop the dialog's selection is used.
	 * Elsewhere an empty list gives no sub-monitors and an empty result, which longProcess reports
	 * with the not-supported message. Each path takes one sub-monitor in order, leaves with null
	 * file info are filtered out, and toList returns an unmodifiable list.
	 */
	@Override
	protected List<QtStructure<XmlFileInfo>> getFilesUsingDialog(final ProgressActionData progressActionData,
			final ProcessMonitor mainMonitor) {
		final QtTranscheckAddFileParameter param = (QtTranscheckAddFileParameter) progressActionData.getActionParam();
		final List<String> filePaths = ContextHolder.getContext().isDesktop() ? getPathUsingNativeDialog()
				: param.getFilePaths();
		notifyStart(progressActionData);
		final Iterator<ProcessMonitor> subMonitorIterator = mainMonitor
				.createLinearSubMonitorsIterator(filePaths.size());
		return filePaths.stream()
				.map(path -> new QtStructure<>(path, packFileInfo(new File(path), null, null, subMonitorIterator.next())))
				.filter(leaf -> leaf.getFileInfo() != null).toList();
	}

	/**
	 * Returns a list holding one leaf keyed by the path, or an empty list when packFileInfo skips
	 * the file. No root id or root path is set for single files.
	 */
	@Override
	List<QtStructure<XmlFileInfo>> getFilesFromPath(final String path, final ProcessMonitor monitor) {
		final List<QtStructure<XmlFileInfo>> result = new ArrayList<>();
		final XmlFileInfo fileInfo = packFileInfo(new File(path), null, null, monitor);
		if (fileInfo != null) {
			result.add(new QtStructure<>(path, fileInfo));
		}
		return result;
	}

}
