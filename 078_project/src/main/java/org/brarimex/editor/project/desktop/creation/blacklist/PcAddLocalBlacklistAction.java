/*
 * Adds a local blacklist to the project creation dialog as a long-running action. checkParameter
 * validates the input first. longProcess then gets a directory, either from a native folder picker
 * in desktop mode or from the first parameter path otherwise. It reads the connection name and
 * target locale from the directory's Solr header, opens a descriptor, rejects duplicates by URL or
 * name, and matches the blacklist locale against the project target locales. Finally it registers
 * the descriptor as temporary registry data and pushes a single-entry update to the dialog. Four
 * injected services live in fields read and written only through synchronized accessors.
 */
package org.brarimex.editor.project.desktop.creation.blacklist;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistService;
import org.brarimex.editor.blacklist.services.BlacklistServiceException;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogService;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.desktop.creation.PcDialogDataBuilder;
import org.brarimex.editor.project.desktop.creation.model.BlacklistDialogData;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.commonlayer.model.SolrServerHeader;
import org.brarimex.tm3.solr.CoresRepositoryManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcAddLocalBlacklistAction extends AbstractWuiAction {

	private static final Logger LOG = LoggerFactory.getLogger(PcAddLocalBlacklistAction.class);

	/**
	 * Not drawn from the message bundle, unlike the viewable texts; thrown when the folder picker
	 * returns nothing.
	 */
	private static final String USER_CANCELED_ACTION = "User canceled action";

	protected static final String ADDING_BLACKLIST_MONITOR_VIEWABLE = Messages.getString("PcAddLocalBlacklistAction.3");

	protected static final String ALREADY_ADDED_BLACKLIST_IDS_PARAMETER_NULL = 
			"Parameter alreadyAddedBlacklistIds is null.";

	protected static final String BLACKLIST_ALREADY_ADDED_VIEWABLE = Messages.getString("PcAddLocalBlacklistAction.4");

	protected static final String BLACKLIST_PATH_BAD_VIEWABLE = Messages.getString("PcAddLocalBlacklistAction.0");

	protected static final String BLACKLIST_PATH_PARAMETER_NULL = "Parameter blacklistPath is null.";

	protected static final String BLACKLIST_PATHS_PARAMETER_EMPTY = "Parameter blacklistPaths is empty.";

	protected static final String BLACKLIST_PATHS_PARAMETER_NULL = "Parameter blacklistPaths is null.";

	protected static final String BLACKLIST_TYPE_BAD_VIEWABLE = Messages.getString("PcAddLocalBlacklistAction.1");

	protected static final String CANT_LOAD_BLACKLIST_VIEWABLE = Messages.getString("PcAddLocalBlacklistAction.2");

	protected static final String DIALOG_TITLE_VIEWABLE = Messages.getString("PcAddLocalBlacklistAction.7");

	protected static final String DIRECTORY_DOES_NOT_EXIST_VIEWABLE = Messages.getString("PcAddLocalBlacklistAction.5");

	protected static final String NON_MATCHING_TARGET_LOCALES_VIEWABLE = Messages.getString("PcAddLocalBlacklistAction.8");

	protected static final String OPEN_BLACKLIST_BAD_DIRECTORY_PATH_VIEWABLE = Messages
			.getString("PcAddLocalBlacklistAction.6");

	/**
	 * The %s receives the rejected locale code.
	 */
	protected static final String PROJECT_TARGET_LOCALES_INVALID = "%s projectTargetLocale is invalid.";

	protected static final String PROJECT_TARGET_LOCALES_NULL = "Parameter projectTargetLocales is null or empty.";

	private AppResourcesService _appResourcesService;

	private BlacklistService _blacklistService;

	private NativeFileDialogService _nativeFileDialogService;

	private PcRegistryService _pcRegistryService;

	@Override
	public Class<?> getParameterClass() {
		return PcAddLocalBlacklistParameter.class;
	}

	/**
	 * Only used on the desktop path, where the directory comes from the picker. The existence
	 * check runs first so that its message can name the path.
	 */
	private String checkAndPrepareExistingLocalBlacklistPath(String blacklistPath) {
		File file = new File(blacklistPath);
		if (!file.exists()) {
			throw new ActionServiceException(String.format(DIRECTORY_DOES_NOT_EXIST_VIEWABLE, blacklistPath), true);
		}
		
		// A path that exists but is relative or is a plain file ends with the generic
		// bad-directory message below.
		if (file.isAbsolute() && file.isDirectory()) {
			return FilePathUtils.provideNormalizedPath(blacklistPath);
		} 
		
		throw new ActionServiceException(OPEN_BLACKLIST_BAD_DIRECTORY_PATH_VIEWABLE, true);
		
	}

	/**
	 * If the header cannot be loaded, the error is logged and the descriptor is still created,
	 * with a null name and null target locale. It is opened with connect set, and a monitor
	 * aborted during opening turns into ProcessCancelledException.
	 */
	private BlacklistConnectionDescriptor createBlacklistConnectionDescriptor(PcAddLocalBlacklistParameter param,
			ProcessMonitor monitor)
					throws BlacklistServiceException {
		
		String blacklistPath = prepareBlacklistPath(param);
		boolean readOnly = false;
		boolean selected = true;
		String symbolicName = null;
		Locale targetLocale = null;
		try {
			CoresRepositoryManager manager = new CoresRepositoryManager();
			SolrServerHeader header = manager.loadSolrHeader(blacklistPath);
			symbolicName = header.getConnectionName();
			targetLocale = header.getTarget();		

		} catch (TmException e) {
			LOG.error(e.getMessage(), e);
		}

		LocalBlacklistConnectionDescriptor localDescriptor = getBlacklistService().createLocalBlacklistDescriptor(
				blacklistPath, symbolicName, targetLocale, readOnly, selected);

		boolean connectInd = true;
		BlacklistConnectionDescriptor descriptor = getBlacklistService().openDescriptor(localDescriptor, connectInd,
				monitor);

		if (monitor.isAborted()) {
			throw new ProcessCancelledException();
		}

		return descriptor;

	}

	/**
	 * These synchronized accessors pair with the add/remove methods, which are the only writers of
	 * the service fields.
	 */
	private synchronized AppResourcesService getAppResourcesService() {
		return _appResourcesService;
	}

	private synchronized BlacklistService getBlacklistService() {
		return _blacklistService;
	}

	private synchronized NativeFileDialogService getNativeFileDialogService() {
		return _nativeFileDialogService;
	}

	private synchronized PcRegistryService getPcRegistryService() {
		return _pcRegistryService;
	}

	private ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}

	/**
	 * Returns false as soon as any already-added blacklist has the same URL or the same symbolic
	 * name; an empty id list always allows the add.
	 */
	private boolean isAppropriateToAddBlacklist(BlacklistConnectionDescriptor newBlacklistDesc,
			List<String> blacklistIds) {
		boolean isBlacklistAddable = true;
		for (String id : blacklistIds) {
			BlacklistConnectionDescriptor addedBlacklist = getPcRegistryService().getBlacklistDescriptor(id);
			if (addedBlacklist.getUrl().equals(newBlacklistDesc.getUrl())
					|| addedBlacklist.getSymbolicName().equals(newBlacklistDesc.getSymbolicName())) {
				isBlacklistAddable = false;
				break;
			}
		}

		return isBlacklistAddable;
	}

	/**
	 * Opens a directory picker that starts at the last stored blacklist location. If none is
	 * stored, it starts at the application's blocklist directory. If that lookup throws, the error
	 * is logged and the initial directory is left unresolved.
	 */
	private String openNativeDialog(ProjectPathsConfigurationItem projectPathsConfigurationItem) {
		NativeFileDialogConfig config = new NativeFileDialogConfig();
		config.setTitle(DIALOG_TITLE_VIEWABLE);
		config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);
		String location = projectPathsConfigurationItem.getBlacklistPath();
		if (StringUtils.isEmpty(location)) {
			try {
				location = getAppResourcesService().getBlocklistDir().getAbsolutePath();
			}
			catch (IOException e) {
				LOG.error(e.getMessage());
			}
		}
		ConfigUtils.setInitialDir(config, location);
		String[] result = getNativeFileDialogService().open(config);
		// An empty result array or an empty first entry is treated as a cancel, ending the action
		// here.
		if (ArrayUtils.isEmpty(result) || StringUtils.isEmpty(result[0])) {
			throw new ActionServiceException(USER_CANCELED_ACTION);
		}
		File resultDir = new File(result[0]);
		return resultDir.getAbsolutePath();
	}

	/**
	 * On desktop the path comes from the picker and is checked. Otherwise the first parameter path
	 * is used unchanged, having already passed existence and directory checks in checkParameter.
	 */
	private String prepareBlacklistPath(PcAddLocalBlacklistParameter param) {

		String blacklistPath = null;
		if (ContextHolder.getContext().isDesktop()) {
			UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
					.getCurrentApplicationConfigurationItemHolder();
			ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
					.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
			String path = openNativeDialog(projectPathsConfigurationItem);
			blacklistPath = checkAndPrepareExistingLocalBlacklistPath(path);
			// Stored only after validation succeeds, so a rejected choice is not remembered for
			// the next dialog.
			storeSelectedPath(currentApplicationItemHolder, projectPathsConfigurationItem, path);
			
		} else {
			blacklistPath = param.getBlacklistPaths().get(0);
		}

		return blacklistPath;
	}

	/**
	 * The codes were already validated by checkParameter, so makeLocale receives only codes that
	 * passed checkLocale. Returns the checker's match among the project locales, or null when
	 * there is none.
	 */
	private Locale provideAppropriateTargetLocale(Locale locale, List<String> targetLocaleCodes) {
		List<org.brarimex.foundation.locale.Locale> targetLocales = new ArrayList<>();
		targetLocaleCodes.forEach(localeCode -> targetLocales.add(Locale.makeLocale(localeCode)));
		return new ProjectLocalesChecker().findMatchingLocaleInSupportedLocales(targetLocales, locale);
	}

	private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
		_appResourcesService = appResourcesService;
	}

	private synchronized void setBlacklistService(BlacklistService blacklistService) {
		_blacklistService = blacklistService;
	}

	private synchronized void setNativeFileDialogService(NativeFileDialogService nativeFileDialogService) {
		_nativeFileDialogService = nativeFileDialogService;
	}

	private synchronized void setPcRegistryService(PcRegistryService pcRegistryService) {
		_pcRegistryService = pcRegistryService;
	}

	/**
	 * Saves the parent of the chosen directory. Picking /data/lists/bl1 stores /data/lists, so the
	 * next picker opens one level above the last blacklist.
	 */
	private void storeSelectedPath(UpdatableConfigurationItemHolder currentApplicationItemHolder,
			ProjectPathsConfigurationItem projectPathsConfigurationItem, String path) {
		String blacklistParentDirPath = new File(path).getParent();
		projectPathsConfigurationItem.setBlacklistPath(blacklistParentDirPath);
		currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);
	}

	/**
	 * Sends the dialog a one-entry blacklists map keyed by the matched project locale. The entry
	 * is marked valid because longProcess only calls this after a locale match succeeded.
	 */
	private void updatePcDialog(Locale targetLocale, String blacklistId,
			BlacklistConnectionDescriptor blacklistDesc) {

		boolean isValid = true;
		BlacklistDialogData blacklistData = new BlacklistDialogData(blacklistId, blacklistDesc, isValid);
		Map<Locale, List<BlacklistDialogData>> blacklist = Collections.singletonMap(targetLocale,
				Collections.singletonList(blacklistData));
		PcDialogDataBuilder pcDialogBuilder = new PcDialogDataBuilder().setBlacklists(blacklist);
		Map<String, Object> updateDialogMap = pcDialogBuilder.build();
		InitDialogData initDialogData = getInitDialogDataCollector()
				.getInitDialogData(FrequentDialog.PROJECT_CREATION);

		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		dialog.updateDialog(initDialogData.getDialogId(), updateDialogMap);
		// Records the dialog's new state after the update has been pushed.
		createState(dialog);
	}

	/**
	 * The add/remove pairs set and clear the injected services. Each remove clears its field only
	 * when the given service equals the one currently held.
	 */
	protected void addAppResourcesService(AppResourcesService service) {
		setAppResourcesService(service);
	}

	protected void addBlacklistService(BlacklistService service) {
		setBlacklistService(service);
	}

	protected void addNativeFileDialogService(NativeFileDialogService service) {
		setNativeFileDialogService(service);
	}

	protected void addPcRegistryService(PcRegistryService service) {
		setPcRegistryService(service);
	}

	/**
	 * Path checks apply only outside desktop mode, where the path comes from the parameter; the
	 * desktop path is checked later, after the picker returns. The ids list must be non-null even
	 * when empty, and at least one valid target locale code is required.
	 */
	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		PcAddLocalBlacklistParameter param = (PcAddLocalBlacklistParameter) parameter;

		if (!ContextHolder.getContext().isDesktop()) {
			if (param.getBlacklistPaths() == null) {
				throw new ActionServiceException(BLACKLIST_PATHS_PARAMETER_NULL);
			} else if (param.getBlacklistPaths().isEmpty()) {
				throw new ActionServiceException(BLACKLIST_PATHS_PARAMETER_EMPTY);
			} else if (StringUtils.isEmpty(param.getBlacklistPaths().get(0))) {
				throw new ActionServiceException(BLACKLIST_PATH_PARAMETER_NULL);
			}

			File file = new File(param.getBlacklistPaths().get(0));
			if (!file.exists()) {
				throw new ActionServiceException(BLACKLIST_PATH_BAD_VIEWABLE, true);
			} else if (!file.isDirectory()) {
				throw new ActionServiceException(BLACKLIST_TYPE_BAD_VIEWABLE, true);
			}
		}

		if (param.getAlreadyAddedBlacklistIds() == null) {
			throw new ActionServiceException(ALREADY_ADDED_BLACKLIST_IDS_PARAMETER_NULL);
		}

		if (CollectionUtils.isEmpty(param.getProjectTargetLocales())) {
			throw new ActionServiceException(PROJECT_TARGET_LOCALES_NULL);
		}

		// The first invalid code stops validation and is named in the message.
		for (String locale : param.getProjectTargetLocales()) {
			if (!Locale.checkLocale(locale)) {
				String message = String.format(PROJECT_TARGET_LOCALES_INVALID, locale);
				throw new ActionServiceException(message);
			}
		}

	}

	/**
	 * Steps run in this order: open the descriptor, reject duplicates, match the target locale,
	 * register temporary data, update the dialog. A failure at any step throws before the registry
	 * or the dialog is touched.
	 */
	@Override
	protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
		PcAddLocalBlacklistParameter param = (PcAddLocalBlacklistParameter) progressActionData.getActionParam();
		ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

		notifyStart(progressActionData);

		monitor.message(ADDING_BLACKLIST_MONITOR_VIEWABLE);

		BlacklistConnectionDescriptor blacklistDesc;
		try {
			blacklistDesc = createBlacklistConnectionDescriptor(param, monitor);
		}
		catch (BlacklistServiceException e) {
			// A viewable service error passes its own message through; any other error is replaced
			// by the generic cannot-load text.
			throw new ActionServiceException(e.isViewable() ? e.getMessage() : CANT_LOAD_BLACKLIST_VIEWABLE, e, true);
		}

		boolean isAppropriateToAddBlacklist = isAppropriateToAddBlacklist(blacklistDesc,
				param.getAlreadyAddedBlacklistIds());
		if (!isAppropriateToAddBlacklist) {
			throw new ActionServiceException(BLACKLIST_ALREADY_ADDED_VIEWABLE, true);
		}

		// The locale read from the Solr header is used here; if the header could not be read, it
		// is null.
		Locale blacklistTargetLocale = blacklistDesc.getTargetLocale();
		Locale targetLocale = provideAppropriateTargetLocale(blacklistTargetLocale, param.getProjectTargetLocales());
		if(targetLocale == null) {
			String message = String.format(NON_MATCHING_TARGET_LOCALES_VIEWABLE, blacklistTargetLocale);
			throw new ActionServiceException(message, true);
		}
		// The id returned by the registry is the one later passed in alreadyAddedBlacklistIds for
		// duplicate checks.
		String blacklistId = getPcRegistryService().addBlacklistTempData(blacklistDesc);
		updatePcDialog(targetLocale, blacklistId, blacklistDesc);

		monitor.finished();
	}

	protected void removeAppResourcesService(AppResourcesService service) {
		if (getAppResourcesService().equals(service)) {
			setAppResourcesService(null);
		}
	}

	protected void removeBlacklistService(BlacklistService service) {
		if (service.equals(getBlacklistService())) {
			setBlacklistService(null);
		}
	}

	protected void removeNativeFileDialogService(NativeFileDialogService service) {
		if (service.equals(getNativeFileDialogService())) {
			setNativeFileDialogService(null);
		}
	}

	protected void removePcRegistryService(PcRegistryService service) {
		if (service.equals(getPcRegistryService())) {
			setPcRegistryService(null);
		}
	}
}
