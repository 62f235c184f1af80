// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): ConnectorProvider.
package org.brarimex.tm3.commonlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.IConnector;
import org.brarimex.tm3.api.IConnectorProvider;
import org.brarimex.tm3.api.TmException;

/**
 * Asks its connector providers, in the order they were added, for a connector of a connection info.
 */
public class ConnectorProvider {

    private final List<IConnectorProvider> _providers = new CopyOnWriteArrayList<>();

    /** The providers to start with; null for none. */
    public ConnectorProvider(List<IConnectorProvider> providers) {
        if (providers != null) {
            _providers.addAll(providers);
        }
    }

    public void addConnectorProvider(IConnectorProvider provider) {
        _providers.add(provider);
    }

    /** The first connector offered for the info; a TmException when no provider serves it. */
    public IConnector getConnector(ConnectionInfo connectionInfo) throws TmException {
        for (IConnectorProvider provider : _providers) {
            IConnector connector = provider.getConnector(connectionInfo);
            if (connector != null) {
                return connector;
            }
        }
        throw new TmException("No connector available for " + connectionInfo);
    }
}
