// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): IBlacklistUpdater.
package org.brarimex.tm3.api.blacklist;

import java.util.List;

import org.brarimex.tm3.api.BatchProcessResult;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.UpdateOption;

/**
 * Writes terms into one blacklist.
 */
public interface IBlacklistUpdater {

    /** Stores the term as the option says; true when the blacklist changed. */
    boolean addTerm(BlacklistTerm term, UpdateOption option) throws TmException;

    BatchProcessResult addTerms(List<BlacklistTerm> terms, UpdateOption option);

    /** Removes the term of the same id; false when there is none. */
    boolean removeTerm(BlacklistTerm term) throws TmException;

    boolean removeAllTerms() throws TmException;
}
