// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): SolrConnectorProvider.
package org.brarimex.tm3.solr;

import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.IConnector;
import org.brarimex.tm3.api.IConnectorProvider;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.solr.blacklist.SolrBlacklistConnector;
import org.brarimex.tm3.solr.blacklist.model.LocalSolrBlacklistConnectionInfo;
import org.brarimex.tm3.solr.glossary.SolrGlossaryConnector;
import org.brarimex.tm3.solr.glossary.info.LocalSolrGlossaryConnectionInfo;
import org.brarimex.tm3.solr.tm.SolrTmConnector;
import org.brarimex.tm3.solr.tm.model.LocalSolrTmConnectionInfo;

/**
 * Connects local TMs, glossaries and blacklists (folders on this machine).
 */
public class SolrConnectorProvider implements IConnectorProvider, ISolrRepositoryManagerProvider {

    @Override
    public IConnector getConnector(ConnectionInfo connectionInfo) throws TmException {
        if (connectionInfo instanceof LocalSolrTmConnectionInfo) {
            return new SolrTmConnector(connectionInfo, false);
        }
        if (connectionInfo instanceof LocalSolrGlossaryConnectionInfo) {
            return new SolrGlossaryConnector(connectionInfo, false);
        }
        if (connectionInfo instanceof LocalSolrBlacklistConnectionInfo) {
            return new SolrBlacklistConnector(connectionInfo, false);
        }
        return null;
    }

    @Override
    public LocalSolrRepositoryManager createLocalRepositoryManager() {
        return new LocalSolrRepositoryManager();
    }
}
