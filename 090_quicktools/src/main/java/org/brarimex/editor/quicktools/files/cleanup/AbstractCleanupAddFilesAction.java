/*
 * Base for long-running actions that add TXLF files to the cleanup card's XLIFF grid. longProcess
 * collects file trees either from explicit paths in the parameter or, when none are given, through
 * a dialog branch the subclass supplies. It then adds the trees to the grid and sets the accepted
 * ones on the cleanup UI element. Subclasses build trees with packFileInfo, which validates a
 * file, opens it to read its segment count and locales, and reports progress on a per-file
 * monitor. On desktop, the folder of the first tree is stored in the project paths configuration,
 * and the three services are set and withdrawn through the add/remove pairs.
 */
package org.brarimex.editor.quicktools.files.cleanup;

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
import org.brarimex.editor.quicktools.cards.CleanupCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.services.model.FileGridEntry;
import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.QtCleanupElement;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;
import org.brarimex.editor.xliff.services.validation.XliffFileValidationService;
import org.brarimex.editor.xliff.services.validation.XliffValidationError;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractCleanupAddFilesAction extends AbstractWuiAction {

	private static final Logger LOG = LoggerFactory.getLogger(AbstractCleanupAddFilesAction.class);

	private static final String PROCESS_FILE_MONITOR_VIEWABLE = Messages
			.getString("AbstractCleanupAddFilesAction.2");

	protected static final String NO_FILES_ADDED_VIEWABLE = Messages
			.getString("AbstractCleanupAddFilesAction.1");

	protected static final String NOT_SUPPORTED_VIEWABLE = Messages
			.getString("AbstractCleanupAddFilesAction.0");

	protected static final String USER_CANCELED_ACTION = "User canceled action.";

	private NativeFileDialogService _nativeFileDialogService;

	private XliffFileOpenerService _xliffFileOpenerService;

	private XliffFileValidationService _xliffFileValidationService;

	/**
	 * Turns one explicit path into zero or more trees, reporting progress on the sub-monitor given
	 * for that path.
	 */
	abstract List<QtStructure<XmlFileInfo>> getFilesFromPath(String filePath, ProcessMonitor monitor);

	/**
	 * Called when the parameter has no paths; getFiles does not call notifyStart on this branch,
	 * so the subclass must do it itself.
	 */
	abstract List<QtStructure<XmlFileInfo>> getFilesUsingDialog(ProgressActionData progressActionData, ProcessMonitor monitor);

	private List<QtStructure<XmlFileInfo>> getFiles(ProgressActionData progressActionData,
			AbstractCleanupAddFilesParameter parameter, ProcessMonitor monitor) {

		List<String> filePaths = parameter.getFilePaths();

		// A null or empty list sends the request down the dialog branch instead of failing.
		if (filePaths == null || filePaths.isEmpty()) {
			return getFilesUsingDialog(progressActionData, monitor);
		}

		List<QtStructure<XmlFileInfo>> result = new ArrayList<>();

		notifyStart(progressActionData);

		// The main monitor is split into one linear sub-monitor per path, and forEach calls next
		// exactly once per path in list order, so the counts stay in step. For example, three
		// paths give three sub-monitors, each used by one getFilesFromPath call, and the three
		// results are concatenated.
		Iterator<ProcessMonitor> monitorPerPathIteartor = monitor
				.createLinearSubMonitorsIterator(filePaths.size());

		filePaths.forEach(
				path -> result.addAll(getFilesFromPath(path, monitorPerPathIteartor.next())));

		return result;
	}

	protected ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}

	/**
	 * Prefers the tree's own path; otherwise takes the parent folder of the first child that has a
	 * path. With no such child the result is null, and that null is what gets stored.
	 */
	private String getRootPathToStore(QtStructure<XmlFileInfo> fileStructure) {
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
	 * Matches the txlf extension case-insensitively; any other name yields null, which
	 * packFileInfo treats as an undetectable type.
	 */
	private String provideTypeDescription(String fileName) {
		return FileUtils.isMatchingExtensionIgnoreCase(fileName, "txlf")
				? "WF TXLF Document (*.txlf)"
				: null;
	}

	private synchronized void setNativeFileDialogService(
			NativeFileDialogService nativeFileDialogService) {
		this._nativeFileDialogService = nativeFileDialogService;
	}

	private void setXliffFileOpenerService(XliffFileOpenerService xliffFileOpenerService) {
		this._xliffFileOpenerService = xliffFileOpenerService;
	}

	private synchronized void setXliffFileValidationService(
			XliffFileValidationService xliffFileValidationService) {
		this._xliffFileValidationService = xliffFileValidationService;
	}

	/**
	 * Only the first tree decides the stored folder, so the list must be non-empty; longProcess
	 * guarantees this by throwing on an empty list first.
	 */
	private void storeSelectedPath(List<QtStructure<XmlFileInfo>> trees) {
		UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
				.getCurrentApplicationConfigurationItemHolder();

		ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
				.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);

		String pathToStore = getRootPathToStore(trees.get(0));

		projectPathsConfigurationItem.setQtCleanupDirPath(pathToStore);

		currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);
	}

	private void updateCleanupWuiElement(List<QtStructure<XmlFileInfo>> fileStructure) {
		QtCleanupElement cleanupElement = getWuiElementHolder()
				.getElement(QtCleanupElement.class);
		cleanupElement.setAddedFiles(fileStructure);
		createState(cleanupElement);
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

	@Override
	protected void longProcess(ProgressActionData progressActionData)
			throws ActionServiceException {
		AbstractCleanupAddFilesParameter parameter = (AbstractCleanupAddFilesParameter) progressActionData
				.getActionParam();

		ProcessMonitor mainMonitor = createDefaultProcessMonitor(progressActionData);

		List<QtStructure<XmlFileInfo>> trees = getFiles(progressActionData, parameter, mainMonitor);

		// Having no trees at all is a user-visible error, raised before the grid or the
		// configuration is touched.
		if (CollectionUtils.isEmpty(trees)) {
			throw new ActionServiceException(NOT_SUPPORTED_VIEWABLE, true);
		}

		// The cleanup folder is saved only in the desktop context; the native dialog reads it as
		// its initial path.
		if (ContextHolder.getContext().isDesktop()) {
			storeSelectedPath(trees);
		}

		QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();

		FileGridExchanger<XmlFileInfo> xliffGrid = qtCardsHolder.getQtCard(CleanupCard.class)
				.getXliffGrid();

		// The grid's return value, not the input, decides what follows: if it is empty the user
		// gets a separate visible error, otherwise only those trees reach the UI element.
		List<QtStructure<XmlFileInfo>> addedXliffs = xliffGrid.addFiles(trees);

		if (addedXliffs.isEmpty()) {
			throw new ActionServiceException(NO_FILES_ADDED_VIEWABLE, true);
		}

		// The UI receives only the trees the grid accepted.
		updateCleanupWuiElement(addedXliffs);

		// The main monitor is marked finished only after the UI element is updated; any exception
		// above skips this.
		mainMonitor.finished();
	}

	/**
	 * Returns null for a path that does not exist or a file that is not TXLF, so callers must
	 * filter nulls. A validation error stops the whole action, with the first error as a
	 * user-visible message.
	 */
	protected XmlFileInfo packFileInfo(File file, String rootId, String rootPath,
			ProcessMonitor monitor) {
		XmlFileInfo fileInfo = null;

		String path = file.getAbsolutePath();

		if (file.exists()) {
			String name = file.getName();

			monitor.started(String.format(PROCESS_FILE_MONITOR_VIEWABLE, name));

			// Validation runs before the type check, so an existing file is validated even when it
			// is later rejected as not TXLF.
			List<XliffValidationError> xliffErrors = getXliffFileValidationService()
					.checkXliffFiles(Arrays.asList(path));
			if (CollectionUtils.isNotEmpty(xliffErrors)) {
				throw new ActionServiceException(xliffErrors.get(0).toString(), true);
			}

			String type = provideTypeDescription(name);

			if (type != null) {
				// The document is opened to read its segment count and locales and is disposed
				// once the file info is built.
				Bilingment document = getXliffFileOpenerService().openUninitializedDocument(path);

				FileGridEntry fileGridEntry = new FileGridEntry(name, new FileNameString(path),
						rootId, new FileNameString(rootPath));

				// The segment count is kept as text, so a document with 120 segments gives "120".
				String size = Integer.toString(document.getTotalSegmentCount());

				fileInfo = new XmlFileInfo(fileGridEntry, size, type, document.getSourceLocale(),
						document.getTargetLocale());
				document.dispose(true);
			} else {
				// It is sufficient to log the message if file type is not
				// matching. We will simply not add the file.
				LOG.error(String.format("\"%s\" can't detect file type.", path));
			}
		} else {
			// It is sufficient to log the message if file is
			// deleted/corrupted. We will simply not add the file.
			LOG.error(String.format("%s file doesn't exist or is a directory.", path));
		}

		// Abort is checked after every file, including skipped ones, so cancelling stops the
		// action between files with ProcessCancelledException instead of returning a result.
		if (monitor.isAborted()) {
			throw new ProcessCancelledException();
		}

		monitor.finished();

		return fileInfo;
	}

	/**
	 * Clears the field only when the withdrawn service equals the current one, so withdrawing a
	 * different instance leaves the current one in place; the two remove methods below follow the
	 * same rule.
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

}
