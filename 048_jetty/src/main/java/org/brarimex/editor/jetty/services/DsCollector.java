package org.brarimex.editor.jetty.services;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.nativedialog.services.NativeFileDialogService;
import org.brarimex.editor.workbench.services.LoadingMonitorService;
import org.brarimex.editor.workbench.services.SplashScreenService;

/**
 * Collects declarative services used in different parts of JETTY application <br>
 * <br>
 * @see ConfigurationStoreService <br>
 */
public interface DsCollector {

    /**
     * Services are exposed through this interface so Jetty code can reach them without its own
     * lookups.
     */
    ConfigurationStoreService getConfigurationStoreService();

    LoadingMonitorService getLoadingMonitorService();

    NativeFileDialogService getNativeFileDialogService();

    SplashScreenService getSplashScreenService();
}
