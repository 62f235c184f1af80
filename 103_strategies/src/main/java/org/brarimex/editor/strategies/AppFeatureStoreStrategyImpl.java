/*
 * Resolves strategy instances by their class through a registry of provider services. Each
 * provider is registered under every strategy class it reports and is removed the same way. A
 * lookup finds the provider for the exact requested class and delegates creation to it, or logs a
 * warning and yields null when none is registered. All calls share one synchronized HashMap.
 */
package org.brarimex.editor.strategies;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.strategies.services.AppFeatureProviderService;
import org.brarimex.editor.strategies.services.AppFeatureStoreStrategyService;
import org.brarimex.editor.strategies.services.AppFeatureStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppFeatureStoreStrategyImpl implements AppFeatureStoreStrategyService {

    private static final Logger LOG = LoggerFactory.getLogger(AppFeatureStoreStrategyImpl.class);

    /**
     * Keyed by exact strategy class, so a lookup for a subclass or interface that no provider
     * listed finds nothing.
     */
    private Map<Class<? extends AppFeatureStrategy>, AppFeatureProviderService> _appFeatureProviders;

    public AppFeatureStoreStrategyImpl() {
        setAppFeatureProviders(Collections.<Class<? extends AppFeatureStrategy>, AppFeatureProviderService> synchronizedMap(new HashMap<>()));
    }

    @Override
    public <T extends AppFeatureStrategy> T provideAppStrategy(Class<T> clazz) {
        T requestedAppFeatureStrategy = null;

        AppFeatureProviderService appFeatureProviderService = getAppFeatureProviders().get(clazz);
        if (appFeatureProviderService == null) {
            if (LOG.isWarnEnabled()) {
                LOG.warn(String.format("No app provider found for the class %s", clazz.getName()));
            }
        } else {
            requestedAppFeatureStrategy = appFeatureProviderService.provideAppFeatureStrategy(clazz);
        }

        // Null when no provider is registered, so callers must check.
        return requestedAppFeatureStrategy;
    }

    private synchronized Map<Class<? extends AppFeatureStrategy>, AppFeatureProviderService> getAppFeatureProviders() {
        return _appFeatureProviders;
    }

    private synchronized void setAppFeatureProviders(final Map<Class<? extends AppFeatureStrategy>, AppFeatureProviderService> appFeatureProviders) {
        _appFeatureProviders = appFeatureProviders;
    }

    protected void addAppFeatureProviders(AppFeatureProviderService appFeatureProvider) {
        Set<Class<? extends AppFeatureStrategy>> appFeatureStrategyClasses = appFeatureProvider.getStrategyClasses();
        for (Class<? extends AppFeatureStrategy> appFeatureStrategyClass : appFeatureStrategyClasses) {
            // A later provider listing the same class replaces the earlier mapping.
            getAppFeatureProviders().put(appFeatureStrategyClass, appFeatureProvider);
        }
    }

    protected void removeAppFeatureProviders(AppFeatureProviderService appFeatureProvider) {
        Set<Class<? extends AppFeatureStrategy>> appFeatureStrategyClasses = appFeatureProvider.getStrategyClasses();
        for (Class<? extends AppFeatureStrategy> appFeatureStrategyClass : appFeatureStrategyClasses) {
            // Removes the key whichever provider currently holds it, so a class re-registered by
            // another provider is dropped too.
            getAppFeatureProviders().remove(appFeatureStrategyClass);
        }
    }
}
