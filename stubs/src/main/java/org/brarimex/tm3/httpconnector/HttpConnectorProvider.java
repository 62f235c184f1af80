// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): HttpConnectorProvider.
package org.brarimex.tm3.httpconnector;

import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.IConnector;
import org.brarimex.tm3.api.IConnectorProvider;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.httpconnector.tmgr.TmgrBlacklistHttpConnectionInfo;
import org.brarimex.tm3.httpconnector.tmgr.TmgrGlossaryHttpConnectionInfo;
import org.brarimex.tm3.httpconnector.tms.TmsHttpConnectionInfo;
import org.brarimex.tm3.solr.RemoteRepositories;
import org.brarimex.tm3.solr.blacklist.SolrBlacklistConnector;
import org.brarimex.tm3.solr.glossary.SolrGlossaryConnector;
import org.brarimex.tm3.solr.tm.SolrTmConnector;

/**
 * Connects TMs, glossaries and blacklists of TM and terminology servers. No server can be reached
 * here, so each one is kept as a local repository (see {@link RemoteRepositories}).
 */
public class HttpConnectorProvider implements IConnectorProvider {

    private boolean _useBatchHttpClient;

    /** Whether long batch calls use the client with the longer socket timeout. */
    public void setUseBatchHttpClient(boolean useBatchHttpClient) {
        _useBatchHttpClient = useBatchHttpClient;
    }

    @Override
    public IConnector getConnector(ConnectionInfo connectionInfo) throws TmException {
        if (connectionInfo instanceof TmsHttpConnectionInfo) {
            return new SolrTmConnector(connectionInfo, true);
        }
        if (connectionInfo instanceof TmgrGlossaryHttpConnectionInfo) {
            return new SolrGlossaryConnector(connectionInfo, true);
        }
        if (connectionInfo instanceof TmgrBlacklistHttpConnectionInfo) {
            return new SolrBlacklistConnector(connectionInfo, true);
        }
        return null;
    }
}
