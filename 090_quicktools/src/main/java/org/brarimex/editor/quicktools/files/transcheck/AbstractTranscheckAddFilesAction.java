/*
 * Loads TXLF files into the Transcheck card's XLIFF grid as a long-running action. longProcess
 * gathers file trees from the parameter's paths, or from the subclass's dialog-based source when
 * there are none, and packFileInfo validates and describes each file. On desktop the first tree's
 * folder is remembered, the trees are handed to the grid, and only the trees the grid accepts
 * reach the UI element. The three services are set and cleared through the add and remove methods,
 * and one ProcessMonitor is split into linear sub-monitors, one per path or file.
 */
package org.brarimex.editor.quicktools.files.transcheck;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.nativedialog.services.NativeFileDialogService;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.cards.TranscheckCard;
import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.services.model.FileGridEntry;
import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.QtTranscheckElement;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;
import org.brarimex.editor.xliff.services.validation.XliffFileValidationService;
import org.brarimex.editor.xliff.services.validation.XliffValidationError;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract public class AbstractTranscheckAddFilesAction extends AbstractWuiAction {

	private static final Logger LOG = LoggerFactory.getLogger(AbstractTranscheckAddFilesAction.class);

	protected static final String NO_FILES_ADDED_VIEWABLE = Messages.getString("AbstractTranscheckAddFilesAction.1"); //$NON-NLS-1$

	protected static final String NOT_SUPPORTED_VIEWABLE = Messages.getString("AbstractTranscheckAddFilesAction.0"); //$NON-NLS-1$

	protected static final String PROCESS_FILE_MONITOR_VIEWABLE = Messages.getString("AbstractTranscheckAddFilesAction.2"); //$NON-NLS-1$

	protected static final String USER_CANCELED_ACTION = "User canceled action."; //$NON-NLS-1$

	private NativeFileDialogService _nativeFileDialogService;

	private XliffFileOpenerService _xliffFileOpenerService;

	private XliffFileValidationService _xliffFileValidationService;

	/**
	 * Subclasses turn one given path into zero or more trees and report progress on the
	 * sub-monitor they receive for that path.
	 */
	abstract List<QtStructure<XmlFileInfo>> getFilesFromPath(String path, ProcessMonitor monitor);

	/**
	 * Used when the parameter carries no paths. The subclass chooses the paths itself, must call
	 * notifyStart, and must split mainMonitor into its own sub-monitors.
	 */
	abstract List<QtStructure<XmlFileInfo>> getFilesUsingDialog(ProgressActionData progressActionData,
			ProcessMonitor mainMonitor);

	/**
	 * A non-empty path list wins over the dialog. With two paths, the main monitor is split into
	 * two linear sub-monitors and each path takes exactly one through next(), so the iterator's
	 * count matches the list size. A null or empty list falls through to getFilesUsingDialog.
	 */
	private List<QtStructure<XmlFileInfo>> getFiles(final ProgressActionData progressActionData,
			final AbstractTranscheckAddFilesParameter parameter, final ProcessMonitor mainMonitor) {
		final List<String> filePaths = parameter.getFilePaths();
		final List<QtStructure<XmlFileInfo>> result;
		if (filePaths != null && !filePaths.isEmpty()) {
			result = new ArrayList<>();
			notifyStart(progressActionData);
			final Iterator<ProcessMonitor> monitorPerPathIteartor = mainMonitor
					.createLinearSubMonitorsIterator(filePaths.size());
			filePaths.forEach(path -> result.addAll(getFilesFromPath(path, monitorPerPathIteartor.next())));
		} else {
			result = getFilesUsingDialog(progressActionData, mainMonitor);
		}
		return result;
	}

	protected ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}

	/**
	 * Uses the tree's own path when it is set. Otherwise it takes the first child that has a path
	 * and stores that file's parent directory, as computed by FilePathUtils.provideParentDir. It
	 * returns null if neither the tree nor any child has a path.
	 */
	private String getRootPathToStore(final QtStructure<XmlFileInfo> fileStructure) {
		String pathToStore = fileStructure.getPath();
		if (pathToStore == null) {
			Optional<QtStructure<XmlFileInfo>> leaf = fileStructure.getChildren().stream()
					.filter(child -> child.getPath() != null).findFirst();
			if (leaf.isPresent()) {
				pathToStore = FilePathUtils.provideParentDir(leaf.get().getPath());
			}
		}
		return pathToStore;
	}

	private XliffFileOpenerService getXliffFileOpenerService() {
		return _xliffFileOpenerService;
	}

	private synchronized XliffFileValidationService getXliffFileValidationService() {
		return _xliffFileValidationService;
	}

	/**
	 * Only the txlf extension, in any letter case, gets a description. For every other name it
	 * returns null, which makes packFileInfo skip the file.
	 */
	private String provideTypeDescription(final String fileName) {
		return FileUtils.isMatchingExtensionIgnoreCase(fileName, "txlf") ? "WF TXLF "+ //$NON-NLS-1$ //$NON-NLS-2$
				"Document (*.txlf)" : null; //$NON-NLS-1$
	}

	protected void addNativeFileDialogService(final NativeFileDialogService service) {
		setNativeFileDialogService(service);
	}

	protected void addXliffFileOpenerService(final XliffFileOpenerService service) {
		setXliffFileOpenerService(service);
	}

	protected void addXliffFileValidationService(final XliffFileValidationService service) {
		setXliffFileValidationService(service);
	}

	synchronized protected NativeFileDialogService getNativeFileDialogService() {
		return _nativeFileDialogService;
	}

	@Override
	protected void longProcess(final ProgressActionData progressActionData) throws ActionServiceException {
		final AbstractTranscheckAddFilesParameter parameter = (AbstractTranscheckAddFilesParameter) progressActionData
				.getActionParam();
		final ProcessMonitor mainMonitor = createDefaultProcessMonitor(progressActionData);
		final List<QtStructure<XmlFileInfo>> trees = getFiles(progressActionData, parameter, mainMonitor);
		// A null or empty result from getFiles ends the action with the not-supported message
		// before anything is stored or added.
		if (CollectionUtils.isEmpty(trees)) {
			throw new ActionServiceException(NOT_SUPPORTED_VIEWABLE, true);
		}
		// The folder is remembered only in the desktop context. This happens before the grid is
		// touched, so the folder is kept even if the grid then accepts nothing.
		if (ContextHolder.getContext().isDesktop()) {
			storeSelectedPath(trees);
		}
		final QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();
		final FileGridExchanger<XmlFileInfo> xliffGrid = qtCardsHolder.getQtCard(TranscheckCard.class).getXliffGrid();
		final List<QtStructure<XmlFileInfo>> addedXliffs = xliffGrid.addFiles(trees);
		// When the grid accepts none of the trees, the action fails with the viewable message and
		// mainMonitor is never marked finished.
		if (addedXliffs.isEmpty()) {
			throw new ActionServiceException(NO_FILES_ADDED_VIEWABLE, true);
		}
		// The element receives only the trees the grid accepted.
		updateTranscheckWuiElement(addedXliffs);
		mainMonitor.finished();
	}

	/**
	 * Returns null, after logging, when the path does not exist or is not a txlf file. A file that
	 * fails XLIFF validation aborts the whole action with the first error's text. For a txlf file
	 * it opens the document uninitialized to read its total segment count, kept as a string, and
	 * its source and target locales.
	 */
	protected XmlFileInfo packFileInfo(final File file, final String rootId, final String rootPath,
			final ProcessMonitor monitor) {
		XmlFileInfo fileInfo = null;
		final String path = file.getAbsolutePath();
		if (file.exists()) {
			final String name = file.getName();
			monitor.started(String.format(PROCESS_FILE_MONITOR_VIEWABLE, name));
			List<XliffValidationError> xliffErrors = getXliffFileValidationService()
					.checkXliffFiles(Arrays.asList(path));
			if (CollectionUtils.isNotEmpty(xliffErrors)) {
				throw new ActionServiceException(xliffErrors.get(0).toString(), true);
			}
			final String type = provideTypeDescription(name);
			if (type != null) {
				final FileGridEntry fileGridEntry = new FileGridEntry(name, new FileNameString(path), rootId,
						new FileNameString(rootPath));
				final Bilingment document = getXliffFileOpenerService().openUninitializedDocument(path);
				final String size = Integer.toString(document.getTotalSegmentCount());
				fileInfo = new XmlFileInfo(fileGridEntry, size, type, document.getSourceLocale(),
						document.getTargetLocale());
				// The document is released once its count and locales have been copied into the
				// XmlFileInfo.
				document.dispose(true);
			} else {
				LOG.error(String.format("\"%s\" can't detect file type.", path));
			}
		} else {
			LOG.error(String.format("%s file doesn't exist or is a directory.", path));
		}
		// Cancellation is checked after each file's work, so it takes effect between files and
		// still throws for a file that was skipped. finished is reached only when the monitor was
		// not aborted.
		if (monitor.isAborted()) {
			throw new ProcessCancelledException();
		}
		monitor.finished();
		return fileInfo;
	}

	/**
	 * The remove methods clear a field only when the given service equals the one currently held.
	 * Removing a service that has already been replaced therefore leaves the newer one in place.
	 */
	protected void removeNativeFileDialogService(final NativeFileDialogService service) {
		if (service.equals(getNativeFileDialogService())) {
			setNativeFileDialogService(null);
		}
	}

	protected void removeXliffFileOpenerService(final XliffFileOpenerService service) {
		if (service.equals(getXliffFileOpenerService())) {
			setXliffFileOpenerService(null);
		}
	}

	protected void removeXliffFileValidationService(final XliffFileValidationService service) {
		if (service.equals(getXliffFileValidationService())) {
			setXliffFileValidationService(null);
		}
	}

	synchronized private void setNativeFileDialogService(final NativeFileDialogService nativeFileDialogService) {
		_nativeFileDialogService = nativeFileDialogService;
	}

	private void setXliffFileOpenerService(final XliffFileOpenerService xliffFileOpenerService) {
		_xliffFileOpenerService = xliffFileOpenerService;
	}

	private synchronized void setXliffFileValidationService(
			final XliffFileValidationService xliffFileValidationService) {
		_xliffFileValidationService = xliffFileValidationService;
	}

	/**
	 * Only the first tree's root path is stored, as the Transcheck folder in the project paths
	 * item, and the item is written back through the holder. QtTranscheckAddFileAction reads this
	 * same value as the starting folder of its dialog.
	 */
	private void storeSelectedPath(final List<QtStructure<XmlFileInfo>> trees) {
		final UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
				.getCurrentApplicationConfigurationItemHolder();
		final ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
				.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
		final String pathToStore = getRootPathToStore(trees.get(0));
		projectPathsConfigurationItem.setQtTranscheckDirPath(pathToStore);
		currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);
	}

	/**
	 * The list set on the element is the value returned by the grid's addFiles; createState then
	 * records the element.
	 */
	private void updateTranscheckWuiElement(final List<QtStructure<XmlFileInfo>> fileStructure) {
		final QtTranscheckElement TranscheckElement = getWuiElementHolder().getElement(QtTranscheckElement.class);
		TranscheckElement.setAddedFiles(fileStructure);
		createState(TranscheckElement);
	}
}
