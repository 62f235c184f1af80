// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): GLGlossaryConnector.
package org.brarimex.tm3.gltm;

import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.IConnector;
import org.brarimex.tm3.api.IConnectorProvider;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.solr.glossary.SolrGlossaryConnector;

/**
 * A glossary of a GlobalLink server. No server can be reached here, so it is kept as a local
 * repository (see org.brarimex.tm3.solr.RemoteRepositories).
 */
public class GLGlossaryConnector extends SolrGlossaryConnector {

    public GLGlossaryConnector(GLGlossaryConnectionInfo connectionInfo) {
        super(connectionInfo, true);
    }

    /** Creates connectors for {@link GLGlossaryConnectionInfo}s. */
    public static class GLGlossaryConnectorProvider implements IConnectorProvider {

        @Override
        public IConnector getConnector(ConnectionInfo connectionInfo) throws TmException {
            return connectionInfo instanceof GLGlossaryConnectionInfo
                    ? new GLGlossaryConnector((GLGlossaryConnectionInfo) connectionInfo)
                    : null;
        }
    }
}
