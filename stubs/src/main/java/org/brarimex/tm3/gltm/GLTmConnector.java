// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): GLTmConnector.
package org.brarimex.tm3.gltm;

import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.IConnector;
import org.brarimex.tm3.api.IConnectorProvider;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.solr.tm.SolrTmConnector;

/**
 * A TM of a GlobalLink TM server. No server can be reached here, so it is kept as a local
 * repository (see org.brarimex.tm3.solr.RemoteRepositories).
 */
public class GLTmConnector extends SolrTmConnector {

    public GLTmConnector(GLTmConnectionInfo connectionInfo) {
        super(connectionInfo, true);
    }

    /** Creates connectors for {@link GLTmConnectionInfo}s. */
    public static class GLTmConnectorProvider implements IConnectorProvider {

        @Override
        public IConnector getConnector(ConnectionInfo connectionInfo) throws TmException {
            return connectionInfo instanceof GLTmConnectionInfo ? new GLTmConnector((GLTmConnectionInfo) connectionInfo)
                    : null;
        }
    }
}
