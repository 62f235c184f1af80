// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): IGlossaryConnector.
package org.brarimex.tm3.api.glossary;

import org.brarimex.tm3.api.IConnector;

/**
 * A connector to one glossary.
 */
public interface IGlossaryConnector extends IConnector, IGlossaryComponentProvider {

    IGlossaryExporter getExporter();

    IGlossaryImporter getImporter();

    IGlossarySearcher getSearcher();
}
