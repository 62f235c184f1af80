// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): WfaConnectorProvider.
package org.brarimex.tm3.wfa;

import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.IConnector;
import org.brarimex.tm3.api.IConnectorProvider;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.solr.RemoteRepositories;
import org.brarimex.tm3.solr.glossary.SolrGlossaryConnector;
import org.brarimex.tm3.solr.tm.SolrTmConnector;

/**
 * Connects TMs and glossaries of WFA servers. No server can be reached here, so each one is kept as
 * a local repository (see {@link RemoteRepositories}); connecting a TM to a glossary's key (or the
 * other way round) throws {@link WfaWrongConnectionTypeException}.
 */
public class WfaConnectorProvider implements IConnectorProvider {

    @Override
    public IConnector getConnector(ConnectionInfo connectionInfo) throws TmException {
        if (connectionInfo instanceof WfaTmConnectionInfo) {
            return new SolrTmConnector(connectionInfo, true);
        }
        if (connectionInfo instanceof WfaGlossaryConnectionInfo) {
            return new SolrGlossaryConnector(connectionInfo, true);
        }
        return null;
    }
}
