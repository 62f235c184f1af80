// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): ComponentFactory.
package org.brarimex.tm3.commonlayer;

import java.util.concurrent.ExecutorService;

import org.brarimex.foundation3.httpclient.model.HttpClientConfiguration;
import org.brarimex.foundation3.solr.model.EmbeddedConfiguration;

/**
 * Holds the engine's configuration: the embedded repository settings, the HTTP clients of remote
 * servers (none can be reached here) and the executor for background work.
 */
public final class ComponentFactory {

    private static ComponentFactory _instance;

    private final EmbeddedConfiguration _embeddedConfiguration;

    private final HttpClientConfiguration _httpClientConfiguration;

    private final HttpClientConfiguration _batchHttpClientConfiguration;

    private final int _threadPoolSize;

    private final boolean _autoShutdown;

    private ExecutorService _executorService;

    private ComponentFactory(EmbeddedConfiguration embeddedConfiguration, HttpClientConfiguration httpClientConfiguration,
            HttpClientConfiguration batchHttpClientConfiguration, int threadPoolSize, boolean autoShutdown) {
        _embeddedConfiguration = embeddedConfiguration;
        _httpClientConfiguration = httpClientConfiguration;
        _batchHttpClientConfiguration = batchHttpClientConfiguration;
        _threadPoolSize = threadPoolSize;
        _autoShutdown = autoShutdown;
    }

    public static synchronized void configure(EmbeddedConfiguration embeddedConfiguration,
            HttpClientConfiguration httpClientConfiguration, HttpClientConfiguration batchHttpClientConfiguration,
            int threadPoolSize, boolean autoShutdown) {
        _instance = new ComponentFactory(embeddedConfiguration, httpClientConfiguration, batchHttpClientConfiguration,
                threadPoolSize, autoShutdown);
    }

    /** Throws IllegalStateException before configure. */
    public static synchronized ComponentFactory getInstance() {
        if (_instance == null) {
            throw new IllegalStateException("The TM engine is not configured");
        }
        return _instance;
    }

    public void setExecutorService(ExecutorService executorService) {
        _executorService = executorService;
    }
}
