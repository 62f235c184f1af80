// Stand-in for the maker's tm3 leverager library: opens the TMs an analysis names by login URL. Each
// URL becomes the connection info of the first pattern it matches (made by the class's constructor
// that takes the URL); the connector providers are made with their constructors without arguments.
package org.brarimex.tm3.leverager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.configuration.Configuration;
import org.brarimex.tm3.analyzer.AnalyzerConfiguration;
import org.brarimex.tm3.analyzer.InitializeException;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.IConnectorProvider;
import org.brarimex.tm3.api.LocaleAcceptanceLevel;
import org.brarimex.tm3.api.TmConnectionInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.commonlayer.ConnectorProvider;
import org.brarimex.tm3.commonlayer.TmRepositoriesProvider;

/**
 * In this stub, urls splits every value of a setting on commas and drops blanks and the text null.
 * connect instantiates each connector helper class and turns the primary URLs, then the secondary
 * ones, into connection infos, taking missing locales from the analyzer and marking secondary
 * ones. It sets the four locale acceptance levels from the settings, keeping the provider's own
 * level for an unknown name, then connects. A URL that matches no pattern, or any other failure,
 * becomes an InitializeException, using the underlying cause of a reflection error.
 */
public final class TmConnections {

    private TmConnections() {
    }

    /** The URLs of a comma-separated (or list) setting; none when it is missing. */
    public static List<String> urls(Configuration configuration, String key) {
        List<String> urls = new ArrayList<>();
        for (Object value : configuration.getList(key)) {
            for (String url : String.valueOf(value).split(",")) {
                if (!url.trim().isEmpty() && !"null".equals(url.trim())) {
                    urls.add(url.trim());
                }
            }
        }
        return urls;
    }

    /**
     * A connected provider of the primary and secondary TMs, with the locale acceptance levels of the
     * settings (tm.source.read.locale.acceptance and the like).
     */
    public static TmRepositoriesProvider connect(AnalyzerConfiguration analyzerConfiguration, List<String> primaryUrls,
            List<String> secondaryUrls) throws InitializeException {
        ConnectorProvider connectorProvider = new ConnectorProvider(null);
        try {
            for (Class<? extends IConnectorProvider> providerClass : analyzerConfiguration.getConnectorHelper()) {
                connectorProvider.addConnectorProvider(providerClass.getDeclaredConstructor().newInstance());
            }
            List<ConnectionInfo> infos = new ArrayList<>();
            for (String url : primaryUrls) {
                infos.add(connectionInfo(analyzerConfiguration, url, false));
            }
            for (String url : secondaryUrls) {
                infos.add(connectionInfo(analyzerConfiguration, url, true));
            }
            TmRepositoriesProvider provider = new TmRepositoriesProvider(connectorProvider, infos);
            Configuration configuration = analyzerConfiguration.getConfiguration();
            provider.setSourceReadLocaleAcceptanceLevel(level(configuration, "tm.source.read.locale.acceptance",
                    provider.getSourceReadLocaleAcceptanceLevel()));
            provider.setTargetReadLocaleAcceptanceLevel(level(configuration, "tm.target.read.locale.acceptance",
                    provider.getTargetReadLocaleAcceptanceLevel()));
            provider.setSourceWriteLocaleAcceptanceLevel(level(configuration, "tm.source.write.locale.acceptance",
                    provider.getSourceWriteLocaleAcceptanceLevel()));
            provider.setTargetWriteLocaleAcceptanceLevel(level(configuration, "tm.target.write.locale.acceptance",
                    provider.getTargetWriteLocaleAcceptanceLevel()));
            provider.connect();
            return provider;
        } catch (TmException | ReflectiveOperationException | RuntimeException e) {
            Throwable cause = e.getCause() != null && e instanceof ReflectiveOperationException ? e.getCause() : e;
            throw new InitializeException("The TMs cannot be opened: " + cause.getMessage(), cause);
        }
    }

    private static ConnectionInfo connectionInfo(AnalyzerConfiguration analyzerConfiguration, String url,
            boolean secondary) throws ReflectiveOperationException {
        for (Map.Entry<Pattern, Class<? extends ConnectionInfo>> entry : analyzerConfiguration.getConnectionInfoHelper()
                .entrySet()) {
            if (entry.getKey().matcher(url).matches()) {
                ConnectionInfo info = entry.getValue().getConstructor(String.class).newInstance(url);
                if (info.getSource() == null) {
                    info.setSource(analyzerConfiguration.getSourceLocale());
                }
                if (info.getTarget() == null) {
                    info.setTarget(analyzerConfiguration.getTargetLocale());
                }
                if (info instanceof TmConnectionInfo) {
                    ((TmConnectionInfo) info).setSecondary(secondary);
                }
                return info;
            }
        }
        throw new IllegalArgumentException("Unknown kind of TM: " + url);
    }

    private static LocaleAcceptanceLevel level(Configuration configuration, String key, LocaleAcceptanceLevel fallback) {
        Object value = configuration.getProperty(key);
        if (value instanceof LocaleAcceptanceLevel) {
            return (LocaleAcceptanceLevel) value;
        }
        if (value != null && !String.valueOf(value).isEmpty()) {
            try {
                return LocaleAcceptanceLevel.valueOf(String.valueOf(value).trim().toUpperCase(java.util.Locale.ROOT));
            } catch (IllegalArgumentException e) {
                return fallback;
            }
        }
        return fallback;
    }
}
