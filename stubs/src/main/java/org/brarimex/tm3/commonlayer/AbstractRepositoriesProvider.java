// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): AbstractRepositoriesProvider.
package org.brarimex.tm3.commonlayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.IConnector;
import org.brarimex.tm3.api.LocaleAcceptanceLevel;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmIoException;
import org.brarimex.tm3.api.TmMultiException;

/**
 * Holds the connectors of several repositories of one kind and runs calls over the connected ones.
 * Failures of single repositories are collected into a {@link TmMultiException} keyed by the
 * connection info's toString(). Once {@link #connect()} has run, connectors added later are
 * connected at once.
 *
 * @param <P> what {@link #getComponentProvider} returns
 * @param <C> the connector type
 */
public abstract class AbstractRepositoriesProvider<P, C extends IConnector> {

    private final ConnectorProvider _connectorProvider;

    private final Class<C> _connectorType;

    private final Map<ConnectionInfo, C> _connectors = new LinkedHashMap<>();

    private final Set<ConnectionInfo> _connectedInfos = new LinkedHashSet<>();

    private boolean _connected;

    private LocaleAcceptanceLevel _sourceReadLocaleAcceptanceLevel = LocaleAcceptanceLevel.PARTIAL;

    private LocaleAcceptanceLevel _sourceWriteLocaleAcceptanceLevel = LocaleAcceptanceLevel.PARTIAL;

    private LocaleAcceptanceLevel _targetReadLocaleAcceptanceLevel = LocaleAcceptanceLevel.PARTIAL;

    private LocaleAcceptanceLevel _targetWriteLocaleAcceptanceLevel = LocaleAcceptanceLevel.PARTIAL;

    protected AbstractRepositoriesProvider(ConnectorProvider connectorProvider, List<ConnectionInfo> connectionInfos,
            Class<C> connectorType) throws TmException {
        _connectorProvider = connectorProvider;
        _connectorType = connectorType;
        if (connectionInfos != null) {
            for (ConnectionInfo info : connectionInfos) {
                addConnector(info);
            }
        }
    }

    /** False when a connector for the info is already held. */
    public synchronized boolean addConnector(ConnectionInfo connectionInfo) throws TmException {
        if (_connectors.containsKey(connectionInfo)) {
            return false;
        }
        Object connector = _connectorProvider.getConnector(connectionInfo);
        if (!_connectorType.isInstance(connector)) {
            throw new TmException("Connector of " + connectionInfo + " is not a " + _connectorType.getSimpleName());
        }
        C typed = _connectorType.cast(connector);
        if (_connected) {
            typed.connect();
            _connectedInfos.add(connectionInfo);
        }
        _connectors.put(connectionInfo, typed);
        return true;
    }

    public synchronized boolean removeConnector(ConnectionInfo connectionInfo) throws TmException {
        C connector = _connectors.remove(connectionInfo);
        if (connector == null) {
            return false;
        }
        _connectedInfos.remove(connectionInfo);
        connector.disconnect();
        return true;
    }

    public synchronized boolean removeConnector(ServerInfo serverInfo) throws TmException {
        for (Map.Entry<ConnectionInfo, C> entry : _connectors.entrySet()) {
            if (entry.getValue().getServerInfo() == serverInfo) {
                return removeConnector(entry.getKey());
            }
        }
        return false;
    }

    /** Connects every connector not yet connected; the failures are thrown together. */
    public synchronized void connect() throws TmException {
        _connected = true;
        Map<String, TmException> failures = new LinkedHashMap<>();
        for (Map.Entry<ConnectionInfo, C> entry : _connectors.entrySet()) {
            if (!_connectedInfos.contains(entry.getKey())) {
                try {
                    entry.getValue().connect();
                    _connectedInfos.add(entry.getKey());
                } catch (TmException e) {
                    failures.put(entry.getKey().toString(), e);
                }
            }
        }
        throwIfFailed(failures);
    }

    public synchronized void disconnect() {
        for (C connector : _connectors.values()) {
            connector.disconnect();
        }
        _connectedInfos.clear();
        _connected = false;
    }

    public void reconnect() throws TmException {
        disconnect();
        connect();
    }

    /** Throws when no repository is connected. */
    public synchronized void assertConnection() throws TmIoException {
        if (_connectedInfos.isEmpty()) {
            throw new TmIoException("No repository is connected");
        }
    }

    public synchronized List<ConnectionInfo> getConnectionInfos() throws TmException {
        return new ArrayList<>(_connectors.keySet());
    }

    public synchronized List<ServerInfo> getServerInfos() throws TmException {
        List<ServerInfo> infos = new ArrayList<>();
        for (C connector : _connectors.values()) {
            infos.add(connector.getServerInfo());
        }
        return infos;
    }

    /** Null when no connector for the info is held. */
    public synchronized ServerInfo getServerInfo(ConnectionInfo connectionInfo) {
        C connector = _connectors.get(connectionInfo);
        return connector == null ? null : connector.getServerInfo();
    }

    @SuppressWarnings("unchecked")
    public synchronized P getComponentProvider(ConnectionInfo connectionInfo) {
        return (P) _connectors.get(connectionInfo);
    }

    @SuppressWarnings("unchecked")
    public synchronized P getComponentProvider(ServerInfo serverInfo) {
        for (C connector : _connectors.values()) {
            if (connector.getServerInfo() == serverInfo) {
                return (P) connector;
            }
        }
        return null;
    }

    public LocaleAcceptanceLevel getSourceReadLocaleAcceptanceLevel() {
        return _sourceReadLocaleAcceptanceLevel;
    }

    public void setSourceReadLocaleAcceptanceLevel(LocaleAcceptanceLevel level) {
        _sourceReadLocaleAcceptanceLevel = level;
    }

    public LocaleAcceptanceLevel getSourceWriteLocaleAcceptanceLevel() {
        return _sourceWriteLocaleAcceptanceLevel;
    }

    public void setSourceWriteLocaleAcceptanceLevel(LocaleAcceptanceLevel level) {
        _sourceWriteLocaleAcceptanceLevel = level;
    }

    public LocaleAcceptanceLevel getTargetReadLocaleAcceptanceLevel() {
        return _targetReadLocaleAcceptanceLevel;
    }

    public void setTargetReadLocaleAcceptanceLevel(LocaleAcceptanceLevel level) {
        _targetReadLocaleAcceptanceLevel = level;
    }

    public LocaleAcceptanceLevel getTargetWriteLocaleAcceptanceLevel() {
        return _targetWriteLocaleAcceptanceLevel;
    }

    public void setTargetWriteLocaleAcceptanceLevel(LocaleAcceptanceLevel level) {
        _targetWriteLocaleAcceptanceLevel = level;
    }

    /** The connected connectors whose locales the read levels accept for the wanted pair. */
    protected synchronized List<C> readableConnectors(Locale source, Locale target) {
        return selectConnectors(source, target, _sourceReadLocaleAcceptanceLevel, _targetReadLocaleAcceptanceLevel,
                false);
    }

    /** The connected, writable connectors whose locales the write levels accept for the pair. */
    protected synchronized List<C> writableConnectors(Locale source, Locale target) {
        return selectConnectors(source, target, _sourceWriteLocaleAcceptanceLevel, _targetWriteLocaleAcceptanceLevel,
                true);
    }

    private List<C> selectConnectors(Locale source, Locale target, LocaleAcceptanceLevel sourceLevel,
            LocaleAcceptanceLevel targetLevel, boolean write) {
        List<C> result = new ArrayList<>();
        for (Map.Entry<ConnectionInfo, C> entry : _connectors.entrySet()) {
            if (!_connectedInfos.contains(entry.getKey()) || (write && entry.getKey().isReadOnly())) {
                continue;
            }
            ServerInfo info = entry.getValue().getServerInfo();
            if (info == null || (sourceLevel.accepts(info.getSourceLocale(), source)
                    && targetLevel.accepts(info.getTargetLocale(), target))) {
                result.add(entry.getValue());
            }
        }
        return result;
    }

    /** Runs the call on each connector, collecting results and failures. */
    protected <R> List<R> callEach(List<C> connectors, ConnectorCall<C, R> call) throws TmException {
        List<R> results = new ArrayList<>();
        Map<String, TmException> failures = new LinkedHashMap<>();
        for (C connector : connectors) {
            try {
                R result = call.call(connector);
                if (result != null) {
                    results.add(result);
                }
            } catch (TmException e) {
                failures.put(connector.getConnectionInfo().toString(), e);
            }
        }
        throwIfFailed(failures);
        return results;
    }

    private static void throwIfFailed(Map<String, TmException> failures) throws TmException {
        if (!failures.isEmpty()) {
            throw new TmMultiException(failures.size() + " repositories failed: " + failures.keySet(), failures);
        }
    }

    /** One call on one connector. */
    protected interface ConnectorCall<C, R> {
        R call(C connector) throws TmException;
    }
}
