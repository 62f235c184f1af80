/*
 * Base action that adds a local TM directory to a TM grid. In desktop mode, longProcess asks for
 * the directory through a native dialog and remembers its parent folder for next time. Otherwise
 * it takes the path from the parameter, which checkParameter has validated. The path is then
 * prepared, turned into a local descriptor, and opened through TmService. The result is added to
 * the grid supplied by provideTmGrid, and updateWuiElement refreshes the UI with the added entry.
 * Services arrive through the add/remove methods and are read through synchronized accessors.
 */
package org.brarimex.editor.quicktools.tm;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogService;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.grids.TmGridExchanger;
import org.brarimex.editor.quicktools.services.model.TmConnectionDescriptorHolder;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.LocalTmPathPreparator;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;

public abstract class AbstractAddLocalTmAction extends AbstractWuiAction {

	public static final String CANT_LOAD_TM_VIEWABLE = Messages.getString("AbstractAddLocalTmAction.3");

	public static final String SELECTED_FILE_NOT_DIRECTORY = "Selected file isn't a directory.";

	public static final String TM_ALREADY_ADDED_VIEWABLE = Messages.getString("AbstractAddLocalTmAction.0");

	public static final String TM_PATH_BAD_VIEWABLE = Messages.getString("AbstractAddLocalTmAction.1");

	public static final String TM_PATH_PARAMETER_NULL = "Parameter tmPath is null.";

	public static final String TM_TYPE_BAD_VIEWABLE = Messages.getString("AbstractAddLocalTmAction.2");

	public static final String USER_CANCELED_ACTION = "User canceled action";

	private NativeFileDialogService _nativeFileDialogService;

	private TmService _tmService;

	/**
	 * Injection hook. The service is kept until removeNativeFileDialogService is called with an
	 * equal instance.
	 */
	public void addNativeFileDialogService(NativeFileDialogService service) {
		setNativeFileDialogService(service);
	}

	public void addTmService(TmService service) {
		setTmService(service);
	}

	/**
	 * Clears the reference only when the departing service equals the current one, so removing a
	 * replaced service leaves the newer one in place.
	 */
	public void removeNativeFileDialogService(NativeFileDialogService service) {
		if (service.equals(getNativeFileDialogService())) {
			setNativeFileDialogService(null);
		}
	}

	public void removeTmService(TmService service) {
		if (service.equals(getTmService())) {
			setTmService(null);
		}
	}

	/**
	 * Synchronized with the setter so a service swapped on another thread is seen consistently.
	 */
	private synchronized NativeFileDialogService getNativeFileDialogService() {
		return _nativeFileDialogService;
	}
	
	private ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}

	private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
		UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
				.getCurrentApplicationConfigurationItemHolder();
		return currentApplicationItemHolder
				.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
	}

	private synchronized TmService getTmService() {
		return _tmService;
	}

	private String openNativeDialog() {
		NativeFileDialogConfig config = new NativeFileDialogConfig();
		config.setTitle(getDialogTitle());
		config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);
		// Starts in the folder last written by storeSelectedPath.
		config.setInitialDirPath(getProjectPathsConfigurationItem().getTmDirPath());

		String[] result = getNativeFileDialogService().open(config);

		// An empty result or an empty first path is treated as a user cancel and aborts the action
		// with USER_CANCELED_ACTION.
		if ((result.length == 0) || StringUtils.isEmpty(result[0])) {
			throw new ActionServiceException(USER_CANCELED_ACTION);
		}

		File resultDir = new File(result[0]);
		// The chosen path must exist and be a directory; a plain file aborts the action.
		if (!resultDir.isDirectory()) {
			throw new ActionServiceException(SELECTED_FILE_NOT_DIRECTORY);
		}

		return resultDir.getAbsolutePath();
	}

	private synchronized void setNativeFileDialogService(NativeFileDialogService nativeFileDialogService) {
		_nativeFileDialogService = nativeFileDialogService;
	}

	private synchronized void setTmService(TmService tmService) {
		_tmService = tmService;
	}

	private void storeSelectedPath(String path) {

		UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
				.getCurrentApplicationConfigurationItemHolder();
		ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
				.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);

		// The parent of the chosen TM folder is stored, so the next dialog opens one level up. For
		// example, "/data/tms/main" stores "/data/tms".
		String tmParentDirPath = new File(path).getParent();

		// Store tmParentDirPath to use it in future
		projectPathsConfigurationItem.setTmDirPath(tmParentDirPath);
		// Writes the changed item back through the holder it was read from.
		currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);
	}

	/**
	 * Validates only outside desktop mode, because in desktop mode the path comes from the dialog
	 * in longProcess. The checks run in order: empty path, missing path, then not a directory.
	 */
	protected void checkParameter(Object parameter) throws ActionServiceException {
		AbstractAddLocalTmParameter param = (AbstractAddLocalTmParameter) parameter;
		if (!ContextHolder.getContext().isDesktop()) {
			if (StringUtils.isEmpty(param.getTmPath())) {
				throw new ActionServiceException(TM_PATH_PARAMETER_NULL);
			}

			File file = new File(param.getTmPath());

			if (!file.exists()) {
				throw new ActionServiceException(TM_PATH_BAD_VIEWABLE, true);
			}

			if (!file.isDirectory()) {
				throw new ActionServiceException(TM_TYPE_BAD_VIEWABLE, true);
			}
		}
	}

	protected abstract String getDialogTitle();

	protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
		AbstractAddLocalTmParameter param = (AbstractAddLocalTmParameter) progressActionData.getActionParam();

		String tmPath;

		// The dialog runs before notifyStart, so a cancel or a bad selection throws before
		// progress is reported.
		if (ContextHolder.getContext().isDesktop()) {
			tmPath = openNativeDialog();
			storeSelectedPath(tmPath);
		} else {
			tmPath = param.getTmPath();
		}

		ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
		notifyStart(progressActionData);

		// The raw path is passed through LocalTmPathPreparator before it is used to create the
		// descriptor.
		tmPath = new LocalTmPathPreparator().checkAndPrepareExistingLocalTmPath(tmPath);

		// @formatter:off

		String symbolicName     	= null;
		// No symbolic name and no locales. The TM is added as writable, selected, and not primary.
		Locale sourceLocale 		= null;
		Locale targetLocale 		= null;

		boolean readOnly			= false;
		boolean selected			= true;
		boolean primary				= false;

		// @formatter:on

		monitor.message(Messages.getString("AbstractAddLocalTmAction.4"));

		try {

			LocalTmConnectionDescriptor localDescriptor = getTmService().createLocalTmDescriptor(tmPath, symbolicName,
					sourceLocale, targetLocale, readOnly, selected, primary);

			TmConnectionDescriptor descriptor = getTmService().openDescriptor(localDescriptor, true, monitor,
					ContextHolder.getContext().getProjectManager().getDefaultConfigurationItemHolder()
							.getProjectConfigurationItem(TmOptionsConfigurationItem.class));

			TmGridExchanger tmGrid = provideTmGrid();

			// An empty result means the grid refused the descriptor (in TmGridExchangerImpl,
			// because its url is already registered). This is reported to the user as already
			// added.
			Map<String, TmConnectionDescriptorHolder> addedTms = tmGrid.addTms(Arrays.asList(descriptor), null);
			if (addedTms.isEmpty()) {
				throw new ActionServiceException(TM_ALREADY_ADDED_VIEWABLE, true);
			}

			updateWuiElement(addedTms);

		} catch (TmServiceException e) {
			// Only TmServiceException is mapped to the load-failure message.
			// ActionServiceException thrown inside the block is not caught and passes through
			// unchanged.
			throw new ActionServiceException(CANT_LOAD_TM_VIEWABLE, true);
		}
	}

	/**
	 * Subclasses choose which grid receives the TM and how the UI shows the added entries.
	 */
	protected abstract TmGridExchanger provideTmGrid();

	protected abstract void updateWuiElement(Map<String, TmConnectionDescriptorHolder> addedTms);
}
