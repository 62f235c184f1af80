/*
 * Builds the application settings store on a background thread started by activate. It reports the
 * outcome to the loading monitor under APPLICATION_STORE_LOADED. It then registers a listener that
 * destroys the store once the project manager is destroyed. The collaborating services are set and
 * cleared through the add and remove methods. The store is read from the deprecated install
 * directory until a file exists at the new location, and it is always written to the new location.
 */
package org.brarimex.editor.context.desktop.creators;

import java.io.File;

import org.brarimex.editor.configuration.services.AppConfigurationStoreCreatorService;
import org.brarimex.editor.configuration.services.StoreCreatorException;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.workbench.services.LoadingMonitorComponent;
import org.brarimex.editor.workbench.services.LoadingMonitorListener;
import org.brarimex.editor.workbench.services.LoadingMonitorService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesktopApplicationStoreCreator implements ApplicationStoreCreator {

	private static final Logger LOG = LoggerFactory.getLogger(DesktopApplicationStoreCreator.class);
	
	/**
	 * File name used in both the current and the deprecated directories.
	 */
	protected static final String APP_STORE_NAME = "application.settings";

	private AppResourcesService _appResourcesService;

	private AppConfigurationStoreCreatorService _creator;

	private LoadingMonitorService _loadingMonitor;

	@Override
	public void createApplicationStore() {

		if (LOG.isInfoEnabled()) {
			LOG.info("Loading application store"); 
		}
		
		String applicationStoreLocation;
		try {
			File applicationDirectory = getAppResourcesService().provideApplicationDirectory();
			File applicationDeprecatedInstallDirectory = getAppResourcesService().getDeprecatedApplicationDirectory();

			File applicationStoreFile = new File(applicationDirectory, APP_STORE_NAME);
			applicationStoreLocation = applicationStoreFile.getAbsolutePath();
			String readApplicationStoreLocation;
			// The deprecated copy is read only when a deprecated directory exists and the new file
			// does not yet exist. For example, on the first run after a move, settings are read
			// from the old directory and saved to the new one.
			if (applicationDeprecatedInstallDirectory != null && !applicationStoreFile.exists()) {
				File deprecatedStoreFile = new File(applicationDeprecatedInstallDirectory, APP_STORE_NAME);
				readApplicationStoreLocation = deprecatedStoreFile.getAbsolutePath();
			} else {
				readApplicationStoreLocation = applicationStoreLocation;
			}

			// The store name must match the one used to destroy it here and the one used to fetch
			// it in MajorApplicationSettingsServiceCreator.
			getCreator().createAppConfigurationStore("appPrefStore", readApplicationStoreLocation,
					applicationStoreLocation);
			
			// MajorApplicationSettingsServiceCreator waits on this component before it builds its
			// service.
			getLoadingMonitor().componentLoaded(LoadingMonitorComponent.APPLICATION_STORE_LOADED, true);
			
			if (LOG.isInfoEnabled()) {
				LOG.info("Application store loaded"); 
			}
		} catch (StoreCreatorException e) {
			LOG.error(e.getMessage(), e);
			
			// Failure is reported too, with false, so the component does not stay unreported.
			getLoadingMonitor().componentLoaded(LoadingMonitorComponent.APPLICATION_STORE_LOADED, false);
			if (LOG.isErrorEnabled()) {
				LOG.error("Application store loading failed");
			}
		}
	}

	/**
	 * The succeeded flag is ignored: the store is destroyed whenever the project-manager-destroyed
	 * event arrives.
	 */
	private void createListeners() {
		getLoadingMonitor().registerListener(new LoadingMonitorComponent[] {LoadingMonitorComponent.PROJECT_MANAGER_DESTROYED}, new LoadingMonitorListener() {
			
			@Override
			public void componentsLoaded(boolean succeeded) {
				getCreator().destroyAppConfigurationStore("appPrefStore");
			}
		});
	}
	
	private AppResourcesService getAppResourcesService() {
		return _appResourcesService;
	}
	
	/**
	 * Synchronized because the background thread reads this field while add and remove calls may
	 * change it.
	 */
	private synchronized AppConfigurationStoreCreatorService getCreator() {
		return _creator;
	}

	private synchronized LoadingMonitorService getLoadingMonitor() {
		return _loadingMonitor;
	}

	private void setAppResourcesService(AppResourcesService appResourcesService) {
		_appResourcesService = appResourcesService;
	}
	
	private synchronized void setCreator(AppConfigurationStoreCreatorService creator) {
		_creator = creator;
	}
	
	private synchronized void setLoadingMonitor(LoadingMonitorService loadingMonitor) {
		_loadingMonitor = loadingMonitor;
	}

	/**
	 * The listener is registered only after creation has been attempted, so destruction is never
	 * armed before the store exists.
	 */
	protected void activate() {
		new Thread(() -> {
            createApplicationStore();
            createListeners();
		}).start();
	}

	protected void addAppConfigurationStoreCreatorService(AppConfigurationStoreCreatorService service) {
		setCreator(service);
	}
	
	protected void addAppResourcesService(AppResourcesService service) {
		setAppResourcesService(service);
	}

	protected void addLoadingMonitorService(LoadingMonitorService service) {
		setLoadingMonitor(service);
	}
	
	/**
	 * Clears the field only if the departing service is the one held, so removing an old instance
	 * does not drop a newer one.
	 */
	protected void removeAppConfigurationStoreCreatorService(AppConfigurationStoreCreatorService service) {
		if (service.equals(getCreator())) {
			setCreator(null);
		}
	}

	protected void removeAppResourcesService(AppResourcesService service) {
		if (service.equals(getAppResourcesService())) {
			setAppResourcesService(null);
		}
	}

	protected void removeLoadingMonitorService(LoadingMonitorService service) {
		if (service.equals(getLoadingMonitor())) {
			setLoadingMonitor(null);
		}
	}
}
