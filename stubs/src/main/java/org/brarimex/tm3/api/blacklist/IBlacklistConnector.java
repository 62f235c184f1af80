// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): IBlacklistConnector.
package org.brarimex.tm3.api.blacklist;

import org.brarimex.tm3.api.IConnector;

/**
 * A connector to one blacklist.
 */
public interface IBlacklistConnector extends IConnector, IBlacklistComponentProvider {

    IBlacklistExporter getExporter();

    IBlacklistImporter getImporter();

    IBlacklistSearcher getSearcher();
}
