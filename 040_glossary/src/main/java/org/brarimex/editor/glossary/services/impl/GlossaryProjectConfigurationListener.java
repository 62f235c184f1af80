/*
 * Handles project configuration events for glossary configuration items. A BL_ACTIVATING event
 * asks the glossary service to connect the item's glossaries, a BL_DEACTIVATING event disconnects
 * all of them, and any other type returns a default result. Both handlers report start and finish
 * to the process monitor. They also turn a GlossaryServiceException into a listener result that
 * carries the message, rather than letting it propagate. The service is plugged in and withdrawn
 * through addGlossaryService and removeGlossaryService, and the shared field is read and written
 * only through synchronized accessors, so a service must be added before an activating or
 * deactivating event arrives.
 */
package org.brarimex.editor.glossary.services.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.commons.error.ErrorMessageHolder;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceErrorHolder;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.glossary.services.GlossaryServiceResult;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.ProjectConfigurationEvent;
import org.brarimex.editor.project.services.ProjectConfigurationListener;
import org.brarimex.editor.project.services.ProjectConfigurationListenerResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlossaryProjectConfigurationListener implements ProjectConfigurationListener {

	private static final Logger LOG = LoggerFactory.getLogger(GlossaryProjectConfigurationListener.class);

	private GlossaryService _glossaryService;

	@Override
	public ProjectConfigurationListenerResult configurationChanged(ProjectConfigurationEvent event,
			ProcessMonitor monitor) {

		// The cast runs before the switch, so every event, whatever its type, must carry a
		// GlossaryProjectConfigurationItem (the class reported by getItemClass); any other item
		// throws ClassCastException.
		GlossaryProjectConfigurationItem glossaryConfigurationItem = (GlossaryProjectConfigurationItem) event
				.getProjectConfigurationItem();

		ProjectConfigurationListenerResult result = null;

		switch (event.getProjectConfigurationEventType()) {
		case BL_ACTIVATING:
			result = processEventOpen(glossaryConfigurationItem, event, monitor);
			break;

		case BL_DEACTIVATING:
			result = processClosingEvent(glossaryConfigurationItem, event, monitor);
			break;
		// Other event types touch neither the service nor the monitor and return a default result.
		default:
			result = new ProjectConfigurationListenerResult();
			break;
		}
		return result;
	}

	/**
	 * Tells the project layer which configuration item type this listener handles, which is what
	 * the cast in configurationChanged relies on.
	 */
	@Override
	public Class<? extends ConfigurationItem> getItemClass() {
		return GlossaryProjectConfigurationItem.class;
	}

	/**
	 * Replaces whatever service was held before.
	 */
	protected void addGlossaryService(final GlossaryService service) {
		setGlossaryService(service);
	}

	protected void deactivated() {
		// do nothing
	}

	/**
	 * Clears the field only when the withdrawn service equals the one currently held, so removing
	 * an older service after a newer one was added keeps the newer one; service itself must not be
	 * null.
	 */
	protected void removeGlossaryService(final GlossaryService service) {
		if (service.equals(getGlossaryService())) {
			setGlossaryService(null);
		}
	}

	/**
	 * Paired with the synchronized setter so a service set on one thread is seen by event handling
	 * on another.
	 */
	private synchronized GlossaryService getGlossaryService() {
		return _glossaryService;
	}

	private ProjectConfigurationListenerResult processClosingEvent(
			GlossaryProjectConfigurationItem glossaryConfigurationItem, ProjectConfigurationEvent event,
			ProcessMonitor monitor) {
		monitor.started(Messages.getString("GlossaryProjectConfigurationListener.0")); //$NON-NLS-1$

		ProjectConfigurationListenerResult listenerResult = null;
		try {
			// On success the result carries an empty error array and no map of disconnected
			// glossaries.
			getGlossaryService().disconnectAllGlossaries(glossaryConfigurationItem);
			listenerResult = new ProjectConfigurationListenerResult(GlossaryServiceErrorHolder.class, event,
					new ErrorMessageHolder[0], null);
		} catch (GlossaryServiceException e) {
			// The failure is logged and wrapped as a single error holder with a null causer
			// signature, and execution falls through so monitor.finished still runs.
			LOG.error(e.getMessage(), e);
			listenerResult = new ProjectConfigurationListenerResult(GlossaryServiceErrorHolder.class, event,
					new ErrorMessageHolder(e.getMessage(), null));
		}
		monitor.finished(Messages.getString("GlossaryProjectConfigurationListener.1")); //$NON-NLS-1$
		return listenerResult;
	}

	private ProjectConfigurationListenerResult processEventOpen(
			GlossaryProjectConfigurationItem glossaryConfigurationItem, ProjectConfigurationEvent event,
			ProcessMonitor monitor) {
		monitor.started(Messages.getString("GlossaryProjectConfigurationListener.2")); //$NON-NLS-1$

		ProjectConfigurationListenerResult listenerResult = null;
		try {
			// The connect result supplies per-glossary errors and the ids of glossaries that ended
			// up disconnected.
			GlossaryServiceResult<?> result = getGlossaryService().glossaryConnect(glossaryConfigurationItem, monitor);
			List<GlossaryServiceErrorHolder> errorsList = result.getErrors();
			Set<String> glossIds = result.getDisconnectedGlossIds();
			Map<String, Set<String>> disconnectedGlossIds = null;

			// The map is created only when some ids were disconnected, otherwise null is passed
			// on; for ids {"a","b"} it becomes {"glossary" -> {"a","b"}}.
			if (CollectionUtils.isNotEmpty(glossIds)) {
				disconnectedGlossIds = new HashMap<String, Set<String>>();
				disconnectedGlossIds.put("glossary", glossIds);
			}
			// An empty error list gives a zero-length array, which the result treats the same way
			// as the success path of the closing handler.
			ErrorMessageHolder[] errors = errorsList.toArray(new ErrorMessageHolder[errorsList.size()]);
			listenerResult = new ProjectConfigurationListenerResult(GlossaryServiceErrorHolder.class, event, errors,
					disconnectedGlossIds);

		} catch (GlossaryServiceException e) {
			LOG.error(e.getMessage(), e);
			listenerResult = new ProjectConfigurationListenerResult(GlossaryServiceErrorHolder.class, event,
					new ErrorMessageHolder(e.getMessage(), null));
		}
		monitor.finished(Messages.getString("GlossaryProjectConfigurationListener.3")); //$NON-NLS-1$
		return listenerResult;
	}

	/**
	 * Synchronized to match the getter; null is stored when the current service is withdrawn.
	 */
	private synchronized void setGlossaryService(final GlossaryService glossaryService) {
		this._glossaryService = glossaryService;
	}

}
