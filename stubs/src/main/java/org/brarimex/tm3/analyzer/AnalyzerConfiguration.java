// Stand-in for the maker's tm3 analyzer library: what an analysis run is told: the settings, the ids of
// the components to run, the languages, and how TM and MT login URLs become connections (the pattern
// each kind of URL matches, and the connector providers).
package org.brarimex.tm3.analyzer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.IConnectorProvider;

public class AnalyzerConfiguration {

    private Configuration _configuration = new BaseConfiguration();
    private String[] _components = new String[0];
    private Locale _sourceLocale;
    private Locale _targetLocale;
    private Map<Pattern, Class<? extends ConnectionInfo>> _connectionInfoHelper = new LinkedHashMap<>();
    private List<Class<? extends IConnectorProvider>> _connectorHelper = new ArrayList<>();

    public Configuration getConfiguration() {
        return _configuration;
    }

    public void setConfiguration(Configuration configuration) {
        _configuration = configuration;
    }

    public String[] getComponents() {
        return _components;
    }

    public void setComponents(String[] components) {
        _components = components;
    }

    public Locale getSourceLocale() {
        return _sourceLocale;
    }

    public void setSourceLocale(Locale sourceLocale) {
        _sourceLocale = sourceLocale;
    }

    public Locale getTargetLocale() {
        return _targetLocale;
    }

    public void setTargetLocale(Locale targetLocale) {
        _targetLocale = targetLocale;
    }

    public Map<Pattern, Class<? extends ConnectionInfo>> getConnectionInfoHelper() {
        return _connectionInfoHelper;
    }

    public void setConnectionInfoHelper(Map<Pattern, Class<? extends ConnectionInfo>> connectionInfoHelper) {
        _connectionInfoHelper = connectionInfoHelper;
    }

    public List<Class<? extends IConnectorProvider>> getConnectorHelper() {
        return _connectorHelper;
    }

    public void setConnectorHelper(List<Class<? extends IConnectorProvider>> connectorHelper) {
        _connectorHelper = connectorHelper;
    }
}
