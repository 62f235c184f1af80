// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): ITmConnector.
package org.brarimex.tm3.api;

import java.util.List;

/**
 * A connector to one TM or machine translation engine. Every component getter returns null when
 * the engine has no such component (machine translation has none).
 */
public interface ITmConnector extends IConnector, ITmComponentProvider {

    ITmExporter getExporter();

    ITmImporter getImporter();

    ITmUpdater getUpdater();

    /**
     * The exact and fuzzy matches (or machine translations) of the query's segment, best first,
     * each with its score in the target and its evaluation.
     */
    List<XliffTmSegment> search(TmQuery query) throws TmException;
}
