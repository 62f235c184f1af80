/*
 * Publishes a MajorApplicationSettingsService once the application store has loaded. activate
 * registers a loading-monitor listener on APPLICATION_STORE_LOADED. On success it fetches the
 * appPrefStore store, builds and loads the settings implementation, and registers it through the
 * bundle context. deactivate unregisters it. Removing the store creator detaches the store from
 * the live settings.
 */
package org.brarimex.editor.context.desktop.creators;

import org.brarimex.editor.configuration.services.AppConfigurationStoreCreatorService;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.context.desktop.activator.Activator;
import org.brarimex.editor.context.desktop.impl.MajorApplicationSettingsServiceImpl;
import org.brarimex.editor.context.services.MajorApplicationSettingsService;
import org.brarimex.editor.workbench.services.LoadingMonitorComponent;
import org.brarimex.editor.workbench.services.LoadingMonitorListener;
import org.brarimex.editor.workbench.services.LoadingMonitorService;
import org.osgi.framework.ServiceRegistration;

public class MajorApplicationSettingsServiceCreator {

	private AppConfigurationStoreCreatorService _creator;

	private LoadingMonitorService _loadingMonitor;

	private MajorApplicationSettingsServiceImpl _majorAppSettings;

	/**
	 * Kept so deactivate can withdraw the published service.
	 */
	private ServiceRegistration<MajorApplicationSettingsService> _majorAppSettingsRegistration;

	private synchronized AppConfigurationStoreCreatorService getCreator() {
		return _creator;
	}
	
	private synchronized LoadingMonitorService getLoadingMonitor() {
		return _loadingMonitor;
	}

	private MajorApplicationSettingsServiceImpl getMajorAppSettings() {
		return _majorAppSettings;
	}

	private ServiceRegistration<MajorApplicationSettingsService> getMajorAppSettingsRegistration() {
		return _majorAppSettingsRegistration;
	}

	private void registerMajorApplicationSettingsService(MajorApplicationSettingsServiceImpl majorAppSettingsService) {
		// Registered without service properties.
		ServiceRegistration<MajorApplicationSettingsService> majorAppSettingsRegistration = Activator.getContext()

				.registerService(MajorApplicationSettingsService.class, majorAppSettingsService, null);

		setMajorAppSettingsRegistration(majorAppSettingsRegistration);
	}

	private synchronized void setCreator(AppConfigurationStoreCreatorService creator) {
		_creator = creator;
	}
	
	private synchronized void setLoadingMonitor(LoadingMonitorService loadingMonitor) {
		_loadingMonitor = loadingMonitor;
	}

	private void setMajorAppSettings(MajorApplicationSettingsServiceImpl majorAppSettings) {
		_majorAppSettings = majorAppSettings;
	}

	private void setMajorAppSettingsRegistration(
			ServiceRegistration<MajorApplicationSettingsService> majorAppSettingsRegistration) {
		_majorAppSettingsRegistration = majorAppSettingsRegistration;
	}

	/**
	 * The loading monitor must already be set, since it is used directly here. On failure no
	 * settings service is created or registered.
	 */
	protected void activate() {
		
		getLoadingMonitor().registerListener(new LoadingMonitorComponent[] {LoadingMonitorComponent.APPLICATION_STORE_LOADED}, new LoadingMonitorListener() {
			
			@Override
			public void componentsLoaded(boolean succeeded) {
				if (succeeded) {
					ConfigurationStoreService store = getCreator().getAppConfigurationStore("appPrefStore"); 
					
					// The store is attached and its properties loaded before registration, so the
					// service is filled in before others can find it.
					MajorApplicationSettingsServiceImpl majorAppSettingsService = new MajorApplicationSettingsServiceImpl(); 
					
					majorAppSettingsService.addConfigurationStore(store); 
					majorAppSettingsService.loadProperties(); 
					
					registerMajorApplicationSettingsService(majorAppSettingsService);
					
					setMajorAppSettings(majorAppSettingsService);
				}
			}
		});
		
	}

	protected void addAppConfigurationStoreCreatorService(AppConfigurationStoreCreatorService service) {
		setCreator(service);
	}
	
	protected void addLoadingMonitorService(LoadingMonitorService service) {
		setLoadingMonitor(service);
	}
	
	protected void deactivate() {
		// the service is only registered when the application store loaded successfully
		if (getMajorAppSettingsRegistration() != null) {
			getMajorAppSettingsRegistration().unregister();
		}
		// Dropping the reference means a later removal of the store creator no longer touches this
		// discarded instance.
		setMajorAppSettings(null);
	}

	protected void removeAppConfigurationStoreCreatorService(AppConfigurationStoreCreatorService service) {
		if (service.equals(getCreator())) {
			setCreator(null);
			
			// Null when the store never loaded successfully or after deactivate.
			if (getMajorAppSettings() != null) {
				getMajorAppSettings().removeConfigurationStore();
			}
		}
	}
	
	protected void removeLoadingMonitorService(LoadingMonitorService service) {
		if (service.equals(getLoadingMonitor())) {
			setLoadingMonitor(null);
		}
	}
}
