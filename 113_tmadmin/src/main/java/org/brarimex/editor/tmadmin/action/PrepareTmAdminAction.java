/*
 * Opens a local translation memory in the TM admin view. checkParameter rejects bad input before
 * any work is done. longProcess then finds the TM's connection descriptor in either the project or
 * the quick-tools configuration. A descriptor that already holds a connector id is treated as
 * open, so the code only switches to the TM admin perspective. Otherwise it checks the
 * restrictions, closes every registered TM, connects, registers the new TM and pushes table,
 * status-bar and perspective states to the UI. The descriptor's connector id is the open/closed
 * flag shared between this flow and the registry service. The services are injected through
 * add/remove methods and read through synchronized accessors.
 */
package org.brarimex.editor.tmadmin.action;

import java.util.Set;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.browserwindow.services.WindowManagerServicesHolder;
import org.brarimex.editor.browserwindow.services.WindowTitle;
import org.brarimex.editor.commons.enums.ResourceAncestorsEnum;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.font.FontsPackerHelper;
import org.brarimex.editor.preferences.services.font.FontsProjectConfigurationItem;
import org.brarimex.editor.preferences.services.font.VirtualTableFontType;
import org.brarimex.editor.preferences.services.items.PlaceablesProjectConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.validation.ProjectResourceValidator;
import org.brarimex.editor.project.services.validation.ProjectResourceValidatorConfiguration;
import org.brarimex.editor.quicktools.services.items.QtTmConfigurationItem;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnector;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmRestrictionsService;
import org.brarimex.editor.tm.services.TmUrlHelper;
import org.brarimex.editor.tmadmin.services.TmAdminService;
import org.brarimex.editor.tmadmin.services.TmAdminServiceException;
import org.brarimex.editor.tmadmin.services.TmConnectorRegistryService;
import org.brarimex.editor.tmadmin.services.TmRegistryData;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.TmAdminStatusBar;
import org.brarimex.editor.wui.elements.TmAdminTable;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.perspective.TmAdminPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspectiveCollector;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TmConcordanceQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrepareTmAdminAction extends AbstractWuiAction {
	private static final Logger LOG = LoggerFactory.getLogger(PrepareTmAdminAction.class);

	protected static final String BAD_TM_LOCATION = "tmLocation should be specified"; //$NON-NLS-1$

	/**
	 * Filled with the rejected type string in checkParameter, e.g. "remote" yields "remote tm
	 * can't be opened in the Tm Admin, ...".
	 */
	protected static final String CANNOT_OPEN_TM_TYPE = "%s tm can't be opened in the Tm Admin, only local tms could be opened."; //$NON-NLS-1$

	protected static final String LTR = "ltr"; //$NON-NLS-1$

	protected static final String ML_PROJECTID_IS_NULL = "mlProjectid is not specified"; //$NON-NLS-1$

	protected static final String RTL = "rtl"; //$NON-NLS-1$

	protected static final String SESSION_ID = "sessionId"; //$NON-NLS-1$

	protected static final String TM_ID = "tmId"; //$NON-NLS-1$

	protected static final String TM_TYPE_EMPTY = "Tm type is empty."; //$NON-NLS-1$

	/**
	 * These service references are null until the matching add method runs and again after a
	 * matching remove; all reads go through the synchronized getters.
	 */
	private ProjectResourceValidator _projectResourceValidator;
	private TmAdminService _tmAdminService;
	private TmConnectorRegistryService _tmConnectorRegistryService;
	private TmRestrictionsService _tmRestrictionsService;
	private WindowManagerServicesHolder _windowManagerServicesHolder;

	@Override
	public Class<?> getParameterClass() {
		return PrepareTmAdminParameter.class;
	}

	/**
	 * Tears down every TM currently in the registry: clear its descriptor's connector id,
	 * disconnect, drop its admin cache, then remove the registry entry. If an entry has no
	 * connector, the exception stops the loop, so entries handled earlier stay closed and later
	 * ones stay registered.
	 */
	private void closeOpenedTms() {
		Set<String> tmConnectorIds = getTmConnectorRegistryService().geTmConnectorIds();

		for (String tmConnectorId : tmConnectorIds) {
			TmRegistryData tmData = getTmConnectorRegistryService().getTmDataPerConnectorId(tmConnectorId);
			TmConnector connector = tmData.getTmConnector();

			if (connector == null) {
				throw new ActionServiceException(String.format("There isn't tm with specified tmId %s", tmConnectorId)); //$NON-NLS-1$
			}

			// Clearing the descriptor first means a later longProcess for the same TM takes the
			// open-new path rather than switching to a view whose connector is gone.
			markTmConnectionDescriptorClosed(tmData);

			getTmAdminService().disconnect(connector);
			getTmAdminService().removeTmAdminCache(tmConnectorId);
			getTmConnectorRegistryService().removeTmData(tmConnectorId);
		}
	}

	private ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}

	private synchronized ProjectResourceValidator getProjectResourceValidator() {
		return _projectResourceValidator;
	}

	private synchronized TmAdminService getTmAdminService() {
		return _tmAdminService;
	}

	private synchronized TmConnectorRegistryService getTmConnectorRegistryService() {
		return _tmConnectorRegistryService;
	}

	/**
	 * The same lookup serves both the restriction check and the connector creation, so both see
	 * the same options for a given ml project.
	 */
	private TmOptionsConfigurationItem getTmOptionsConfigurationItem(MlProject mlProject) {
		TmOptionsConfigurationItem tmOptionsItem;

		// MlProjectId can be null when we open shared tm from standalone tmAdmin
		if (mlProject != null) {
			// tmOptions configuration item can be overridden on the ml project
			// level
			tmOptionsItem = mlProject.getProjectConfigurationItem(TmOptionsConfigurationItem.class);

		} else {
			// Need to get a default tmOptions configuration item configuration
			// item of project
			// in case we open shared tm from standalone tm admin.
			tmOptionsItem = ContextHolder.getContext().getProjectManager().getDefaultConfigurationItemHolder()
					.getProjectConfigurationItem(TmOptionsConfigurationItem.class);
		}
		return tmOptionsItem;

	}

	private synchronized TmRestrictionsService getTmRestrictionsService() {
		return _tmRestrictionsService;
	}

	private synchronized WindowManagerServicesHolder getWindowManagerServicesHolder() {
		return _windowManagerServicesHolder;
	}

	/**
	 * The connector id stored here is what longProcess tests to decide between switching to the
	 * open view and opening anew.
	 */
	private void markTmAsOpen(TmConnectionDescriptor descriptor, String tmConnectorId) {
		descriptor.setTmConnectorId(tmConnectorId);
	}

	/**
	 * Mark descriptor as closed
	 *
	 * @param tmData
	 */
	private void markTmConnectionDescriptorClosed(TmRegistryData tmData) {
		// Finds the descriptor again from the configuration that owns it, using the ancestor and
		// TM id kept in the registry data. A PROJECT entry without a bl project and an id with no
		// descriptor are both silently skipped. Any other ancestor throws.
		TmConnectionDescriptor descriptor;

		switch (tmData.getTmAncestor()) {
		case PROJECT:
			BlProject blProject = tmData.getBlProject();
			if (blProject != null) {
				TmProjectConfigurationItem tmItem = blProject.getProjectConfigurationItem(
						TmProjectConfigurationItem.class);

				descriptor = tmItem.getTmConnectionDescriptorById(tmData.getTmId());

				if (descriptor != null) {
					descriptor.setTmConnectorId(null);
				}
			}

			break;

		case QUICKTOOLS:
			UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
					.getCurrentApplicationConfigurationItemHolder();

			QtTmConfigurationItem qtTmItem = currentApplicationItemHolder.getProjectConfigurationItem(
					QtTmConfigurationItem.class);

			descriptor = qtTmItem.getTmConnectionDescriptorById(tmData.getTmId());

			if (descriptor != null) {
				descriptor.setTmConnectorId(null);
			}

			break;
		default:
			throw new ActionServiceException(String.format("Unsupported ResourceAncestorsEnum type for %s.", //$NON-NLS-1$
					tmData.getTmAncestor()));
		}
	}

	/**
	 * The restriction check runs before anything is closed, so a refused open leaves the current
	 * TM admin session untouched and only shows the error dialog.
	 */
	private void openNewTmAdmin(PrepareTmAdminParameter param, ProgressActionData progressActionData,
			ResourceAncestorsEnum tmAncestor, LocalTmConnectionDescriptor descriptor, ProcessMonitor monitor) {
		// canOpenTmAdmin writes its refusal text into this holder; that text is what the error
		// dialog shows.
		ObjectHolder<String> tmRestrictionErrorMessage = new ObjectHolder<>();
		MlProject mlProject = getProjectManager().getMlProject(param.getMlProjectId());

		// If project is exists tm options should be taken from the project
		// configuration
		TmOptionsConfigurationItem tmOptionsItem = getTmOptionsConfigurationItem(mlProject);

		boolean canOpenTmAdmin = getTmRestrictionsService().canOpenTmAdmin(descriptor, getTmAdminService()
				.getLocalTmSizeCalculator(), tmRestrictionErrorMessage, monitor, tmOptionsItem);

		if (canOpenTmAdmin) {
			closeOpenedTms();
			openTmAdmin(param, tmAncestor, descriptor, monitor);
		} else {
			displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.ERROR,
					WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, tmRestrictionErrorMessage.getObject());
		}
	}

	/**
	 * Connects, registers and shows the TM. The registry id must exist before the cache is created
	 * and before the descriptor is marked open, because all three share that id. The UI is built
	 * last from the registry data.
	 */
	private void openTmAdmin(PrepareTmAdminParameter param, ResourceAncestorsEnum tmAncestor,
			LocalTmConnectionDescriptor descriptor, ProcessMonitor monitor) {

		String tmLocation = param.getTmLocation();
		String tmTypeString = param.getTmType();
		String tmName = param.getTmName();

		// should not be null because descriptor is not null
		String tmId = param.getTmId();

		Locale targetLocale = Locale.get(param.getTargetLocale());
		BlProject blProject = null;
		String mlProjectId = param.getMlProjectId();
		// With no ml project, as in the quick-tools case, blProject stays null and is stored that
		// way in the registry data.
		MlProject mlProject = getProjectManager().getMlProject(mlProjectId);
		if (mlProject != null) {
			blProject = mlProject.getBlProject(targetLocale);
		}

		TmOptionsConfigurationItem tmOptionsItem = getTmOptionsConfigurationItem(mlProject);

		TmConnector connector = provideConnector(tmLocation, tmTypeString, tmName, monitor, tmOptionsItem, descriptor);

		// The source and target locales come from the TM server itself; they drive the table's
		// RTL, CJK and font settings.
		ServerInfo serverInfo = getTmAdminService().getServerInfo(connector);
		Locale tmSource = serverInfo.getSourceLocale();
		Locale tmTarget = serverInfo.getTargetLocale();

		// The registry keeps the server's source locale but the request's target locale, plus a
		// fresh empty concordance query and a location normalised by TmUrlHelper for the given
		// type.
		TmRegistryData tmData = new TmRegistryData(TmUrlHelper.correct(tmLocation, tmTypeString),
				new TmConcordanceQuery(), connector, tmSource, targetLocale, tmId, blProject, tmAncestor);

		// The id returned here keys the admin cache and the descriptor's open flag, and is handed
		// to the table as its TM id.
		String tmConnectorId = getTmConnectorRegistryService().addTmData(tmData);
		getTmAdminService().createTmAdminCache(tmConnectorId);

		markTmAsOpen(descriptor, tmConnectorId);

		getTmAdminService().updateShownSegments(tmData);

		wuiProcessing(tmLocation, tmTypeString, tmName, tmTarget, tmSource, connector, tmData, tmConnectorId);
	}

	/**
	 * Connects with reattempt enabled and reports 50 percent progress once the connector exists. A
	 * TmAdminServiceException becomes an ActionServiceException. That exception carries the
	 * service's own message only when the service marks it viewable; otherwise it carries a
	 * generic localized message.
	 */
	private TmConnector provideConnector(String tmLocation, String tmTypeString, String tmName,
			ProcessMonitor monitor, TmOptionsConfigurationItem tmOptionsItem,
			LocalTmConnectionDescriptor descriptor) {

		monitor.started(Messages.getString("PrepareTmAdminAction.4")); //$NON-NLS-1$
		TmConnector connector;
		try {
			boolean reattemptConnection = true;
			connector = getTmAdminService().getConnector(tmLocation, tmName, tmTypeString, monitor, tmOptionsItem,
					descriptor, reattemptConnection);
		} catch (TmAdminServiceException e) {
			throw new ActionServiceException(e.isViewable() ? e.getMessage() : Messages.getString(
					"PrepareTmAdminAction.0"), e, true); //$NON-NLS-1$
		}

		monitor.donePerc(50.0, Messages.getString("PrepareTmAdminAction.2")); //$NON-NLS-1$

		return connector;
	}

	/**
	 * Returns null when the ml project, its bl project for the target locale, or a descriptor with
	 * the given id is missing; longProcess then only updates the window title. For PROJECT, the
	 * project's TMs are validated before the lookup.
	 */
	private LocalTmConnectionDescriptor provideTmConnectionDescriptor(PrepareTmAdminParameter param,
			ResourceAncestorsEnum tmAncestor, ProcessMonitor monitor) {
		LocalTmConnectionDescriptor desc = null;

		String mlProjectId = param.getMlProjectId();

		Locale targetLanguage = Locale.get(param.getTargetLocale());

		String tmId = param.getTmId();

		switch (tmAncestor) {
		case PROJECT:
			MlProject mlProject = getProjectManager().getMlProject(mlProjectId);

			if (mlProject != null) {
				BlProject blProject = mlProject.getBlProject(targetLanguage);
				if (blProject != null) {

					validateTms(monitor, blProject);

					TmProjectConfigurationItem tmItem = blProject.getProjectConfigurationItem(
							TmProjectConfigurationItem.class);

					desc = (LocalTmConnectionDescriptor) tmItem.getTmConnectionDescriptorById(tmId);
				}
			}
			break;

		case QUICKTOOLS:
			UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
					.getCurrentApplicationConfigurationItemHolder();

			QtTmConfigurationItem qtTmItem = currentApplicationItemHolder.getProjectConfigurationItem(
					QtTmConfigurationItem.class);

			// Quick-tools descriptors come from the application-wide configuration, so no ml
			// project is needed on this path.
			desc = (LocalTmConnectionDescriptor) qtTmItem.getTmConnectionDescriptorById(tmId);
			break;

		default:
			throw new IllegalArgumentException(String.format("Unsupported ResouceAncestorsEnum type for %s.", //$NON-NLS-1$
					tmAncestor));
		}

		return desc;
	}

	private synchronized void setProjectResourceValidator(ProjectResourceValidator projectResourceValidator) {
		this._projectResourceValidator = projectResourceValidator;
	}

	private synchronized void setTmAdminService(TmAdminService service) {
		this._tmAdminService = service;
	}

	private synchronized void setTmConnectorRegistryService(TmConnectorRegistryService service) {
		this._tmConnectorRegistryService = service;
	}

	private synchronized void setTmRestrictionsService(TmRestrictionsService tmRestrictionsService) {
		this._tmRestrictionsService = tmRestrictionsService;
	}

	private synchronized void setWindowManagerServicesHolder(WindowManagerServicesHolder windowManager) {
		this._windowManagerServicesHolder = windowManager;
	}

	/**
	 * Used when the TM is already open: only the perspective is activated, and no table or
	 * status-bar state is rebuilt.
	 */
	private void switchToOpenedTmAdmin() {
		WuiPerspectiveCollector perspectiveCollector = getWuiElementHolder().getElement(
				WuiPerspectiveCollector.class);

		TmAdminPerspective tmAdminPerspective = perspectiveCollector.getPerspective(
				TmAdminPerspective.class);

		perspectiveCollector.setActivePerspective(tmAdminPerspective);

		// Unlike wuiProcessing, this state is sent with the fixed id -1L rather than a reserved
		// one.
		createState(perspectiveCollector, true, -1L);
	}

	/**
	 * Does nothing when no window manager service is present. It runs on every longProcess path,
	 * including when no descriptor was found.
	 */
	private void updateWindowTitle() {
		getWindowManagerServicesHolder().getOptionalService().ifPresent(
				wm -> wm.updateTitle(WindowTitle.TM_ADMIN_TITLE));
	}

	// Check found tm is available and existing
	private void validateTms(ProcessMonitor monitor, BlProject blProject) {
		// Only the TM check is switched on in this configuration.
		ProjectResourceValidatorConfiguration conf = new ProjectResourceValidatorConfiguration();
		conf.setCheckTms(true);
		getProjectResourceValidator().checkProjectResources(blProject, conf, monitor);
	}

	/**
	 * Pushes the new TM's data to the UI. The table, status-bar and first perspective states share
	 * one reserved state id. The final createState without an id then marks the TM admin
	 * perspective as available for switching.
	 */
	private void wuiProcessing(String tmLocation, String tmTypeString, String tmName, Locale targetLocale,
			Locale sourceLocale, TmConnector connector, TmRegistryData tmData, String tmConnectorId) {
		long stateId = reserveId();

		UpdatableConfigurationItemHolder updatableConfigItem = getProjectManager()
				.getCurrentApplicationConfigurationItemHolder();

		FontsProjectConfigurationItem item = updatableConfigItem.getProjectConfigurationItem(
				FontsProjectConfigurationItem.class);

		PlaceablesProjectConfigurationItem placeableItem = updatableConfigItem.getProjectConfigurationItem(
				PlaceablesProjectConfigurationItem.class);

		TmAdminTable tmAdminTable = getWuiElementHolder().getElement(TmAdminTable.class);
		// RTL and CJK are passed for the source locale first, then for the target locale.
		tmAdminTable.setRtl(sourceLocale.isRTL(), targetLocale.isRTL());
		tmAdminTable.setCJK(sourceLocale.isFarEast(), targetLocale.isFarEast());
		tmAdminTable.setLocation(tmLocation);

		tmAdminTable.setTargetLocale(targetLocale);
		tmAdminTable.setSourceLocale(sourceLocale);
		tmAdminTable.setTmName(tmName);
		tmAdminTable.setTmType(tmTypeString);
		tmAdminTable.setTmId(tmConnectorId);
		// Three font sets are passed: one for the source locale, one for the target locale, and
		// one with a null locale, all of the TM editor font type.
		tmAdminTable.setFonts(FontsPackerHelper.getFonts(item, tmAdminTable.getSourceLocale(),
				VirtualTableFontType.TRANSLATION_MEMORY_EDITOR_FONT), FontsPackerHelper.getFonts(item,
						tmAdminTable.getTargetLocale(), VirtualTableFontType.TRANSLATION_MEMORY_EDITOR_FONT),
				FontsPackerHelper.getFonts(item, null, VirtualTableFontType.TRANSLATION_MEMORY_EDITOR_FONT));

		tmAdminTable.setPlaceableRepresentation(placeableItem.getPlaceableRepresentation());
		tmAdminTable.setDeletePlaceableViaBackspace(placeableItem.isDeletePlaceableViaBackspace());

		tmAdminTable.setRefreshNeeded(true);

		createState(tmAdminTable, false, stateId);

		TmAdminStatusBar statusBar = getWuiElementHolder().getElement(TmAdminStatusBar.class);
		statusBar.setShownTuCount(tmData.getShownTuCount());

		// A failed segment count is only logged: the total stays unset, but the status bar and
		// perspective are still shown.
		try {
			long itemCount = getTmAdminService().countSegments(connector);

			statusBar.setTotalTuCount(itemCount);
		} catch (TmAdminServiceException e) {
			LOG.error(e.getMessage(), e);
		}

		createState(statusBar, false, stateId);

		WuiPerspectiveCollector perspectiveCollector = getWuiElementHolder().getElement(
				WuiPerspectiveCollector.class);

		TmAdminPerspective tmAdminPerspective = perspectiveCollector.getPerspective(
				TmAdminPerspective.class);

		perspectiveCollector.setActivePerspective(tmAdminPerspective);

		createState(perspectiveCollector, stateId, true);

		perspectiveCollector.setPerspectiveAvailabilityForSwitch(tmAdminPerspective, true);
		createState(perspectiveCollector);
	}

	/**
	 * Each add method stores its service. The matching remove clears it only if the service passed
	 * in equals the one held, so removing a service that was since replaced keeps the replacement.
	 */
	protected void addProjectResourceValidator(ProjectResourceValidator service) {
		setProjectResourceValidator(service);
	}

	protected void addTmAdminService(TmAdminService service) {
		setTmAdminService(service);
	}

	protected void addTmConnectorRegistryService(TmConnectorRegistryService service) {
		setTmConnectorRegistryService(service);
	}

	protected void addTmRestrictionsService(TmRestrictionsService service) {
		setTmRestrictionsService(service);
	}

	protected void addWindowManagerServicesHolder(WindowManagerServicesHolder service) {
		setWindowManagerServicesHolder(service);
	}

	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {

		// Checks run in this order: location, project id for PROJECT ancestors, empty type, then
		// type value. The first failure throws and later checks are skipped.
		PrepareTmAdminParameter param = (PrepareTmAdminParameter) parameter;

		if (StringUtils.isEmpty(param.getTmLocation())) {
			throw new ActionServiceException(BAD_TM_LOCATION);
		}

		ResourceAncestorsEnum tmAncestorType = ResourceAncestorsEnum.parse(param.getTmAncestorType());

		String mlProjectId = param.getMlProjectId();
		// MlProjectId can be null when we open shared tm from standalone tmAdmin
		if (StringUtils.isEmpty(mlProjectId) && (tmAncestorType == ResourceAncestorsEnum.PROJECT)) {
			throw new ActionServiceException(ML_PROJECTID_IS_NULL);
		}

		String tmTypeString = param.getTmType();
		if (StringUtils.isEmpty(tmTypeString)) {
			throw new ActionServiceException(TM_TYPE_EMPTY);
		}

		// The match is exact and case-sensitive: only "local" passes, and "Local" is rejected.
		if (!"local".equals(tmTypeString)) { //$NON-NLS-1$
			throw new ActionServiceException(String.format(CANNOT_OPEN_TM_TYPE, tmTypeString));
		}

	}

	@Override
	protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
		PrepareTmAdminParameter param = (PrepareTmAdminParameter) progressActionData.getActionParam();
		ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

		notifyStart(progressActionData);

		ResourceAncestorsEnum tmAncestor = ResourceAncestorsEnum.parse(param.getTmAncestorType());

		LocalTmConnectionDescriptor descriptor = provideTmConnectionDescriptor(param, tmAncestor, monitor);

		if (descriptor != null) {
			if (descriptor.getTmConnectorId() != null) {
				switchToOpenedTmAdmin();
			} else {
				openNewTmAdmin(param, progressActionData, tmAncestor, descriptor, monitor);
			}
		}

		updateWindowTitle();
	}

	protected void removeProjectResourceValidator(ProjectResourceValidator service) {
		if (service.equals(getProjectResourceValidator())) {
			setProjectResourceValidator(null);
		}
	}

	protected void removeTmAdminService(TmAdminService service) {
		if (getTmAdminService().equals(service)) {
			setTmAdminService(null);
		}
	}

	protected void removeTmConnectorRegistryService(TmConnectorRegistryService service) {
		if (getTmConnectorRegistryService().equals(service)) {
			setTmConnectorRegistryService(null);
		}
	}

	protected void removeTmRestrictionsService(TmRestrictionsService service) {
		if (service.equals(getTmRestrictionsService())) {
			setTmRestrictionsService(null);
		}
	}

	protected void removeWindowManagerServicesHolder(WindowManagerServicesHolder service) {
		if (service.equals(getWindowManagerServicesHolder())) {
			setWindowManagerServicesHolder(null);
		}
	}
}
