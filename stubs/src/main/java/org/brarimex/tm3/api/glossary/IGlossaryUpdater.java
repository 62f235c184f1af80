// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): IGlossaryUpdater.
package org.brarimex.tm3.api.glossary;

import java.util.List;

import org.brarimex.tm3.api.BatchProcessResult;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.UpdateOption;

/**
 * Writes terms into one glossary.
 */
public interface IGlossaryUpdater {

    /** Stores the term as the option says; true when the glossary changed. */
    boolean addTerm(Term term, UpdateOption option) throws TmException;

    BatchProcessResult addTerms(List<Term> terms, UpdateOption option);

    /** Removes the term of the same id; false when there is none. */
    boolean removeTerm(Term term) throws TmException;

    boolean removeAllTerms() throws TmException;
}
