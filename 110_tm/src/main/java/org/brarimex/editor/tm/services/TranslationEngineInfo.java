/*
 * Mutable bean describing one translation engine: its name, ConnectionInfo, ServerInfo and an int
 * XLIFF engine id. TmRepositoriesProviderHolder keeps these in its name-to-engine map.
 */
package org.brarimex.editor.tm.services;

import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.ServerInfo;

public class TranslationEngineInfo {

    private ConnectionInfo _connectionInfo;

    private String _engineName;

    private ServerInfo _serverInfo;

    /**
     * Defaults to 0 until setXliffEngineId is called.
     */
    private int _xliffEngineId;

    public ConnectionInfo getConnectionInfo() {
        return _connectionInfo;
    }

    public String getEngineName() {
        return _engineName;
    }

    public ServerInfo getServerInfo() {
        return _serverInfo;
    }

    public int getXliffEngineId() {
        return _xliffEngineId;
    }

    public void setConnectionInfo(ConnectionInfo connectionInfo) {
        _connectionInfo = connectionInfo;
    }

    public void setEngineName(String engineName) {
        _engineName = engineName;
    }

    public void setServerInfo(ServerInfo serverInfo) {
        _serverInfo = serverInfo;
    }

    public void setXliffEngineId(int xliffEngineId) {
        _xliffEngineId = xliffEngineId;
    }

}
