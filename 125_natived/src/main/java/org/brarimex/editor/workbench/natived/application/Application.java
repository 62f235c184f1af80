/*
 * Starts the application once an application launcher is supplied, and shuts it down when certain
 * loading-monitor events arrive. The add and remove methods store and clear the services it uses.
 * The launched runnable takes a single-instance file lock, reports that the application is
 * starting, initializes the Mlr factory from branding data, waits for the store on Mac, then runs
 * the desktop UI main loop. That loop's callback raises the framework start level. The branding,
 * loading-monitor, desktop-UI and startup-monitor services must be bound before the launcher is
 * added, because launching reads them straight away.
 */
package org.brarimex.editor.workbench.natived.application;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import org.eclipse.osgi.service.runnable.ApplicationLauncher;
import org.eclipse.osgi.service.runnable.ParameterizedRunnable;
import org.eclipse.osgi.service.runnable.StartupMonitor;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.commons.utils.SystemUtils;
import org.brarimex.editor.workbench.mlr.MlrFactory;
import org.brarimex.editor.workbench.mlr.MlrImpl;
import org.brarimex.editor.workbench.natived.activator.Activator;
import org.brarimex.editor.workbench.services.DesktopUIInitializator;
import org.brarimex.editor.workbench.services.LoadingMonitorComponent;
import org.brarimex.editor.workbench.services.LoadingMonitorListener;
import org.brarimex.editor.workbench.services.LoadingMonitorService;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkListener;
import org.osgi.framework.startlevel.FrameworkStartLevel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Application {

    private static final Logger LOG = LoggerFactory.getLogger(Application.class);

    /**
     * Poll interval in milliseconds used by waitForLoadedStore.
     */
    private static final int SLEEP_TIME = 500;

    private ApplicationLauncher _applicationLauncher;

    private BrandingService _brandingService;

    private DesktopUIInitializator _desktopUIInitializator;

    private LoadingMonitorService _loadingMonitor;

    private StartupMonitor _startupMonitor;

    /**
     * Volatile because a loading-monitor callback writes it while the launch thread polls it in
     * waitForLoadedStore.
     */
    private volatile boolean _storeLoaded;

    /**
     * Held until deactivation so the instance lock stays in place.
     */
    private FileLock _instanceLock;

    public Application() {
        setStoreLoaded(false);
    }

    public boolean isStoreLoaded() {
        return _storeLoaded;
    }

    public void setStoreLoaded(boolean storeLoaded) {
        _storeLoaded = storeLoaded;
    }

    /**
     * Three force-quit rules: a failed WEBSERVER_STARTED report closes the app; any
     * PROJECT_MANAGER_DESTROYED report closes it whatever its result; a WINDOWS_LOADING_FAILED
     * report closes it only when it reports true, meaning the failure happened.
     */
    private void addLoadingMonitorListeners() {
        getLoadingMonitor().registerListener(new LoadingMonitorComponent[] { LoadingMonitorComponent.WEBSERVER_STARTED },
                new LoadingMonitorListener() {

                    @Override
                    public void componentsLoaded(boolean succeeded) {
                        // force quit
                        if (!succeeded) {
                            closeApp();
                        }
                    }
                });

        getLoadingMonitor().registerListener(new LoadingMonitorComponent[] { LoadingMonitorComponent.PROJECT_MANAGER_DESTROYED },
                new LoadingMonitorListener() {

                    @Override
                    public void componentsLoaded(boolean succeeded) {
                        // force quit
                        closeApp();
                    }
                });

        getLoadingMonitor().registerListener(new LoadingMonitorComponent[] { LoadingMonitorComponent.WINDOWS_LOADING_FAILED },
                new LoadingMonitorListener() {

                    @Override
                    public void componentsLoaded(boolean succeeded) {
                        // force quit
                        if (succeeded) {
                            LOG.error("Force closing of the application!");
                            closeApp();
                        }
                    }
                });
    }

    /**
     * An interrupted pause is only logged and closing goes on. The desktop main loop is stopped
     * before the launcher is shut down.
     */
    private void closeApp() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            LOG.error(e.getMessage(), e);
        }

        getDesktopUIInitializator().mainLoopStop();
        getApplicationLauncher().shutdown();
    }

    /**
     * Returns false only when this process obtained the lock, meaning no other instance holds it.
     * Returns true when tryLock yields null because another program holds it. Any IOException also
     * returns true, so launch is refused. On success the file stays open, because closing its
     * channel would release the lock; _instanceLock keeps it until deactivate. A missing data file
     * creates the parent directories but still refuses this start.
     */
    private boolean fileLockCheck() {
        BundleContext bundleContext = Activator.getContext();
        Bundle bundle = bundleContext.getBundle();

        File dataFile = bundle.getDataFile(".instance"); //$NON-NLS-1$

        try {
            RandomAccessFile raf = new RandomAccessFile(dataFile, "rw"); //$NON-NLS-1$
            FileChannel fc = raf.getChannel();
            FileLock tryLock = fc.tryLock();

            if (tryLock != null) {
                _instanceLock = tryLock;
                return false;
            }
            raf.close();
        } catch (FileNotFoundException e) {
            LOG.error(e.getMessage(), e);

            dataFile.getParentFile().mkdirs();
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
        }

        return true;
    }

    private ApplicationLauncher getApplicationLauncher() {
        return _applicationLauncher;
    }

    /**
     * These getters are synchronized like their setters, so a service bound on one thread is seen
     * by whichever thread runs the launched runnable.
     */
    private synchronized BrandingService getBrandingService() {
        return _brandingService;
    }

    private synchronized DesktopUIInitializator getDesktopUIInitializator() {
        return _desktopUIInitializator;
    }

    private synchronized LoadingMonitorService getLoadingMonitor() {
        return _loadingMonitor;
    }

    private synchronized StartupMonitor getStartupMonitor() {
        return _startupMonitor;
    }

    /**
     * Bundle 0 is the OSGi system bundle. Raising the framework start level to 6 starts bundles
     * whose start level is 6 or lower. The empty listener array means nothing is notified when the
     * change completes.
     */
    private void increaseStartLevel() {
        BundleContext bundleContext = Activator.getContext();

        Bundle systemBundle = bundleContext.getBundle(0);
        FrameworkStartLevel frameworkStartLevel = systemBundle.adapt(FrameworkStartLevel.class);
        frameworkStartLevel.setStartLevel(6, new FrameworkListener[0]);
    }

    /**
     * The runnable's result is -1 when another instance holds the lock. Otherwise it returns 0
     * after the main loop has ended and Mlr has been deinitialized.
     */
    private void launchApplication() {
        getApplicationLauncher().launch(new ParameterizedRunnable() {

            public Object run(Object arg) throws Exception {

                boolean alreadyLocked = fileLockCheck();

                if (alreadyLocked) {
                    LOG.error("Applicatioin already running.");
                    return -1;
                }

                // This report lets DisasterSpotter cancel its 20-second APPLICATION_STARTING
                // timer.
                getLoadingMonitor().componentLoaded(LoadingMonitorComponent.APPLICATION_STARTING, true);

                String productName = getBrandingService().getLicenseProductName();
                String productVersion = getBrandingService().getLicenseProductVersion();

                MlrFactory.getInstance().initializeFactory(productName, productVersion, MlrImpl.class);

                // Blocks only on Mac, until the store reports it has loaded. The desktop UI is
                // initialized after that.
                waitForLoadedStore();

                getDesktopUIInitializator().init();

                getStartupMonitor().applicationRunning();

                // The callback given to the main loop raises the start level. The remaining
                // bundles are therefore started from within the running UI loop.
                getDesktopUIInitializator().mainLoopStart(v -> {
                    increaseStartLevel();

                    return null;
                });

                // Reached once mainLoopStart returns, for example after closeApp has stopped the
                // loop.
                MlrFactory.getInstance().getMlr().deinitialize();

                return 0;
            }
        }, null);
    }

    private void setApplicationLauncher(ApplicationLauncher applicationLauncher) {
        _applicationLauncher = applicationLauncher;
    }

    private synchronized void setBrandingService(BrandingService brandingService) {
        _brandingService = brandingService;
    }

    private synchronized void setDesktopUIInitializator(DesktopUIInitializator desktopUIInitializator) {
        _desktopUIInitializator = desktopUIInitializator;
    }

    private synchronized void setLoadingMonitor(LoadingMonitorService loadingMonitor) {
        _loadingMonitor = loadingMonitor;
    }

    private synchronized void setStartupMonitor(StartupMonitor startupMonitor) {
        _startupMonitor = startupMonitor;
    }

    /**
     * On systems other than Mac this returns at once. On Mac the listener is registered before
     * polling begins, and polling checks every 500 ms. Only a successful APPLICATION_STORE_LOADED
     * report sets the flag, so a failed report leaves the loop waiting.
     */
    private void waitForLoadedStore() throws InterruptedException {
        if (SystemUtils.isMac()) {
            getLoadingMonitor().registerListener(new LoadingMonitorComponent[] { LoadingMonitorComponent.APPLICATION_STORE_LOADED },
                    (succeeded) -> {
                        if (succeeded) {
                            setStoreLoaded(true);
                        }
                    });

            while (!isStoreLoaded()) {
                Thread.sleep(SLEEP_TIME);
            }
        }
    }

    /**
     * Registering these listeners requires the loading-monitor service to be bound already.
     */
    protected void activate() {
        addLoadingMonitorListeners();
    }

    /**
     * Binding the launcher triggers the launch immediately.
     */
    protected void addApplicationLauncher(ApplicationLauncher service) {
        setApplicationLauncher(service);
        launchApplication();
    }

    protected void addBrandingService(BrandingService service) {
        setBrandingService(service);
        LOG.debug("");
    }

    protected void addDesktopUIInitializator(DesktopUIInitializator service) {
        setDesktopUIInitializator(service);
    }

    protected void addLoadingMonitorService(LoadingMonitorService service) {
        setLoadingMonitor(service);
    }

    protected void addStartupMonitor(StartupMonitor service) {
        setStartupMonitor(service);
    }

    protected void deactivate() {
        LOG.debug("");
        // Releases the instance lock, so a later activation in this process can take it again.
        if (_instanceLock != null) {
            try {
                _instanceLock.channel().close();
            } catch (IOException e) {
                LOG.error(e.getMessage(), e);
            }
            _instanceLock = null;
        }
    }

    /**
     * The field is cleared only when the removed service is the one stored, so removing an older
     * instance keeps a newer binding.
     */
    protected void removeApplicationLauncher(ApplicationLauncher service) {
        if (service.equals(getApplicationLauncher())) {
            setApplicationLauncher(null);
        }
    }

    protected void removeBrandingService(BrandingService service) {
        if (service.equals(getBrandingService())) {
            setBrandingService(null);
        }
    }

    protected void removeDesktopUIInitializator(DesktopUIInitializator service) {
        if (service.equals(getDesktopUIInitializator())) {
            setDesktopUIInitializator(null);
        }
    }

    protected void removeLoadingMonitorService(LoadingMonitorService service) {
        if (service.equals(getLoadingMonitor())) {
            setLoadingMonitor(null);
        }
    }

    protected void removeStartupMonitor(StartupMonitor service) {
        if (service.equals(getStartupMonitor())) {
            setStartupMonitor(null);
        }
    }
}
