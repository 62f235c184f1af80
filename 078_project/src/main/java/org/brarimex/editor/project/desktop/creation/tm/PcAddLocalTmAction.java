/*
 * Adds a local translation memory directory to the project-creation dialog as a progress action.
 * checkParameter validates the parameter before the run. longProcess then picks the directory: a
 * native directory dialog on desktop, otherwise the first entry of tmPaths. It reads the TM
 * header, opens a descriptor through the TM service, and rejects the TM if it duplicates an
 * already added one or its locales do not fit the project. Every failure lands in one shared error
 * holder, so each later step runs only while that holder is empty. On success the TM is recorded
 * in the registry and the dialog receives a single new entry.
 */
package org.brarimex.editor.project.desktop.creation.tm;

import java.io.File;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogService;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.desktop.creation.PcDialogDataBuilder;
import org.brarimex.editor.project.desktop.creation.model.TmDialogData;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.commonlayer.model.SolrServerHeader;
import org.brarimex.tm3.solr.CoresRepositoryManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcAddLocalTmAction extends AbstractWuiAction {

	private static final Logger LOG = LoggerFactory
	        .getLogger(PcAddLocalTmAction.class);

	/**
	 * Thrown with the one-argument constructor when the directory dialog returns no selection,
	 * unlike the user-facing messages, which are passed with the true flag.
	 */
	private static final String USER_CANCELED_ACTION = "User canceled action";

	/**
	 * Constants ending in _VIEWABLE come from the Messages bundle and reach the user as monitor
	 * text, dialog title or exception messages thrown with the true flag. The plain literals below
	 * are thrown without that flag.
	 */
	protected static final String ADDING_TM_MONITOR_VIEWABLE = Messages
	        .getString("PcAddLocalTmAction.3"); //$NON-NLS-1$

	protected static final String ALREADY_ADDED_TM_IDS_PARAMETER_NULL = "Parameter alreadyAddedTmIds is null."; //$NON-NLS-1$

	protected static final String CANT_LOAD_TM_VIEWABLE = Messages
	        .getString("PcAddLocalTmAction.2"); //$NON-NLS-1$

	protected static final String DIALOG_TITLE_VIEWABLE = Messages
	        .getString("PcAddLocalTmAction.7"); //$NON-NLS-1$

	/**
	 * Format string that takes the rejected path as its single argument.
	 */
	protected static final String DIRECTORY_DOES_NOT_EXIST_VIEWABLE = Messages
	        .getString("PcAddLocalTmAction.5"); //$NON-NLS-1$

	/**
	 * Format strings that take the TM's own source or target locale, so the user sees which locale
	 * failed to fit the project.
	 */
	protected static final String NON_MATCHING_SOURCE_LOCALE_VIEWABLE = Messages
	        .getString("PcAddLocalTmAction.8"); //$NON-NLS-1$

	protected static final String NON_MATCHING_TARGET_LOCALES_VIEWABLE = Messages
	        .getString("PcAddLocalTmAction.9"); //$NON-NLS-1$

	protected static final String OPEN_TM_BAD_DIRECTORY_PATH_VIEWABLE = Messages
	        .getString("PcAddLocalTmAction.6"); //$NON-NLS-1$

	/**
	 * Format strings that take the offending locale code, as built in checkParameter.
	 */
	protected static final String PROJECT_SOURCE_LOCALE_INVALID = "%s projectSourceLocale is invalid."; //$NON-NLS-1$

	protected static final String PROJECT_SOURCE_LOCALE_NULL = "Parameter projectSourceLocale is null."; //$NON-NLS-1$

	protected static final String PROJECT_TARGET_LOCALES_INVALID = "%s projectTargetLocale is invalid."; //$NON-NLS-1$

	protected static final String PROJECT_TARGET_LOCALES_NULL = "Parameter projectTargetLocales is null or empty."; //$NON-NLS-1$

	protected static final String TM_ALREADY_ADDED_VIEWABLE = Messages
	        .getString("PcAddLocalTmAction.4"); //$NON-NLS-1$

	protected static final String TM_PATH_BAD_VIEWABLE = Messages
	        .getString("PcAddLocalTmAction.0"); //$NON-NLS-1$

	protected static final String TM_PATH_PARAMETER_NULL = "Parameter tmPath is null."; //$NON-NLS-1$

	protected static final String TM_PATHS_PARAMETER_EMPTY = "Parameter tmPaths is empty."; //$NON-NLS-1$

	protected static final String TM_PATHS_PARAMETER_NULL = "Parameter tmPaths is null."; //$NON-NLS-1$

	protected static final String TM_TYPE_BAD_VIEWABLE = Messages
	        .getString("PcAddLocalTmAction.1"); //$NON-NLS-1$

	private AppResourcesService _appResourcesService;

	private NativeFileDialogService _nativeFileDialogService;

	private PcRegistryService _pcRegistryService;

	private TmService _tmService;

	/**
	 * Looks the TM up by URL. An unknown URL gets a new temporary registry entry and a fresh id. A
	 * known URL has its existing entry overwritten with the new descriptor, and the existing id is
	 * returned either way.
	 */
	private String addToPcRegistry(TmConnectionDescriptor tmDesc) {
		String tmId = getPcRegistryService().getTmId(tmDesc.getUrl());

		if (tmId == null) {
			tmId = getPcRegistryService().addTmTempData(tmDesc);
		} else {
			// provideTmConnectionDescriptor always builds descriptors with primary false, so
			// copying the registered flag keeps modifyTm from clearing the primary mark of a TM
			// already in the registry.
			tmDesc.setPrimary(
			        getPcRegistryService().getTmDescriptor(tmId).isPrimary());

			getPcRegistryService().modifyTm(tmId, tmDesc);
		}

		return tmId;
	}

	/**
	 * Existence is tested first so a missing path gets the message naming that path. Relative
	 * paths and plain files are rejected after that, and the returned path is the normalized form
	 * from FilePathUtils.
	 */
	private String checkAndPrepareExistingLocalTmPath(String tmPath) {
		File file = new File(tmPath);

		if (!file.exists()) {
			throw new ActionServiceException(
			        String.format(DIRECTORY_DOES_NOT_EXIST_VIEWABLE, tmPath),
			        true);
		}

		if (!file.isAbsolute() || !file.isDirectory()) {
			throw new ActionServiceException(
			        OPEN_TM_BAD_DIRECTORY_PATH_VIEWABLE, true);
		}

		return FilePathUtils.provideNormalizedPath(tmPath);
	}

	/**
	 * The target locale is checked only when the source locale passes, so the holder gets at most
	 * one locale message. For example, if the source check passes but the TM targets it-IT while
	 * the project targets only de-DE and fr-FR, the message is formatted with it-IT.
	 */
	private void checkValidLocales(TmConnectionDescriptor tmDesc,
	        Locale sourceLocale, List<Locale> targetLocales,
	        ObjectHolder<String> errorMessageHolder,
	        ProjectLocalesChecker projectLocalesChecker) {
		Locale tmSourceLocale = tmDesc.getSourceLocale();

		if (!projectLocalesChecker.singlePairLocalesMatchCheck(sourceLocale,
		        tmSourceLocale)) {
			errorMessageHolder
			        .setObject(String.format(NON_MATCHING_SOURCE_LOCALE_VIEWABLE,
			                tmSourceLocale));

		} else {
			Locale tmTargetLocale = tmDesc.getTargetLocale();

			if (!projectLocalesChecker.isLocaleContaintedInSupportedLocales(
			        targetLocales, tmTargetLocale)) {
				errorMessageHolder
				        .setObject(String.format(
				                NON_MATCHING_TARGET_LOCALES_VIEWABLE,
				                tmTargetLocale));
			}
		}
	}

	/**
	 * Getters and setters of the service fields all synchronize on this instance, so a service
	 * bound or unbound through the add/remove methods is seen by the thread running the action.
	 */
	private synchronized AppResourcesService getAppResourcesService() {
		return _appResourcesService;
	}

	private synchronized NativeFileDialogService getNativeFileDialogService() {
		return _nativeFileDialogService;
	}

	private synchronized PcRegistryService getPcRegistryService() {
		return _pcRegistryService;
	}

	/**
	 * Read from the global context on each call rather than held in a field.
	 */
	private ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}

	/**
	 * Counts the TM as a duplicate when either its URL or its symbolic name equals that of any TM
	 * registered under the given ids, stopping at the first hit. An empty id list gives false.
	 */
	private boolean isTmAlreadyAdded(TmConnectionDescriptor newTmDesc,
	        List<String> tmIds) {
		boolean tmIsAdded = false;

		for (String id : tmIds) {
			TmConnectionDescriptor addedTm = getPcRegistryService()
			        .getTmDescriptor(id);

			if (addedTm.getUrl().equals(newTmDesc.getUrl())
			        || addedTm.getSymbolicName()
			                .equals(newTmDesc.getSymbolicName())) {
				tmIsAdded = true;
				break;
			}
		}

		return tmIsAdded;
	}

	/**
	 * The dialog starts in the stored TM directory, falling back to the application memories
	 * directory when none is stored. Only the first selected entry is used, returned as an
	 * absolute path.
	 */
	private String openNativeDialog(
	        ProjectPathsConfigurationItem projectPathsConfigurationItem) {
		NativeFileDialogConfig config = new NativeFileDialogConfig();

		config.setTitle(DIALOG_TITLE_VIEWABLE);
		config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);

		String location = projectPathsConfigurationItem.getTmDirPath();

		if (StringUtils.isEmpty(location)) {
			try {
				location = getAppResourcesService().getMemoriesDir()
				        .getAbsolutePath();
			} catch (IOException e) {
				// On failure the location keeps its empty value and is still passed to
				// setInitialDir, so the dialog opens without the fallback directory.
				LOG.error(e.getMessage());
			}
		}

		ConfigUtils.setInitialDir(config, location);

		String[] result = getNativeFileDialogService().open(config);

		// An empty result array or a blank first entry is treated as the user closing the dialog,
		// and it aborts the action before any progress is reported.
		if (ArrayUtils.isEmpty(result) || StringUtils.isEmpty(result[0])) {
			throw new ActionServiceException(USER_CANCELED_ACTION);
		}

		File resultDir = new File(result[0]);
		return resultDir.getAbsolutePath();
	}

	/**
	 * On desktop the path comes from the dialog and is validated and normalized here. Otherwise
	 * the first tmPaths entry is used as given, relying on the existence and directory checks
	 * already done in checkParameter.
	 */
	private String prepareTmPath(PcAddLocalTmParameter param) {
		String tmPath;
		if (ContextHolder.getContext().isDesktop()) {
			UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
			        .getCurrentApplicationConfigurationItemHolder();
			ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
			        .getProjectConfigurationItem(
			                ProjectPathsConfigurationItem.class);
			String path = openNativeDialog(projectPathsConfigurationItem);
			tmPath = checkAndPrepareExistingLocalTmPath(path);

			// Stored only after validation, so a rejected selection does not change the next
			// dialog's starting directory.
			storeSelectedPath(tmPath, currentApplicationItemHolder,
			        projectPathsConfigurationItem);
		} else {
			tmPath = param.getTmPaths().get(0);
		}
		return tmPath;
	}

	/**
	 * A header read failure is only logged, and the descriptor is then created with null name and
	 * locales. A TmServiceException leaves the result null and puts either its own viewable
	 * message or the generic load message into the holder.
	 */
	private TmConnectionDescriptor provideTmConnectionDescriptor(String tmPath,
	        ProcessMonitor monitor, ObjectHolder<String> errorMessageHolder) {
		// New local TMs are writable, selected and not primary. An existing registry entry gets
		// its primary flag back in addToPcRegistry.
		boolean readOnly = false;
		boolean selected = true;
		boolean primary = false;

		String symbolicName = null;
		Locale sourceLocale = null;
		Locale targetLocale = null;
		TmConnectionDescriptor descriptor = null;

		try {
			try {
				CoresRepositoryManager manager = new CoresRepositoryManager();
				SolrServerHeader header = manager.loadSolrHeader(tmPath);
				symbolicName = header.getConnectionName();
				sourceLocale = header.getSource();
				targetLocale = header.getTarget();
			} catch (TmException e) {
				LOG.error(e.getMessage(), e);
			}

			LocalTmConnectionDescriptor localDescriptor = getTmService()
			        .createLocalTmDescriptor(tmPath, symbolicName, sourceLocale,
			                targetLocale, readOnly, selected, primary);

			boolean connectInd = true;

			TmOptionsConfigurationItem tmOptionsItem = ContextHolder.getContext()
			        .getProjectManager().getDefaultConfigurationItemHolder()
			        .getProjectConfigurationItem(
			                TmOptionsConfigurationItem.class);

			descriptor = getTmService().openDescriptor(localDescriptor,
			        connectInd, monitor, tmOptionsItem);

		} catch (TmServiceException e) {
			LOG.error(e.getMessage(), e);
			errorMessageHolder
			        .setObject(e.isViewable() ? e.getMessage() : CANT_LOAD_TM_VIEWABLE);
		}

		// Checked after both the success and the failure path, so a cancelled run ends with
		// ProcessCancelledException rather than with an error message or a descriptor.
		if (monitor.isAborted()) {
			throw new ProcessCancelledException();
		}

		return descriptor;
	}

	private synchronized void setAppResourcesService(
	        AppResourcesService appResourcesService) {
		_appResourcesService = appResourcesService;
	}

	private synchronized void setNativeFileDialogService(
	        NativeFileDialogService nativeFileDialogService) {
		_nativeFileDialogService = nativeFileDialogService;
	}

	private synchronized void setPcRegistryService(
	        PcRegistryService pcRegistryService) {
		_pcRegistryService = pcRegistryService;
	}

	private synchronized void setTmService(TmService tmService) {
		_tmService = tmService;
	}

	/**
	 * Saves the parent of the chosen directory, so after picking /data/tms/clientA the next dialog
	 * opens in /data/tms. The holder update then persists the changed item.
	 */
	private void storeSelectedPath(String tmPath,
	        UpdatableConfigurationItemHolder currentApplicationItemHolder,
	        ProjectPathsConfigurationItem projectPathsConfigurationItem) {
		String tmParentDirPath = new File(tmPath).getParent();
		projectPathsConfigurationItem.setTmDirPath(tmParentDirPath);

		currentApplicationItemHolder
		        .updateProjectConfigurationItem(projectPathsConfigurationItem);
	}

	/**
	 * Builds a one-entry map from the pair (project source, matching project target) to a list
	 * holding this TM marked valid, and sends it to the open project-creation dialog by its id.
	 * The key uses the project's own target locale found by the checker, not the TM's, so the
	 * entry is grouped under the project's direction. It runs only after checkValidLocales has
	 * passed.
	 */
	private void updatePcDialog(Locale sourceLocale, List<Locale> targetLocales,
	        String tmId, TmConnectionDescriptor tmDesc,
	        ProjectLocalesChecker projectLocalesChecker) {
		Locale appropriateTargetLocale = projectLocalesChecker
		        .findMatchingLocaleInSupportedLocales(targetLocales,
		                tmDesc.getTargetLocale());

		AbstractMap.SimpleEntry<Locale, Locale> localePairDirection = new AbstractMap.SimpleEntry<>(
		        sourceLocale, appropriateTargetLocale);

		boolean isValid = true;
		TmDialogData tmData = new TmDialogData(tmId, tmDesc, isValid);

		Map<AbstractMap.SimpleEntry<Locale, Locale>, List<TmDialogData>> tm = Collections
		        .singletonMap(localePairDirection,
		                Collections.singletonList(tmData));

		PcDialogDataBuilder pcDialogBuilder = new PcDialogDataBuilder()
		        .setTms(tm);

		Map<String, Object> updateDialogMap = pcDialogBuilder.build();

		InitDialogData initDialogData = getInitDialogDataCollector()
		        .getInitDialogData(FrequentDialog.PROJECT_CREATION);

		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		dialog.updateDialog(initDialogData.getDialogId(), updateDialogMap);

		// Captures the dialog state after the update.
		createState(dialog);
	}

	/**
	 * The add methods are the entry points for injecting services. The remove methods clear a
	 * field only when the departing service is the one currently held.
	 */
	protected void addAppResourcesService(AppResourcesService service) {
		setAppResourcesService(service);
	}

	protected void addNativeFileDialogService(
	        NativeFileDialogService service) {
		setNativeFileDialogService(service);
	}

	protected void addPcRegistryService(PcRegistryService service) {
		setPcRegistryService(service);
	}

	protected void addTmService(TmService service) {
		setTmService(service);
	}

	/**
	 * Outside desktop mode only the first tmPaths entry is checked: it must be non-empty and name
	 * an existing directory. On desktop these checks are skipped because the path comes from the
	 * dialog during the run. In both modes the already-added ids must be present, the source
	 * locale must be a valid code, and the target list must be non-empty with every code valid.
	 */
	@Override
	protected void checkParameter(Object parameter)
	        throws ActionServiceException {
		PcAddLocalTmParameter param = (PcAddLocalTmParameter) parameter;
		if (!ContextHolder.getContext().isDesktop()) {
			if (param.getTmPaths() == null) {
				throw new ActionServiceException(TM_PATHS_PARAMETER_NULL);
			}

			if (param.getTmPaths().isEmpty()) {
				throw new ActionServiceException(TM_PATHS_PARAMETER_EMPTY);
			}

			if (StringUtils.isEmpty(param.getTmPaths().get(0))) {
				throw new ActionServiceException(TM_PATH_PARAMETER_NULL);
			}

			File file = new File(param.getTmPaths().get(0));

			if (!file.exists()) {
				throw new ActionServiceException(TM_PATH_BAD_VIEWABLE, true);
			}

			if (!file.isDirectory()) {
				throw new ActionServiceException(TM_TYPE_BAD_VIEWABLE, true);
			}
		}

		if (param.getAlreadyAddedTmIds() == null) {
			throw new ActionServiceException(ALREADY_ADDED_TM_IDS_PARAMETER_NULL);
		}

		String sourceLocaleCode = param.getProjectSourceLocale();

		if (sourceLocaleCode == null) {
			throw new ActionServiceException(PROJECT_SOURCE_LOCALE_NULL);
		}

		if (!Locale.checkLocale(sourceLocaleCode)) {
			String message = String.format(PROJECT_SOURCE_LOCALE_INVALID,
			        sourceLocaleCode);
			throw new ActionServiceException(message);
		}

		if (CollectionUtils.isEmpty(param.getProjectTargetLocales())) {
			throw new ActionServiceException(PROJECT_TARGET_LOCALES_NULL);
		}

		for (String locale : param.getProjectTargetLocales()) {
			if (!Locale.checkLocale(locale)) {
				String message = String.format(PROJECT_TARGET_LOCALES_INVALID,
				        locale);
				throw new ActionServiceException(message);
			}
		}
	}

	protected synchronized TmService getTmService() {
		return _tmService;
	}

	@Override
	protected void longProcess(ProgressActionData progressActionData)
	        throws ActionServiceException {
		// Locale codes are converted without further checks because checkParameter has already
		// validated them.
		PcAddLocalTmParameter param = (PcAddLocalTmParameter) progressActionData
		        .getActionParam();

		ObjectHolder<String> errorMessageHolder = new ObjectHolder<>();

		ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();

		ProcessMonitor monitor = createDefaultProcessMonitor(
		        progressActionData);

		Locale projectSourceLocale = Locale
		        .makeLocale(param.getProjectSourceLocale());
		List<Locale> projectTargetLocales = param.getProjectTargetLocales()
		        .stream().map(Locale::makeLocale).toList();

		// Resolved before notifyStart, so a cancelled dialog or a bad directory ends the action
		// before progress is reported.
		String tmPath = prepareTmPath(param);

		notifyStart(progressActionData);

		monitor.message(ADDING_TM_MONITOR_VIEWABLE);

		TmConnectionDescriptor tmDesc = provideTmConnectionDescriptor(tmPath,
		        monitor, errorMessageHolder);

		// Each later step runs only while no error has been recorded and a descriptor exists, and
		// the duplicate check comes before the locale check. The holder therefore carries the
		// first failure only.
		if (errorMessageHolder.isNull() && tmDesc != null
		        && isTmAlreadyAdded(tmDesc, param.getAlreadyAddedTmIds())) {
			errorMessageHolder.setObject(TM_ALREADY_ADDED_VIEWABLE);
		}

		if (errorMessageHolder.isNull() && tmDesc != null) {
			checkValidLocales(tmDesc, projectSourceLocale, projectTargetLocales,
			        errorMessageHolder, projectLocalesChecker);
		}

		// The registry write and the dialog update happen only after every check has passed, so a
		// rejected TM never reaches either.
		if (errorMessageHolder.isNull() && tmDesc != null) {
			String tmId = addToPcRegistry(tmDesc);

			updatePcDialog(projectSourceLocale, projectTargetLocales, tmId,
			        tmDesc, projectLocalesChecker);
		}

		// A collected message is thrown as a user-visible error, and monitor.finished is then not
		// reached.
		if (errorMessageHolder.isNotNull()) {
			throw new ActionServiceException(
			        errorMessageHolder.getObject(), true);
		}

		monitor.finished();
	}

	protected void removeAppResourcesService(AppResourcesService service) {
		if (getAppResourcesService().equals(service)) {
			setAppResourcesService(null);
		}
	}

	protected void removeNativeFileDialogService(
	        NativeFileDialogService service) {
		if (service.equals(getNativeFileDialogService())) {
			setNativeFileDialogService(null);
		}
	}

	protected void removePcRegistryService(PcRegistryService service) {
		if (service.equals(getPcRegistryService())) {
			setPcRegistryService(null);
		}
	}

	protected void removeTmService(TmService service) {
		if (service.equals(getTmService())) {
			setTmService(null);
		}
	}

	/**
	 * checkParameter and longProcess cast their argument to this type.
	 */
	@Override
	public Class<?> getParameterClass() {
		return PcAddLocalTmParameter.class;
	}
}
