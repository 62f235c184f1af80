// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): IConnector.
package org.brarimex.tm3.api;

/**
 * What every connector (TM, glossary, blacklist, spell check, MT) offers to the repositories
 * providers: connecting, and the connection and server information.
 */
public interface IConnector {

    void connect() throws TmException;

    void disconnect();

    ConnectionInfo getConnectionInfo();

    /** The server information, or null while not connected. */
    ServerInfo getServerInfo();
}
