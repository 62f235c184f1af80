/*
 * Runs a long add-files action for the advanced quick-tools card and holds the steps its two
 * subclasses share. longProcess gets a list of file trees through getFiles. getFiles either walks
 * the parameter's paths with one sub-monitor each or hands the whole job to the subclass's dialog
 * branch. longProcess then records the chosen folder on desktop, passes the trees to the advanced
 * card's file grid and pushes the accepted ones to the advanced WUI element. packFileInfo is the
 * per-file step the subclasses call to validate a file and read its segment count and locales, and
 * the three services are set and cleared through add/remove pairs.
 */
package org.brarimex.editor.quicktools.files.advanced;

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
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.nativedialog.services.NativeFileDialogService;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.cards.AdvancedCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.services.model.FileGridEntry;
import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.QtAdvancedElement;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;
import org.brarimex.editor.xliff.services.validation.XliffFileValidationService;
import org.brarimex.editor.xliff.services.validation.XliffValidationError;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractAdvancedAddFilesAction extends AbstractWuiAction {
	private static final Logger LOG = LoggerFactory.getLogger(AbstractAdvancedAddFilesAction.class);

	protected static final String NO_FILES_ADDED_VIEWABLE = Messages.getString("AbstractAdvancedAddFilesAction.0"); //$NON-NLS-1$
	protected static final String NOT_SUPPORTED_VIEWABLE = Messages.getString("AbstractAdvancedAddFilesAction.1"); //$NON-NLS-1$
	protected static final String PROCESS_FILE_MONITOR_VIEWABLE = Messages.getString("AbstractAdvancedAddFilesAction.2"); //$NON-NLS-1$
	protected static final String USER_CANCELED_ACTION = "User canceled action."; //$NON-NLS-1$

	private NativeFileDialogService _nativeFileDialogService;
	private XliffFileOpenerService _xliffFileOpenerService;
	private XliffFileValidationService _xliffFileValidationService;

	/**
	 * With no explicit paths, the subclass's dialog branch does everything, including its own
	 * notifyStart. Otherwise start is notified here and mainMonitor is split into one linear
	 * sub-monitor per path, taken in list order, so three paths each get a third of the progress.
	 * The trees from each path are appended in the same order.
	 */
	private List<QtStructure<XmlFileInfo>> getFiles(ProgressActionData progressActionData,
			AbstractAdvancedAddFilesParameter parameter, ProcessMonitor mainMonitor) {
		List<QtStructure<XmlFileInfo>> result;

		List<String> filePaths = parameter.getFilePaths();
		if (CollectionUtils.isEmpty(filePaths)) {
			result = getFilesUsingDialog(progressActionData, mainMonitor);
		} else {
			result = new ArrayList<>();
			notifyStart(progressActionData);

			Iterator<ProcessMonitor> monitorPerPathIteartor = mainMonitor
					.createLinearSubMonitorsIterator(filePaths.size());
			filePaths.forEach(path -> result.addAll(getFilesFromPath(path, monitorPerPathIteartor.next())));
		}

		return result;
	}

	protected ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}

	/**
	 * Returns the path of {@code fileStructure}. If it has no path, returns the
	 * parent directory of its first child that has one.
	 * 
	 * @param fileStructure {@link QtStructure}
	 * @return {@link String}
	 */
	private String getRootPathToStore(QtStructure<XmlFileInfo> fileStructure) {
		String pathToStore = fileStructure.getPath();
		if (pathToStore == null) {
			// Only direct children are searched; if neither the structure nor any direct child has
			// a path, null is what gets stored.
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
	 * The extension is matched ignoring case, so both "a.txlf" and "a.TXLF" get the description;
	 * any other name gives null, which packFileInfo treats as an unsupported type.
	 */
	private String provideTypeDescription(String fileName) {
		return FileUtils.isMatchingExtensionIgnoreCase(fileName, "txlf") //$NON-NLS-1$
				? "WF TXLF Document (*.txlf)" //$NON-NLS-1$
				: null;
	}

	private synchronized void setNativeFileDialogService(NativeFileDialogService nativeFileDialogService) {
		_nativeFileDialogService = nativeFileDialogService;
	}

	private void setXliffFileOpenerService(XliffFileOpenerService xliffFileOpenerService) {
		_xliffFileOpenerService = xliffFileOpenerService;
	}

	private synchronized void setXliffFileValidationService(XliffFileValidationService xliffFileValidationService) {
		_xliffFileValidationService = xliffFileValidationService;
	}

	/**
	 * Only the first tree is looked at, and longProcess calls this only after checking that the
	 * list is non-empty. The path is written back to the application configuration, where the
	 * subclasses' dialogs read it as their initial folder.
	 */
	private void storeSelectedPath(List<QtStructure<XmlFileInfo>> fileStructure) {
		UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
				.getCurrentApplicationConfigurationItemHolder();

		ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
				.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);

		String pathToStore = getRootPathToStore(fileStructure.get(0));
		projectPathsConfigurationItem.setQtAdvancedDirPath(pathToStore);

		currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);
	}

	private void updateAdvancedWuiElement(List<QtStructure<XmlFileInfo>> addedFiles) {
		QtAdvancedElement qtAdvancedElement = getWuiElementHolder().getElement(QtAdvancedElement.class);
		qtAdvancedElement.setAddedFiles(addedFiles);
		createState(qtAdvancedElement);
	}

	protected void addNativeFileDialogService(NativeFileDialogService service) {
		setNativeFileDialogService(service);
	}

	protected void addXliffFileOpenerService(XliffFileOpenerService service) {
		setXliffFileOpenerService(service);
	}

	protected void addXliffFileValidationService(XliffFileValidationService service) {
		setXliffFileValidationService(service);
	}

	protected synchronized NativeFileDialogService getNativeFileDialogService() {
		return _nativeFileDialogService;
	}

	/**
	 * The order matters: trees are collected first, the folder is stored only on desktop and only
	 * once at least one tree exists, and then the grid decides which trees are accepted. Either
	 * empty check ends the action with a viewable ActionServiceException; in that case, as with
	 * any exception from packFileInfo, mainMonitor.finished is not reached.
	 */
	protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
		AbstractAdvancedAddFilesParameter param = (AbstractAdvancedAddFilesParameter) progressActionData
				.getActionParam();
		ProcessMonitor mainMonitor = createDefaultProcessMonitor(progressActionData);

		List<QtStructure<XmlFileInfo>> fileTrees = getFiles(progressActionData, param, mainMonitor);

		if (CollectionUtils.isEmpty(fileTrees)) {
			throw new ActionServiceException(NOT_SUPPORTED_VIEWABLE, true);
		}

		if (ContextHolder.getContext().isDesktop()) {
			storeSelectedPath(fileTrees);
		}

		QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();
		FileGridExchanger<XmlFileInfo> fileGrid = qtCardsHolder.getQtCard(AdvancedCard.class).getFileGrid();
		// The grid returns the subset it accepted, which may be smaller than fileTrees or empty.
		List<QtStructure<XmlFileInfo>> addedFiles = fileGrid.addFiles(fileTrees);

		if (addedFiles.isEmpty()) {
			throw new ActionServiceException(NO_FILES_ADDED_VIEWABLE, true);
		}

		// The element receives only the trees the grid accepted.
		updateAdvancedWuiElement(addedFiles);

		mainMonitor.finished();
	}

	/**
	 * Returns null when the file is missing or its type is not txlf; rootId and rootPath are null
	 * for single files and set for files found inside a folder walk. The first validation error
	 * aborts the whole action rather than skipping the file. For a txlf file, the document is
	 * opened uninitialized only to read its total segment count, kept as a string such as "120",
	 * and its locales, then disposed. Cancellation is checked after the work, so an aborted
	 * monitor throws ProcessCancelledException even when the info was built.
	 */
	protected XmlFileInfo packFileInfo(File file, String rootId, String rootPath, ProcessMonitor monitor) {
		XmlFileInfo fileInfo = null;
		String path = file.getAbsolutePath();

		if (file.exists()) {
			String name = file.getName();
			monitor.started(String.format(PROCESS_FILE_MONITOR_VIEWABLE, name));

			List<XliffValidationError> xliffErrors = getXliffFileValidationService()
					.checkXliffFiles(Arrays.asList(path));
			if (CollectionUtils.isNotEmpty(xliffErrors)) {
				throw new ActionServiceException(xliffErrors.get(0).toString(), true);
			}

			String type = provideTypeDescription(name);
			if (StringUtils.isNotEmpty(type)) {
				FileGridEntry fileGridEntry = new FileGridEntry(name, new FileNameString(path), rootId,
						new FileNameString(rootPath));
				Bilingment document = getXliffFileOpenerService().openUninitializedDocument(path);
				String size = Integer.toString(document.getTotalSegmentCount());

				fileInfo = new XmlFileInfo(fileGridEntry, size, type, document.getSourceLocale(),
						document.getTargetLocale());
				document.dispose(true);
			} else {
				LOG.error(String.format("\"%s\" can't detect file type.", path));
			}
		} else {
			LOG.error(String.format("%s file doesn't exist or is a directory.", path)); //$NON-NLS-1$
		}

		if (monitor.isAborted()) {
			throw new ProcessCancelledException();
		}

		monitor.finished();

		return fileInfo;
	}

	/**
	 * The field is cleared only when the given service equals the one currently held, so removing
	 * a different instance leaves the current one in place; the other two remove methods follow
	 * the same rule.
	 */
	protected void removeNativeFileDialogService(NativeFileDialogService service) {
		if (service.equals(getNativeFileDialogService())) {
			setNativeFileDialogService(null);
		}
	}

	protected void removeXliffFileOpenerService(XliffFileOpenerService service) {
		if (service.equals(getXliffFileOpenerService())) {
			setXliffFileOpenerService(null);
		}
	}

	protected void removeXliffFileValidationService(XliffFileValidationService service) {
		if (service.equals(getXliffFileValidationService())) {
			setXliffFileValidationService(null);
		}
	}

	/**
	 * Builds the trees for one explicit path, using the given sub-monitor for its progress.
	 */
	abstract List<QtStructure<XmlFileInfo>> getFilesFromPath(String path, ProcessMonitor monitor);

	/**
	 * Gets the paths without explicit parameter input, such as from the native dialog on desktop.
	 * It must call notifyStart itself, since getFiles does not in this branch.
	 */
	abstract List<QtStructure<XmlFileInfo>> getFilesUsingDialog(ProgressActionData progressActionData,
			ProcessMonitor mainMonitor);
}
