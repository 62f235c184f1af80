/*
 * Routes project configuration events to the cloneable-filter register service. For a filters
 * configuration item, ML_OPEN and DEFAULT_ML_LOADED register its content detectors and ML_CLOSE
 * unregisters them; other event types do nothing. The register service is bound and released
 * through the add and remove callbacks.
 */
package org.brarimex.editor.filters;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.filters.services.CloneableFiltersRegisterService;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.ProjectConfigurationEvent;
import org.brarimex.editor.project.services.ProjectConfigurationListener;
import org.brarimex.editor.project.services.ProjectConfigurationListenerResult;

public class FiltersConfigurationListener implements ProjectConfigurationListener {

	private CloneableFiltersRegisterService _cloneableRegisterService;

	public ProjectConfigurationListenerResult configurationChanged(
			ProjectConfigurationEvent event, ProcessMonitor monitor) {

		// The cast relies on events carrying the item type that getItemClass declares; any other
		// item would throw ClassCastException.
		final FiltersProjectConfigurationItem item = 
				(FiltersProjectConfigurationItem) event.getProjectConfigurationItem();

		switch (event.getProjectConfigurationEventType()) {
		case ML_OPEN:
			// Opening and default loading both register, so each should be paired with an ML_CLOSE
			// on the same item to remove the clones.
			getCloneableRegisterService().registerCloneableContentDetectors(item);
			break;
		case ML_CLOSE:
			getCloneableRegisterService().unregisterCloneableContentDetectors(item);
			break;
		case DEFAULT_ML_LOADED:
			getCloneableRegisterService().registerCloneableContentDetectors(item);
			break;
		default:
			break;
		}

		// A new empty result is returned for every event, including ignored ones.
		return new ProjectConfigurationListenerResult();
	}

	public Class<? extends ConfigurationItem> getItemClass() {
		return FiltersProjectConfigurationItem.class;
	}

	private CloneableFiltersRegisterService getCloneableRegisterService() {
		return _cloneableRegisterService;
	}

	private void setCloneableRegisterService(
			CloneableFiltersRegisterService cloneableRegisterService) {
		_cloneableRegisterService = cloneableRegisterService;
	}

	protected void addCloneableFiltersRegisterService(
			final CloneableFiltersRegisterService service) {

		setCloneableRegisterService(service);
	}

	protected void removeCloneableFiltersRegisterService(
			final CloneableFiltersRegisterService service) {

		// The field is cleared only when the departing service is the bound one, so a newer
		// binding is kept.
		if (service.equals(getCloneableRegisterService())) {
			setCloneableRegisterService(null);
		}
	}
}
