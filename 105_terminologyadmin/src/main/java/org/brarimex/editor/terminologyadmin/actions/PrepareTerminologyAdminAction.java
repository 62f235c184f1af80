/*
 * Opens a local terminology in the terminology editor as a long-running action. checkParameter
 * rejects bad requests before any work is done. longProcess then finds the glossary connection
 * descriptor in either the project or the quick-tools configuration. If that descriptor already
 * holds a connector id, the action only switches to the terminology admin perspective. Otherwise
 * it closes every registered terminology, connects, registers the new connector data, marks the
 * descriptor as open and builds the table and perspective states. The three services arrive
 * through the add and remove hooks and are read through synchronized accessors.
 */
package org.brarimex.editor.terminologyadmin.actions;

import java.util.Map;
import java.util.Set;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.browserwindow.services.WindowManagerServicesHolder;
import org.brarimex.editor.browserwindow.services.WindowTitle;
import org.brarimex.editor.commons.enums.ResourceAncestorsEnum;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryConnector;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.preferences.services.font.FontsPackerHelper;
import org.brarimex.editor.preferences.services.font.FontsProjectConfigurationItem;
import org.brarimex.editor.preferences.services.font.VirtualTableFontType;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtGlossaryConfigurationItem;
import org.brarimex.editor.terminologyadmin.services.TerminologyAdminService;
import org.brarimex.editor.terminologyadmin.services.TerminologyAdminServiceException;
import org.brarimex.editor.terminologyadmin.services.TerminologyConnectorRegistryService;
import org.brarimex.editor.terminologyadmin.services.TerminologyData;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.TermAdminTable;
import org.brarimex.editor.wui.elements.perspective.TermAdminPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspectiveCollector;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.ServerInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrepareTerminologyAdminAction
		extends AbstractWuiAction
{
	private static final Logger LOG = LoggerFactory.getLogger(
			PrepareTerminologyAdminAction.class);

	protected static final String ML_PROJECTID_IS_NULL = "mlProjectid is not specified";

	protected static final String TERMINOLOGY_ID = "terminologyId";

	/**
	 * The %s receives the rejected type, so a type of "remote" yields "remote terminology can't be
	 * opened in the Terminology Editor, only local could be opened."
	 */
	protected static final String TERMINOLOGY_IS_NOT_LOCAL =
			"%s terminology can't be opened in the Terminology Editor, only local could be opened.";

	protected static final String TERMINOLOGY_LOCATION_NOT_SPECIFIED =
			"terminologyLocation should be specified";

	protected static final String TERMINOLOGY_TYPE_NOT_SPECIFIED =
			"terminologyType should be specified.";

	/**
	 * Set and cleared only through the add and remove hooks, so it is null before injection and
	 * after removal.
	 */
	private TerminologyAdminService _terminologyAdminService;

	private TerminologyConnectorRegistryService _terminologyConnectorRegistryService;

	private WindowManagerServicesHolder _windowManagerServicesHolder;

	@Override
	public Class<?> getParameterClass()
	{
		return PrepareTerminologyAdminParameter.class;
	}

	/**
	 * For each registered connector id, reads its data, clears the connector id on the matching
	 * descriptor, then drops the registry entry. Once every descriptor is cleared, no glossary
	 * counts as open when the new one is registered.
	 */
	private void closeOpenedTerminologies()
	{
		Set<String> termConnectorIds = getTerminologyConnectorRegistryService().getTerminologyConnectorIds();

		for (String termConnectorId : termConnectorIds) {
			TerminologyData termData = getTerminologyConnectorRegistryService()
					.getTerminologyData(termConnectorId);
			markGlossaryConnectionDescriptorsClosed(termData);
			getTerminologyConnectorRegistryService().removeTerminologyConnectorData(
					termConnectorId);
		}
	}

	private ProjectManagerService getProjectManager()
	{
		return ContextHolder.getContext().getProjectManager();
	}

	/**
	 * Falls back to 0 when counting fails, so the table opens with a zero total instead of
	 * aborting the action; the long result of countTerms is narrowed to int.
	 */
	private int getTermCount(TerminologyData terminologyConnectorData)
	{
		int termCount = 0;
		try {
			termCount = (int) getTerminologyAdminService().countTerms(
					terminologyConnectorData.getTerminologyConnector());
		}
		catch (TmServiceException e) {
			LOG.error(e.getMessage(), e);
		}

		return termCount;
	}

	/**
	 * The accessors and setters are synchronized so that services set or cleared by the hooks are
	 * seen by the thread running the action.
	 */
	private synchronized TerminologyAdminService getTerminologyAdminService()
	{
		return _terminologyAdminService;
	}

	private synchronized TerminologyConnectorRegistryService getTerminologyConnectorRegistryService()
	{
		return _terminologyConnectorRegistryService;
	}

	private synchronized WindowManagerServicesHolder getWindowManagerServicesHolder()
	{
		return _windowManagerServicesHolder;
	}

	/**
	 * For PROJECT the descriptor is found through the project stored in the terminology data, and
	 * nothing happens when that project is null. For QUICKTOOLS it is found in the current
	 * application configuration. Any other ancestor throws ActionServiceException.
	 */
	private void markGlossaryConnectionDescriptorsClosed(
			TerminologyData termData)
	{
		switch (termData.getTerminologyAncestor()) {
			case PROJECT:
				BlProject blProject = termData.getBlProject();
				if (blProject != null) {
					GlossaryProjectConfigurationItem terminologyItem = blProject
							.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
					GlossaryConnectionDescriptor descriptor = terminologyItem.getGlossaryConnectionDescriptorById(
							termData.getTerminologyId());
					// Clearing the connector id lets the descriptor count as closed, so the next
					// request opens a fresh connection. A glossary id missing from the item gives
					// a null descriptor here, which has nothing to clear.
					if (descriptor != null)
						descriptor.setTerminologyConnectorId(null);
				}
				break;
			case QUICKTOOLS:
				UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
						.getCurrentApplicationConfigurationItemHolder();
				QtGlossaryConfigurationItem qtGlossaryItem = currentApplicationItemHolder
						.getProjectConfigurationItem(
								QtGlossaryConfigurationItem.class);
				GlossaryConnectionDescriptor descriptor = qtGlossaryItem.getGlossaryConnectionDescriptorById(
						termData.getTerminologyId());
				if (descriptor != null)
					descriptor.setTerminologyConnectorId(null);
				break;
			default:
				throw new ActionServiceException(
						String.format("Unsupported %s type for %s.",
								ResourceAncestorsEnum.class.getSimpleName(),
								termData.getTerminologyAncestor()));
		}
	}

	/**
	 * A non-null connector id on the descriptor is what longProcess reads as "already open" on the
	 * next request.
	 */
	private void markTerminologyAsOpen(GlossaryConnectionDescriptor descriptor,
			String terminologyConnectorId)
	{
		descriptor.setTerminologyConnectorId(terminologyConnectorId);
	}

	/**
	 * Connects, registers the connector data under a new id, marks the descriptor with that id,
	 * then builds the UI states; the registry entry exists before the descriptor points at it.
	 */
	private void openNewTerminologyAdmin(
			PrepareTerminologyAdminParameter param,
			ResourceAncestorsEnum terminologyAncestor,
			GlossaryConnectionDescriptor descriptor, ProcessMonitor monitor)
	{
		String glossaryId = param.getGlossaryId();

		Locale targetLocale = Locale.get(param.getTargetLocale());

		GlossaryConnector connector = provideConnector(param, descriptor,
				monitor);
		// Progress reaches 50 percent once the connector is available; connecting is the first
		// half of the work.
		monitor.donePerc(50, Messages.getString("PrepareTerminologyAdminAction.1"));
		// The id is the connector's hash code in decimal, so a hash of 12345 gives "12345". The
		// same string keys the registry entry, is stored on the descriptor and becomes the table
		// id.
		String terminologyConnectorId = String.valueOf(connector.hashCode());

		ServerInfo serverInfo = getTerminologyAdminService().getServerInfo(
				connector);
		// The table's source locale comes from the server, not from the descriptor's source locale
		// that was used to connect.
		Locale terminologySourceLocale = serverInfo.getSourceLocale();

		// blProject stays null when no ML project matches the id, for example a quick-tools
		// request. The terminology data then carries a null project, and the PROJECT branch of
		// closing skips it.
		BlProject blProject = null;
		MlProject mlProject = getProjectManager().getMlProject(param.getMlProjectId());
		if (mlProject != null)
			blProject = mlProject.getBlProject(targetLocale);

		TerminologyData terminologyConnectorData = new TerminologyData(
				blProject, targetLocale, connector, glossaryId,
				terminologyAncestor);
		getTerminologyConnectorRegistryService().addTerminologyConnectorData(
				terminologyConnectorId, terminologyConnectorData);
		markTerminologyAsOpen(descriptor, terminologyConnectorId);
		wuiProcessing(param, terminologySourceLocale, terminologyConnectorId,
				terminologyConnectorData);
	}

	/**
	 * Requests the connector with reconnection enabled. A failure is logged and rethrown as
	 * ActionServiceException, carrying the service's message only when it is marked viewable and
	 * the localized generic message otherwise.
	 */
	private GlossaryConnector provideConnector(PrepareTerminologyAdminParameter param, GlossaryConnectionDescriptor descriptor,
			ProcessMonitor monitor)
	{
		try {
			boolean reatemptConnection = true;
			return getTerminologyAdminService().getConnector(
					param.getTerminologyLocation(),
					param.getTerminologyName(), param.getTerminologyType(),
					descriptor.getSourceLocale(),
					Locale.get(param.getTargetLocale()), monitor, reatemptConnection);
		}
		catch (TerminologyAdminServiceException e) {
			LOG.error(e.getMessage(), e);
			throw new ActionServiceException(e.isViewable() ? e.getMessage()
					: Messages.getString("PrepareTerminologyAdminAction.2"), true);
		}
	}

	/**
	 * Returns null when the ML project, its target-locale project or the glossary id cannot be
	 * found. QUICKTOOLS ignores the project id entirely. Unlike the closing path, an unsupported
	 * ancestor here raises IllegalArgumentException.
	 */
	private GlossaryConnectionDescriptor provideGlossaryConnectionDescriptor(
			PrepareTerminologyAdminParameter param,
			ResourceAncestorsEnum terminologyAncestor)
	{
		GlossaryConnectionDescriptor descriptor = null;

		String mlProjectId = param.getMlProjectId();

		Locale targetLanguage = Locale.get(param.getTargetLocale());

		String glossaryId = param.getGlossaryId();

		switch (terminologyAncestor) {
			case PROJECT:
				MlProject mlProject = getProjectManager().getMlProject(mlProjectId);
				if (mlProject != null) {
					BlProject blProject = mlProject.getBlProject(
							targetLanguage);
					if (blProject != null) {
						GlossaryProjectConfigurationItem terminologyItem = blProject
								.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
						descriptor = terminologyItem
								.getGlossaryConnectionDescriptorById(
										glossaryId);
					}
				}
				break;
			case QUICKTOOLS:
				UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
						.getCurrentApplicationConfigurationItemHolder();
				QtGlossaryConfigurationItem qtTerminologyItem = currentApplicationItemHolder
						.getProjectConfigurationItem(
								QtGlossaryConfigurationItem.class);
				descriptor = qtTerminologyItem.getGlossaryConnectionDescriptorById(
						glossaryId);
				break;
			default:
				throw new IllegalArgumentException(
						String.format("Unsupported %s type for %s.",
								ResourceAncestorsEnum.class.getSimpleName(),
								terminologyAncestor));
		}

		return descriptor;
	}

	private synchronized void setTerminologyAdminService(
			TerminologyAdminService service)
	{
		_terminologyAdminService = service;
	}

	private synchronized void setTerminologyConnectorRegistryService(
			TerminologyConnectorRegistryService service)
	{
		_terminologyConnectorRegistryService = service;
	}

	private synchronized void setWindowManagerServicesHolder(
			WindowManagerServicesHolder windowManager)
	{
		_windowManagerServicesHolder = windowManager;
	}

	/**
	 * Only the perspective changes and a state is recorded; the table is not touched, so it keeps
	 * the content of the terminology already open.
	 */
	private void switchToOpenedTerminologyAdmin()
	{
		WuiPerspectiveCollector perspectiveCollector = getWuiElementHolder()
				.getElement(WuiPerspectiveCollector.class);

		TermAdminPerspective termAdminPerspective = perspectiveCollector
				.getPerspective(TermAdminPerspective.class);
		perspectiveCollector.setActivePerspective(termAdminPerspective);

		createState(perspectiveCollector);
	}

	/**
	 * When no window manager service is present, the title is left unchanged.
	 */
	private void updateWindowTitle()
	{
		getWindowManagerServicesHolder().getOptionalService()
				.ifPresent(wm -> wm.updateTitle(WindowTitle.GLOSSARY_ADMIN_TITLE));
	}

	/**
	 * Fills the table for the new connector and activates the terminology admin perspective. The
	 * table state and the active-perspective state share one reserved state id. A last perspective
	 * state, with the default id, records that the perspective may now be switched to.
	 */
	private void wuiProcessing(PrepareTerminologyAdminParameter param,
			Locale sourceLocale, String terminologyConnectorId,
			TerminologyData terminologyConnectorData)
	{
		long stateId = reserveId();

		UpdatableConfigurationItemHolder updatableConfigItem = getProjectManager()
				.getCurrentApplicationConfigurationItemHolder();
		FontsProjectConfigurationItem fontsItem = updatableConfigItem
				.getProjectConfigurationItem(
						FontsProjectConfigurationItem.class);
		TermAdminTable termAdminTable = getWuiElementHolder()
				.getElement(TermAdminTable.class);
		termAdminTable.setId(terminologyConnectorId);
		// This issues a count query against the connector; a failed count shows as 0.
		termAdminTable.setTotalTerms(getTermCount(terminologyConnectorData));
		termAdminTable.setTargetLocale(Locale.makeLocale(param.getTargetLocale()));
		termAdminTable.setSourceLocale(sourceLocale);
		termAdminTable.setLocation(param.getTerminologyLocation());
		termAdminTable.setTermName(param.getTerminologyName());
		termAdminTable.setTermType(param.getTerminologyType());
		// Passes three font sets in order: fonts for the source locale, fonts for the target
		// locale, and fonts looked up with a null locale.
		termAdminTable.setFonts(FontsPackerHelper.getFonts(fontsItem,
				termAdminTable.getSourceLocale(),
				VirtualTableFontType.TERMINOLOGY_EDITOR_FONT),
				FontsPackerHelper.getFonts(fontsItem,
						termAdminTable.getTargetLocale(),
						VirtualTableFontType.TERMINOLOGY_EDITOR_FONT),
				FontsPackerHelper.getFonts(fontsItem, null,
						VirtualTableFontType.TERMINOLOGY_EDITOR_FONT));
		// Flags the table to reload its rows for the new connector id.
		termAdminTable.setRefreshNeeded(true);
		createState(termAdminTable, true, stateId);

		WuiPerspectiveCollector perspectiveCollector = getWuiElementHolder()
				.getElement(WuiPerspectiveCollector.class);

		TermAdminPerspective termAdminPerspective = perspectiveCollector
				.getPerspective(TermAdminPerspective.class);
		perspectiveCollector.setActivePerspective(termAdminPerspective);
		createState(perspectiveCollector, stateId, true);

		perspectiveCollector.setPerspectiveAvailabilityForSwitch(
				termAdminPerspective, true);
		createState(perspectiveCollector);
	}

	@Override
	protected void activate(Map<String, Object> serviceProperties)
	{
		// Refuses activation unless the configured command id is "prepareTerminologyAdmin", then
		// stores it for this action.
		validateCommandId("prepareTerminologyAdmin", serviceProperties);
		saveCommandId(serviceProperties);
	}

	/**
	 * The add and remove hooks receive services from the container; each add replaces the current
	 * value.
	 */
	protected void addTerminologyAdminService(
			TerminologyAdminService service)
	{
		setTerminologyAdminService(service);
	}

	protected void addTerminologyConnectorRegistryService(
			TerminologyConnectorRegistryService service)
	{
		setTerminologyConnectorRegistryService(service);
	}

	protected void addWindowManagerServicesHolder(
			WindowManagerServicesHolder service)
	{
		setWindowManagerServicesHolder(service);
	}

	/**
	 * Checks run in this order: location present, project id present when the ancestor is PROJECT,
	 * type present, and type equal to "local". A QUICKTOOLS request may therefore omit the project
	 * id.
	 */
	@Override
	protected void checkParameter(Object parameter)
			throws ActionServiceException
	{
		PrepareTerminologyAdminParameter param = (PrepareTerminologyAdminParameter) parameter;

		if (StringUtils.isEmpty(param.getTerminologyLocation())) {
			throw new ActionServiceException(TERMINOLOGY_LOCATION_NOT_SPECIFIED, false);
		}

		ResourceAncestorsEnum terminologyAncestor = ResourceAncestorsEnum
				.parse(param.getTerminologyAncestorType());

		String mlProjectId = param.getMlProjectId();
		if (StringUtils.isEmpty(mlProjectId)
				&& terminologyAncestor == ResourceAncestorsEnum.PROJECT) {
			throw new ActionServiceException(ML_PROJECTID_IS_NULL);
		}

		String terminologyType = param.getTerminologyType();
		if (StringUtils.isEmpty(terminologyType)) {
			throw new ActionServiceException(TERMINOLOGY_TYPE_NOT_SPECIFIED, false);
		}
		else {
			if (!"local".equals(terminologyType)) {
				throw new ActionServiceException(
						String.format(TERMINOLOGY_IS_NOT_LOCAL, terminologyType),
						false);
			}
		}
	}

	/**
	 * Resolves the descriptor from the request and either reuses the open terminology or replaces
	 * all open terminologies with the requested one.
	 */
	@Override
	protected void longProcess(ProgressActionData progressActionData)
			throws ActionServiceException
	{
		PrepareTerminologyAdminParameter param = (PrepareTerminologyAdminParameter) progressActionData
				.getActionParam();

		ProcessMonitor monitor = createDefaultProcessMonitor(
				progressActionData);
		notifyStart(progressActionData);
		monitor.started(Messages.getString("PrepareTerminologyAdminAction.0"));

		ResourceAncestorsEnum terminologyAncestor = ResourceAncestorsEnum
				.parse(param.getTerminologyAncestorType());
		GlossaryConnectionDescriptor descriptor = provideGlossaryConnectionDescriptor(
				param, terminologyAncestor);
		// A null descriptor means the glossary is not configured for this ancestor, so nothing is
		// opened and only the window title is updated.
		if (descriptor != null) {
			if (descriptor.getTerminologyConnectorId() != null) {
				switchToOpenedTerminologyAdmin();
			}
			else {
				closeOpenedTerminologies();
				openNewTerminologyAdmin(param, terminologyAncestor, descriptor,
						monitor);
			}
		}

		updateWindowTitle();
	}

	/**
	 * Clears the field only when the departing service equals the current one, so removing an
	 * instance that was already replaced keeps its replacement.
	 */
	protected void removeTerminologyAdminService(
			TerminologyAdminService service)
	{
		if (getTerminologyAdminService().equals(service)) {
			setTerminologyAdminService(null);
		}
	}

	protected void removeTerminologyConnectorRegistryService(
			TerminologyConnectorRegistryService service)
	{
		if (getTerminologyConnectorRegistryService().equals(service)) {
			setTerminologyConnectorRegistryService(null);
		}
	}

	protected void removeWindowManagerServicesHolder(
			WindowManagerServicesHolder service)
	{
		if (service.equals(getWindowManagerServicesHolder())) {
			setWindowManagerServicesHolder(null);
		}
	}
}
