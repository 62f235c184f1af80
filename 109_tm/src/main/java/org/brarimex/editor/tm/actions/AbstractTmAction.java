/*
 * Base class for TM actions that holds three bound services and resolves the projects a TM action
 * works on. The segment preparator, TM restrictions and TM service references are set and cleared
 * through add/remove pairs, and every read or write goes through synchronized accessors. Project
 * lookup runs in a fixed order: checkMlProject resolves and validates the ML project id,
 * provideBlProject picks the BL project by locale, and provideTmItem reads that project's TM
 * configuration. Each step throws ActionServiceException when its item is missing. refreshEditor
 * re-prepares the active segments with TM refresh on and then re-renders the editor and the TM
 * lookup table.
 */
package org.brarimex.editor.tm.actions;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmRestrictionsService;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.TmLookupTable;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.services.segment.SegmentPartialPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;
import org.brarimex.foundation.locale.Locale;

/**
 * Basic class for Tm related actions.
 * 
 */
public abstract class AbstractTmAction extends AbstractWuiAction {

	/**
	 * Read by refreshEditor; it is null after removeSegmentPreparatorService has unbound the
	 * matching instance.
	 */
	private SegmentPreparatorService _segmentPreparatorService;

	private TmRestrictionsService _tmRestrictionsService;

	private TmService _tmService;

	/**
	 * The synchronized getters and setters lock on this instance, so a service bound or cleared on
	 * one thread is seen by actions running on another.
	 */
	private synchronized SegmentPreparatorService getSegmentPreparatorService() {
		return _segmentPreparatorService;
	}

	private synchronized void setSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
		_segmentPreparatorService = segmentPreparatorService;
	}

	private synchronized void setTmRestrictionsService(TmRestrictionsService tmRestrictionsService) {
		_tmRestrictionsService = tmRestrictionsService;
	}

	/**
	 * Set TM service reference.
	 * 
	 * @param tmService
	 *            TM service.
	 */
	private synchronized void setTmService(TmService tmService) {
		_tmService = tmService;
	}

	/**
	 * Add segmentPreparatorService
	 * 
	 * @param service
	 */
	protected void addSegmentPreparatorService(final SegmentPreparatorService service) {
		setSegmentPreparatorService(service);
	}

	/**
	 * Add tmRestrictionService
	 * 
	 * @param tmRestrictionsService
	 */
	protected void addTmRestrictionsService(final TmRestrictionsService tmRestrictionsService) {
		setTmRestrictionsService(tmRestrictionsService);
	}

	/**
	 * Add tmService
	 * 
	 * @param service
	 */
	protected void addTmService(final TmService service) {
		setTmService(service);
	}

	protected void checkBlProject(final BlProject blProject) {
		if (blProject == null) {
			// The message comes from the localized bundle, and the flag passed is true, unlike the
			// false passed by provideTmItem.
			throw new ActionServiceException(Messages.getString("AbstractTmAction.0"), true); //$NON-NLS-1$
		}
	}

	/**
	 * Check that the ML project is set, falling back to the opened one.
	 * 
	 * @throws ActionServiceException
	 *             if no ML project is found.
	 */
	protected void checkMlProject(final AbstractTmActionParameter param, final ProjectManagerService projectManagerService) {
		String mlProjectId = param.getMlProjectId();
		// When the parameter has no ML project id, the opened project's id is written back into
		// the parameter, so later reads of param.getMlProjectId() in provideBlProject or
		// proceedConnect use that same id.
		if (StringUtils.isEmpty(mlProjectId)) {
			MlProject opened = projectManagerService.getOpenedMlProject();
			if (opened != null) {
				mlProjectId = opened.getProjectId();
				param.setMlProjectId(mlProjectId);
			}
		}

		// The lookup also runs when no fallback was found, so an empty, stale or unknown id ends
		// in the exception below. The method returns nothing, so callers look the project up
		// again.
		MlProject mlProject = projectManagerService.getMlProject(mlProjectId);
		if (mlProject == null) {
			throw new ActionServiceException(String.format("MlProject for specified mlProjectId (%s) is null", mlProjectId)); //$NON-NLS-1$
		}
	}

	/**
	 * Returns {@link ProjectManagerService} implementation.
	 * 
	 * @return The instance of {@link ProjectManagerService}.
	 */
	protected synchronized ProjectManagerService getProjectManagerService() {
		UserContext userContext = ContextHolder.getContext();
		// Returns null when no user context is bound for the current caller.
		if (userContext == null) {
			return null;
		}

		return userContext.getProjectManager();
	}

	protected synchronized TmRestrictionsService getTmRestrictionsService() {
		return _tmRestrictionsService;
	}

	protected synchronized TmService getTmService() {
		return _tmService;
	}

	/**
	 * Example: blProjectId "de-DE" is turned into a Locale by Locale.makeLocale, and that Locale
	 * selects the BL project from the ML project. An unknown locale yields null, which
	 * checkBlProject turns into an exception.
	 */
	protected BlProject provideBlProject(final AbstractImportExportTmActionParameter param) {
		ProjectManagerService projectManagerService = getProjectManagerService();

		checkMlProject(param, projectManagerService);

		// This call is not null, because checkMlProject above has already thrown for a missing
		// project.
		MlProject mlProject = projectManagerService.getMlProject(param.getMlProjectId());
		Locale blProjectId = Locale.makeLocale(param.getBlProjectId());
		BlProject currentBlProject = mlProject.getBlProject(blProjectId);

		checkBlProject(currentBlProject);

		return currentBlProject;
	}

	protected TmProjectConfigurationItem provideTmItem(final BlProject blProject) {
		TmProjectConfigurationItem tmConfigurationItem = blProject.getProjectConfigurationItem(TmProjectConfigurationItem.class);
		// The item is looked up by class; a project without a TM configuration fails here instead
		// of in later TM calls.
		if (tmConfigurationItem == null) {
			throw new ActionServiceException("TmConfiguration item is null", false); //$NON-NLS-1$
		}
		return tmConfigurationItem;
	}

	protected void refreshEditor() {
		// Only the TM refresh flag is set on the config before the active segments are
		// re-prepared.
		SegmentPartialPreparatorConfig config = new SegmentPartialPreparatorConfig();
		config.setRefreshTm(true);
		getSegmentPreparatorService().refreshActiveSegments(config);

		// The states are created after the segments are refreshed, so the editor and lookup table
		// show the refreshed TM results.
		createState(getWuiElementHolder().getElement(XliffEditor.class));
		createState(getWuiElementHolder().getElement(TmLookupTable.class));
	}

	protected void removeSegmentPreparatorService(final SegmentPreparatorService service) {
		// The field is cleared only when the exact bound service is removed, so removing an older
		// instance keeps a newer binding.
		if (service.equals(getSegmentPreparatorService())) {
			setSegmentPreparatorService(null);
		}
	}

	protected void removeTmRestrictionsService(final TmRestrictionsService tmRestrictionsService) {
		if (tmRestrictionsService.equals(getTmRestrictionsService())) {
			setTmRestrictionsService(null);
		}
	}

	protected void removeTmService(final TmService tmService) {
		// The current reference is checked for null first because the field may already have been
		// cleared.
		if (getTmService() != null && getTmService().equals(tmService)) {
			setTmService(null);
		}
	}
}
