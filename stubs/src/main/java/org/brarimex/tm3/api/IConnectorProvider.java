// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): IConnectorProvider.
package org.brarimex.tm3.api;

/**
 * Creates connectors for the connection infos of its own kind.
 */
public interface IConnectorProvider {

    /**
     * Returns a new, unconnected connector for the info, or null when the info is not of a kind
     * this provider serves.
     */
    IConnector getConnector(ConnectionInfo connectionInfo) throws TmException;
}
