/*
 * Manages a DesktopMasterSettingsService as an OSGi service. Activate builds the service, loads
 * its property catalogue, hands it the current MajorApplicationSettingsService and registers it
 * under MasterSettingsService; deactivate unregisters it. Settings-service binds and unbinds can
 * arrive before or after activation, so the latest one is kept here and passed on to the managed
 * service whenever that exists. Only the settings-service field is read and written through
 * synchronized methods.
 */
package org.brarimex.editor.mastersettings.desktop;

import org.brarimex.editor.context.services.MajorApplicationSettingsService;
import org.brarimex.editor.mastersettings.desktop.activator.Activator;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.osgi.framework.ServiceRegistration;

public class DesktopMasterSettingsServiceCreator {

	/**
	 * Latest bound settings service, kept so that a service created later by activate still
	 * receives it.
	 */
	private MajorApplicationSettingsService _majorApplicationSettingsService;

	private DesktopMasterSettingsService _masterSettingsService;

	/**
	 * Set during activate; deactivate calls unregister on it, so deactivate must follow a
	 * successful activate.
	 */
	private ServiceRegistration<MasterSettingsService> _masterSettingsServiceRegistration;

	private synchronized MajorApplicationSettingsService getMajorApplicationSettingsService() {
		return _majorApplicationSettingsService;
	}

	private DesktopMasterSettingsService getMasterSettingsService() {
		return _masterSettingsService;
	}

	private ServiceRegistration<MasterSettingsService> getMasterSettingsServiceRegistration() {
		return _masterSettingsServiceRegistration;
	}

	/**
	 * Initializes first so the catalogue is loaded before the service can be reached through the
	 * registry; the settings service handed over is null if none is bound yet, and a later add
	 * then supplies it.
	 */
	private void loadAndRegisterMasterSettingsService(DesktopMasterSettingsService masterSettingsService) {
		masterSettingsService.initialize();
		masterSettingsService.addMajorApplicationSettingsService(getMajorApplicationSettingsService());

		ServiceRegistration<MasterSettingsService> masterSettingsRegistration = Activator.getContext().registerService(
				MasterSettingsService.class, masterSettingsService, null);

		setMasterSettingsServiceRegistration(masterSettingsRegistration);
	}

	private synchronized void setMajorApplicationSettingsService(
			MajorApplicationSettingsService majorApplicationSettingsService) {
		_majorApplicationSettingsService = majorApplicationSettingsService;
	}

	private void setMasterSettingsService(DesktopMasterSettingsService masterSettingsService) {
		_masterSettingsService = masterSettingsService;
	}

	private void setMasterSettingsServiceRegistration(
			ServiceRegistration<MasterSettingsService> masterSettingsServiceRegistration) {
		_masterSettingsServiceRegistration = masterSettingsServiceRegistration;
	}

	protected void activate() {
		activate(new DesktopMasterSettingsService());
	}

	/**
	 * The field is set only after registration, so a bind that arrives before then is stored here
	 * but not passed on directly.
	 */
	protected void activate(DesktopMasterSettingsService masterSettingsService) {
		loadAndRegisterMasterSettingsService(masterSettingsService);

		setMasterSettingsService(masterSettingsService);
	}

	/**
	 * Stores the binding even before activation, then passes it to the live service if there is
	 * one.
	 */
	protected void addMajorApplicationSettingsService(MajorApplicationSettingsService majorApplicationSettingsService) {
		setMajorApplicationSettingsService(majorApplicationSettingsService);

		if (getMasterSettingsService() != null) {
			getMasterSettingsService().addMajorApplicationSettingsService(majorApplicationSettingsService);
		}
	}

	/**
	 * Drops the service so later binds are no longer passed on; the stored registration is kept.
	 */
	protected void deactivate() {
		getMasterSettingsServiceRegistration().unregister();

		setMasterSettingsService(null);
	}

	protected void removeMajorApplicationSettingsService(
			MajorApplicationSettingsService majorApplicationSettingsService) {

		// Only the settings service currently held is cleared; removing a different instance, such
		// as an older one replaced by a later add, leaves the current one in place.
		if (majorApplicationSettingsService.equals(getMajorApplicationSettingsService())) {
			setMajorApplicationSettingsService(null);

			if (getMasterSettingsService() != null) {
				getMasterSettingsService().removeMajorApplicationSettingsService();
			}
		}
	}
}
