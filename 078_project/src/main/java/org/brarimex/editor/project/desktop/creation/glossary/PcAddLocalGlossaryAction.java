/*
 * Lets the user pick a local glossary directory and adds it to the project-creation dialog as a
 * long-running action. checkParameter validates the parameter, and longProcess relies on those
 * checks. Outside desktop mode the first glossary path must be an existing directory; in every
 * mode the already-added ids must be non-null and the source and target locale codes must be
 * valid. longProcess builds and opens a descriptor from the picked or passed directory, reading
 * its name and locales from the Solr header. It then rejects duplicates and locale mismatches,
 * registers the glossary as temporary data and pushes it into the dialog. The service references
 * live in fields read and written only through synchronized accessors, bound and unbound by the
 * add and remove methods.
 */
package org.brarimex.editor.project.desktop.creation.glossary;

import java.io.File;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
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
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogService;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.desktop.creation.PcDialogDataBuilder;
import org.brarimex.editor.project.desktop.creation.model.GlossaryDialogData;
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

public class PcAddLocalGlossaryAction extends AbstractWuiAction {

	private static final Logger LOG = LoggerFactory.getLogger(PcAddLocalGlossaryAction.class);

	/**
	 * Localized texts marked "VIEWABLE" are thrown with the viewable flag set; the plain-English
	 * constants below go into exceptions thrown without that flag.
	 */
	protected static final String ADDING_GLOSSARY_MONITOR_VIEWABLE = Messages.getString("PcAddLocalGlossaryAction.3"); //$NON-NLS-1$

	protected static final String ALREADY_ADDED_GLOSSARY_IDS_PARAMETER_NULL = "Parameter alreadyAddedGlossaryIds is null."; //$NON-NLS-1$

	protected static final String CANT_LOAD_GLOSSARY_VIEWABLE = Messages.getString("PcAddLocalGlossaryAction.2"); //$NON-NLS-1$

	protected static final String DIALOG_TITLE_VIEWABLE = Messages.getString("PcAddLocalGlossaryAction.7"); //$NON-NLS-1$

	protected static final String DIRECTORY_DOES_NOT_EXIST_VIEWABLE = Messages.getString("PcAddLocalGlossaryAction.5"); //$NON-NLS-1$

	protected static final String GLOSSARY_ALREADY_ADDED_VIEWABLE = Messages.getString("PcAddLocalGlossaryAction.4"); //$NON-NLS-1$

	protected static final String GLOSSARY_PATH_BAD_VIEWABLE = Messages.getString("PcAddLocalGlossaryAction.0"); //$NON-NLS-1$

	protected static final String GLOSSARY_PATH_PARAMETER_NULL = "Parameter glossaryPath is null."; //$NON-NLS-1$

	protected static final String GLOSSARY_PATHS_PARAMETER_EMPTY = "Parameter glossaryPaths is empty."; //$NON-NLS-1$

	protected static final String GLOSSARY_PATHS_PARAMETER_NULL = "Parameter glossaryPaths is null."; //$NON-NLS-1$

	protected static final String GLOSSARY_TYPE_BAD_VIEWABLE = Messages.getString("PcAddLocalGlossaryAction.1"); //$NON-NLS-1$

	protected static final String NON_MATCHING_SOURCE_LOCALE_VIEWABLE = Messages.getString("PcAddLocalGlossaryAction.8"); //$NON-NLS-1$

	protected static final String NON_MATCHING_TARGET_LOCALES_VIEWABLE = Messages.getString("PcAddLocalGlossaryAction.9"); //$NON-NLS-1$

	protected static final String OPEN_GLOSSARY_BAD_DIRECTORY_PATH_VIEWABLE = Messages.getString("PcAddLocalGlossaryAction.6"); //$NON-NLS-1$

	/**
	 * The %s placeholder is filled with the offending locale code by String.format in
	 * checkParameter.
	 */
	protected static final String PROJECT_SOURCE_LOCALE_INVALID = "%s projectSourceLocale is invalid."; //$NON-NLS-1$

	protected static final String PROJECT_SOURCE_LOCALE_NULL = "Parameter projectSourceLocale is null."; //$NON-NLS-1$

	protected static final String PROJECT_TARGET_LOCALES_INVALID = "%s projectTargetLocale is invalid."; //$NON-NLS-1$

	protected static final String PROJECT_TARGET_LOCALES_NULL = "Parameter projectTargetLocales is null or empty."; //$NON-NLS-1$

	protected static final String USER_CANCELED_ACTION = "User canceled action"; //$NON-NLS-1$

	/**
	 * Service references stay null until the matching add method binds them, and are reset to null
	 * when the same instance is removed.
	 */
	private AppResourcesService _appResourcesService;

	private GlossaryService _glossaryService;

	private NativeFileDialogService _nativeFileDialogService;

	private PcRegistryService _pcRegistryService;

	/**
	 * Checks that the glossary path exists and is an absolute directory path
	 * 
	 * @param glossaryPath
	 * @return glossary normalized path
	 */
	private String checkAndPrepareExistingLocalGlossaryPath(String glossaryPath) {
		// Existence is tested first, so a missing path gets its own message naming the path rather
		// than the generic bad-directory message.
		File glossaryFile = new File(glossaryPath);
		if (!glossaryFile.exists()) {
			String viewableMessage = String.format(DIRECTORY_DOES_NOT_EXIST_VIEWABLE, glossaryPath);
			throw new ActionServiceException(viewableMessage, true);
		}
		// A relative path is rejected even if it names an existing directory, because both
		// conditions must hold.
		if (!(glossaryFile.isAbsolute() && glossaryFile.isDirectory())) {
			throw new ActionServiceException(OPEN_GLOSSARY_BAD_DIRECTORY_PATH_VIEWABLE, true);
		}
		// The normalized form is what becomes the glossary URL, while selectGlossary stores the
		// parent of the unnormalized path.
		return FilePathUtils.provideNormalizedPath(glossaryPath);
	}

	/**
	 * Checking valid locales for glossary
	 * 
	 * @param glossaryDesc
	 * @param sourceLocale
	 * @param targetLocales
	 * @param errorMessageHolder
	 *            - holder for transfer error info
	 */
	private void checkValidLocales(GlossaryConnectionDescriptor glossaryDesc, Locale sourceLocale,
			List<Locale> targetLocales, ObjectHolder<String> errorMessageHolder,
			ProjectLocalesChecker projectLocalesChecker) {
		// The source locale is checked first and the target only when the source matches, so at
		// most one message is recorded; the holder stays empty when both match.
		Locale glossarySourceLocale = glossaryDesc.getSourceLocale();
		if (!projectLocalesChecker.singlePairLocalesMatchCheck(sourceLocale, glossarySourceLocale)) {
			errorMessageHolder.setObject(String.format(NON_MATCHING_SOURCE_LOCALE_VIEWABLE, glossarySourceLocale));
		} else {
			Locale glossaryTargetLocale = glossaryDesc.getTargetLocale();
			// A glossary has a single target locale, which only has to appear among the project's
			// target locales.
			if (!projectLocalesChecker.isLocaleContaintedInSupportedLocales(targetLocales, glossaryTargetLocale)) {
				errorMessageHolder.setObject(String.format(NON_MATCHING_TARGET_LOCALES_VIEWABLE, glossaryTargetLocale));
			}
		}
	}

	/**
	 * Creates and opens a descriptor for the selected local glossary
	 * 
	 * @param param
	 * @param monitor
	 * @return opened glossary descriptor
	 * @throws GlossaryServiceException
	 */
	private GlossaryConnectionDescriptor createGlossaryConnectionDescriptor(final PcAddLocalGlossaryParameter param,
			ProcessMonitor monitor) throws GlossaryServiceException {
		// Desktop mode ignores glossaryPaths and asks the user through the native dialog;
		// otherwise only the first path is used and further entries are ignored.
		String glossaryUrl = ContextHolder.getContext().isDesktop() ? selectGlossary()
				: param.getGlossaryPaths().get(0);
		boolean readOnly = false;
		boolean selected = true;
		// name and locales are read from the Solr header when it can be loaded
		String description = null;
		Locale sourceLocale = null;
		Locale targetLocale = null;
		// A header that cannot be loaded is only logged, so the descriptor is still created with
		// null description and locales.
		try {
			CoresRepositoryManager manager = new CoresRepositoryManager();
			SolrServerHeader header = manager.loadSolrHeader(glossaryUrl);
			description = header.getConnectionName();
			sourceLocale = header.getSource();
			targetLocale = header.getTarget();
		} catch (TmException e) {
			LOG.error(e.getMessage(), e);
		}

		LocalGlossaryConnectionDescriptor localDescriptor = getGlossaryService().createLocalGlossaryDescriptor(
				glossaryUrl, description, sourceLocale, targetLocale, readOnly, selected);

		boolean connectInd = true;
		GlossaryConnectionDescriptor descriptor = getGlossaryService().openDescriptor(localDescriptor, connectInd,
				monitor);
		// The abort flag is checked after opening, so a run cancelled during the open throws
		// ProcessCancelledException instead of returning the descriptor.
		if (monitor.isAborted()) {
			throw new ProcessCancelledException();
		}
		return descriptor;
	}

	/**
	 * Gets currently set instance of {@link AppResourcesService appResourcesService}
	 * 
	 * @return the appResourcesService
	 */
	private synchronized AppResourcesService getAppResourcesService() {
		return _appResourcesService;
	}

	/**
	 * Gets currently set instance of
	 * {@link NativeFileDialogService nativeFileDialogService}
	 * 
	 * @return the nativeFileDialogService
	 */
	private synchronized NativeFileDialogService getNativeFileDialogService() {
		return _nativeFileDialogService;
	}

	/**
	 * @return service for getting info about glossaries
	 */
	private synchronized PcRegistryService getPcRegistryService() {
		return _pcRegistryService;
	}

	/**
	 * Gets {@link ProjectManagerService}
	 * 
	 * @return {@link ProjectManagerService}
	 */
	private ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}

	/**
	 * Checking if glossary with this url or name was already added in project
	 * 
	 * @param newGlossaryDesc
	 *            descriptor of glossary to check
	 * @param glossaryIds
	 *            list of ids of glossaries which connected with project
	 * @return true if glossary with given url and name was not connected earlier
	 */
	private boolean isAppropriateToAddGlossary(GlossaryConnectionDescriptor newGlossaryDesc, List<String> glossaryIds) {
		// Each already-added id is resolved through the registry, and a match on either URL or
		// symbolic name makes the glossary non-addable. An empty id list yields true.
		boolean isGlossaryAddable = true;

		// The loop stops at the first conflict, since one match is enough to refuse the glossary.
		for (String id : glossaryIds) {
			GlossaryConnectionDescriptor addedGlossary = getPcRegistryService().getGlossaryDescriptor(id);
			if (addedGlossary.getUrl().equals(newGlossaryDesc.getUrl())
					|| addedGlossary.getSymbolicName().equals(newGlossaryDesc.getSymbolicName())) {
				isGlossaryAddable = false;
				break;
			}
		}

		return isGlossaryAddable;
	}

	/**
	 * Opens native dialog and returns absolute path of selected directory
	 * 
	 * @param projectPathsConfigurationItem
	 *            model object of project configuration item path information item
	 * @return absolute path of selected directory
	 */
	private String openNativeDialog(ProjectPathsConfigurationItem projectPathsConfigurationItem) {
		// The dialog starts in the stored glossary location, or in the application's glossaries
		// directory when none is stored. If that lookup fails, the error is only logged and the
		// empty location is passed on.
		NativeFileDialogConfig config = new NativeFileDialogConfig();
		config.setTitle(DIALOG_TITLE_VIEWABLE);
		config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);
		String location = projectPathsConfigurationItem.getGlossaryPath();
		if (StringUtils.isEmpty(location)) {
			try {
				location = getAppResourcesService().getGlossariesDir().getAbsolutePath();
			} catch (IOException e) {
				LOG.error(e.getMessage());
			}
		}
		ConfigUtils.setInitialDir(config, location);
		String[] result = getNativeFileDialogService().open(config);
		// Both a null or empty result array and an empty first entry are treated as cancellation.
		// The exception is thrown without the viewable flag.
		if (ArrayUtils.isEmpty(result) || StringUtils.isEmpty(result[0])) {
			throw new ActionServiceException(USER_CANCELED_ACTION);
		}
		// Only the first selected entry is used.
		File resultDir = new File(result[0]);
		return resultDir.getAbsolutePath();
	}

	/**
	 * Opens native dialog for selecting local glossary, checks the selected
	 * directory and stores its parent directory in the configuration.
	 * 
	 * @return normalized path to choosen glossary
	 */
	private String selectGlossary() {
		// The path is validated before it is stored, so an invalid selection throws and leaves the
		// configuration unchanged.
		UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
				.getCurrentApplicationConfigurationItemHolder();
		ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
				.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
		String path = openNativeDialog(projectPathsConfigurationItem);
		String glossaryPath = checkAndPrepareExistingLocalGlossaryPath(path);

		// The raw absolute path is stored, not the normalized one returned to the caller.
		storeSelectedPath(currentApplicationItemHolder, projectPathsConfigurationItem, path);
		return glossaryPath;
	}

	/**
	 * Sets reference to {@link AppResourcesService appResourcesService}
	 * 
	 * @param appResourcesService
	 *            the appResourcesService to set
	 */
	private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
		_appResourcesService = appResourcesService;
	}

	/**
	 * Sets reference to {@link GlossaryService glossaryService}
	 * 
	 * @param glossaryService
	 *            the glossaryService to set
	 */
	private synchronized void setGlossaryService(GlossaryService glossaryService) {
		_glossaryService = glossaryService;
	}

	/**
	 * Sets reference to {@link NativeFileDialogService nativeFileDialogService}
	 * 
	 * @param nativeFileDialogService
	 *            the nativeFileDialogService to set
	 */
	private synchronized void setNativeFileDialogService(NativeFileDialogService nativeFileDialogService) {
		_nativeFileDialogService = nativeFileDialogService;
	}

	/**
	 * @param pcRegistryService
	 *            - service for getting info about glossaries
	 */
	private synchronized void setPcRegistryService(PcRegistryService pcRegistryService) {
		_pcRegistryService = pcRegistryService;
	}

	/**
	 * Storing the parent directory of the selected local glossary in project
	 * configuration item
	 * 
	 * @param currentApplicationItemHolder
	 *            item holder model object configured in current application
	 * @param projectPathsConfigurationItem
	 *            project configuration item path information item
	 * @param path
	 *            absolute path to the selected local glossary
	 */
	private void storeSelectedPath(UpdatableConfigurationItemHolder currentApplicationItemHolder,
			ProjectPathsConfigurationItem projectPathsConfigurationItem, String path) {
		// Storing the parent makes the next dialog open in the folder containing the glossary. For
		// example, /data/gl/mine stores /data/gl. For a root path, File.getParent returns null,
		// which is stored; openNativeDialog then falls back to the glossaries directory because
		// StringUtils.isEmpty(null) is true.
		String glossaryParentDirPath = new File(path).getParent();
		projectPathsConfigurationItem.setGlossaryPath(glossaryParentDirPath);
		currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);
	}

	/**
	 * Updating PC dialog by adding glossary to widget
	 * 
	 * @param sourceLocale
	 * @param targetLocales
	 * @param glossaryId
	 * @param glossaryDesc
	 * @param projectLocalesChecker
	 */
	private void updatePcDialog(Locale sourceLocale, List<Locale> targetLocales, String glossaryId,
			GlossaryConnectionDescriptor glossaryDesc, ProjectLocalesChecker projectLocalesChecker) {
		// The glossary target is mapped to the matching project target locale, and the pair
		// (project source, matched target) becomes the key under which the glossary is shown.
		Locale appropriateTargetLocale = projectLocalesChecker.findMatchingLocaleInSupportedLocales(targetLocales,
				glossaryDesc.getTargetLocale());
		AbstractMap.SimpleEntry<Locale, Locale> localePairDirection = new AbstractMap.SimpleEntry<>(sourceLocale,
				appropriateTargetLocale);
		// The entry is marked valid because longProcess calls this only after the duplicate and
		// locale checks have passed.
		boolean isValid = true;
		GlossaryDialogData glossaryData = new GlossaryDialogData(glossaryId, glossaryDesc, isValid);
		// The update carries exactly one locale pair holding exactly one glossary entry, namely
		// the one just registered under glossaryId.
		Map<AbstractMap.SimpleEntry<Locale, Locale>, List<GlossaryDialogData>> glossary = Collections
				.singletonMap(localePairDirection, Collections.singletonList(glossaryData));

		PcDialogDataBuilder pcDialogBuilder = new PcDialogDataBuilder().setGlossaries(glossary);
		Map<String, Object> updateDialogMap = pcDialogBuilder.build();
		InitDialogData initDialogData = getInitDialogDataCollector()
				.getInitDialogData(FrequentDialog.PROJECT_CREATION);
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		// The dialog id comes from the project-creation dialog registration, so the update targets
		// that dialog.
		dialog.updateDialog(initDialogData.getDialogId(), updateDialogMap);
		createState(dialog);
	}

	/**
	 * The add methods bind services through the synchronized setters, so reads in other methods
	 * see the latest reference.
	 */
	protected void addAppResourcesService(AppResourcesService service) {
		setAppResourcesService(service);
	}

	protected void addGlossaryService(GlossaryService service) {
		setGlossaryService(service);
	}

	protected void addNativeFileDialogService(NativeFileDialogService service) {
		setNativeFileDialogService(service);
	}

	protected void addPcRegistryService(PcRegistryService service) {
		setPcRegistryService(service);
	}

	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		PcAddLocalGlossaryParameter param = (PcAddLocalGlossaryParameter) parameter;
		// Path checks apply only outside desktop mode, because desktop mode takes the path from
		// the native dialog and never reads glossaryPaths.
		if (!ContextHolder.getContext().isDesktop()) {
			if (param.getGlossaryPaths() == null) {
				throw new ActionServiceException(GLOSSARY_PATHS_PARAMETER_NULL);
			}
			if (param.getGlossaryPaths().isEmpty()) {
				throw new ActionServiceException(GLOSSARY_PATHS_PARAMETER_EMPTY);
			}
			// An empty first path is reported with the same "is null" text as a null one, since
			// StringUtils.isEmpty covers both.
			if (StringUtils.isEmpty(param.getGlossaryPaths().get(0))) {
				throw new ActionServiceException(GLOSSARY_PATH_PARAMETER_NULL);
			}
			// Only the first path is checked, matching createGlossaryConnectionDescriptor, which
			// uses only that path.
			File file = new File(param.getGlossaryPaths().get(0));
			if (!file.exists()) {
				throw new ActionServiceException(GLOSSARY_PATH_BAD_VIEWABLE, true);
			}
			if (!file.isDirectory()) {
				throw new ActionServiceException(GLOSSARY_TYPE_BAD_VIEWABLE, true);
			}
		}
		if (param.getAlreadyAddedGlossaryIds() == null) {
			throw new ActionServiceException(ALREADY_ADDED_GLOSSARY_IDS_PARAMETER_NULL);
		}
		String sourceLocaleCode = param.getProjectSourceLocale();
		if (sourceLocaleCode == null) {
			throw new ActionServiceException(PROJECT_SOURCE_LOCALE_NULL);
		}
		if (!Locale.checkLocale(sourceLocaleCode)) {
			String message = String.format(PROJECT_SOURCE_LOCALE_INVALID, sourceLocaleCode);
			throw new ActionServiceException(message);
		}
		// CollectionUtils.isEmpty rejects a null list and an empty list alike, so one message
		// covers both cases.
		if (CollectionUtils.isEmpty(param.getProjectTargetLocales())) {
			throw new ActionServiceException(PROJECT_TARGET_LOCALES_NULL);
		}
		// Every target code is checked, and the first invalid one aborts with its code in the
		// message.
		for (String locale : param.getProjectTargetLocales()) {
			if (!Locale.checkLocale(locale)) {
				String message = String.format(PROJECT_TARGET_LOCALES_INVALID, locale);
				throw new ActionServiceException(message);
			}
		}
	}

	@Override
	public Class<?> getParameterClass() {
		return PcAddLocalGlossaryParameter.class;
	}

	/**
	 * Gets currently set instance of {@link GlossaryService glossaryService}
	 * 
	 * @return the glossaryService
	 */
	protected synchronized GlossaryService getGlossaryService() {
		return _glossaryService;
	}

	@Override
	protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
		// The same ProjectLocalesChecker instance is passed to both checkValidLocales and
		// updatePcDialog.
		PcAddLocalGlossaryParameter param = (PcAddLocalGlossaryParameter) progressActionData.getActionParam();
		ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();

		ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
		notifyStart(progressActionData);

		// The progress message is shown before the descriptor is opened, since opening may take
		// time and reports through the same monitor.
		monitor.message(ADDING_GLOSSARY_MONITOR_VIEWABLE);
		GlossaryConnectionDescriptor glossaryDesc;
		try {
			glossaryDesc = createGlossaryConnectionDescriptor(param, monitor);
		} catch (GlossaryServiceException e) {
			// Glossary errors that are not viewable are replaced by a generic viewable message,
			// while the original exception is kept as the cause.
			throw new ActionServiceException(e.isViewable() ? e.getMessage() : CANT_LOAD_GLOSSARY_VIEWABLE, e, true);
		}
		// Duplicates are checked before locales, so a glossary that is already added is reported
		// as such even if its locales also mismatch.
		boolean isAppropriateToAddGlossary = isAppropriateToAddGlossary(glossaryDesc,
				param.getAlreadyAddedGlossaryIds());
		if (!isAppropriateToAddGlossary) {
			throw new ActionServiceException(GLOSSARY_ALREADY_ADDED_VIEWABLE, true);
		}

		// Locale codes were validated in checkParameter, so makeLocale here receives only codes
		// that passed Locale.checkLocale.
		Locale projectSourceLocale = Locale.makeLocale(param.getProjectSourceLocale());
		List<Locale> projectTargetLocales = new ArrayList<>();
		param.getProjectTargetLocales()
				.forEach(localeCode -> projectTargetLocales.add(Locale.makeLocale(localeCode)));
		ObjectHolder<String> errorMessageHolder = new ObjectHolder<String>();
		checkValidLocales(glossaryDesc, projectSourceLocale, projectTargetLocales, errorMessageHolder,
				projectLocalesChecker);
		if (errorMessageHolder.isNotNull()) {
			throw new ActionServiceException(errorMessageHolder.getObject(), true);
		}
		// The glossary is registered only after every check has passed, so a rejected glossary
		// adds no temporary registry data. The returned id keys the dialog entry.
		String glossaryId = getPcRegistryService().addGlossaryTempData(glossaryDesc);
		updatePcDialog(projectSourceLocale, projectTargetLocales, glossaryId, glossaryDesc, projectLocalesChecker);

		// The monitor is marked finished only on success; every failure leaves earlier through an
		// exception.
		monitor.finished();
	}

	/**
	 * Each remove method clears its field only when the removed service equals the bound one, so
	 * unbinding some other instance leaves the current reference in place.
	 */
	protected void removeAppResourcesService(AppResourcesService service) {
		if (getAppResourcesService().equals(service)) {
			setAppResourcesService(null);
		}
	}

	protected void removeGlossaryService(GlossaryService service) {
		if (service.equals(getGlossaryService())) {
			setGlossaryService(null);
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
