/*
 * Holds the current instance of each of four services, handed in through the add and remove
 * methods, and returns them through the DsCollector getters. Every read and write of the fields
 * goes through instance-synchronized methods, so a getter on one thread sees the reference last
 * set on another. The configuration store is not kept; it is fetched by name from the bound store
 * creator on each request, so that creator must be added before getConfigurationStoreService is
 * called.
 */
package org.brarimex.editor.jetty.desktop;

import org.brarimex.editor.configuration.services.AppConfigurationStoreCreatorService;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.jetty.services.DsCollector;
import org.brarimex.editor.nativedialog.services.NativeFileDialogService;
import org.brarimex.editor.workbench.services.LoadingMonitorService;
import org.brarimex.editor.workbench.services.SplashScreenService;

public class DesktopDsCollector implements DsCollector {

    private AppConfigurationStoreCreatorService _appCretor;
    private LoadingMonitorService _loadingMonitorService;
    private NativeFileDialogService _nativeFileDialogService;
    private SplashScreenService _splashScreenService;

    @Override
    public synchronized ConfigurationStoreService getConfigurationStoreService() {
        return extractAppStore();
    }

    @Override
    public synchronized LoadingMonitorService getLoadingMonitorService() {
        return _loadingMonitorService;
    }

    @Override
    public synchronized NativeFileDialogService getNativeFileDialogService() {
        return _nativeFileDialogService;
    }

    @Override
    public synchronized SplashScreenService getSplashScreenService() {
        return _splashScreenService;
    }

    private ConfigurationStoreService extractAppStore() {
        // The name appPrefStore is fixed here, so every caller gets the store the creator keeps
        // under that name.
        return getAppCretor().getAppConfigurationStore("appPrefStore");
    }

    private synchronized AppConfigurationStoreCreatorService getAppCretor() {
        return _appCretor;
    }

    private synchronized void setAppCretor(AppConfigurationStoreCreatorService appCretor) {
        _appCretor = appCretor;
    }

    private synchronized void setLoadingMonitorService(LoadingMonitorService loadingMonitorService) {
        _loadingMonitorService = loadingMonitorService;
    }

    private synchronized void setNativeFileDialogService(NativeFileDialogService nativeFileDialogService) {
        _nativeFileDialogService = nativeFileDialogService;
    }

    private synchronized void setSplashScreenService(SplashScreenService splashScreenService) {
        _splashScreenService = splashScreenService;
    }

    // IOC
    // -----------------------------------------------------------------------------------------------------------------

    protected void addAppConfigurationStoreCreatorService(AppConfigurationStoreCreatorService service) {
        // Each add overwrites the held reference without checking what was there, so if several
        // providers are added in turn only the last one is kept.
        setAppCretor(service);
    }

    protected void addLoadingMonitorService(LoadingMonitorService service) {
        setLoadingMonitorService(service);
    }

    protected void addNativeFileDialogService(NativeFileDialogService service) {
        setNativeFileDialogService(service);
    }

    protected void addSplashScreenService(SplashScreenService service) {
        setSplashScreenService(service);
    }

    protected void removeAppConfigurationStoreCreatorService(AppConfigurationStoreCreatorService service) {
        // Clears only when the departing service equals the held one, so removing a service that a
        // later add has already replaced leaves the newer one in place.
        if (service.equals(getAppCretor())) {
            setAppCretor(null);
        }
    }

    protected void removeLoadingMonitorService(LoadingMonitorService service) {
        if (service.equals(getLoadingMonitorService())) {
            setLoadingMonitorService(null);
        }
    }

    protected void removeNativeFileDialogService(NativeFileDialogService service) {
        if (service.equals(getNativeFileDialogService())) {
            setNativeFileDialogService(null);
        }
    }

    protected void removeSplashScreenService(SplashScreenService service) {
        if (service.equals(getSplashScreenService())) {
            setSplashScreenService(null);
        }
    }
}
