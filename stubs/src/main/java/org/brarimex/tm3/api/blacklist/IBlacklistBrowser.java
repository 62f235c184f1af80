// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): IBlacklistBrowser.
package org.brarimex.tm3.api.blacklist;

import org.brarimex.tm3.api.Page;
import org.brarimex.tm3.api.TmException;

/**
 * Browsing and editing of the terms of one blacklist.
 */
public interface IBlacklistBrowser {

    /** The page of terms matching the query (all when it is empty), sorted by the field. */
    Page<BlacklistTerm> browseTerms(BlacklistField sortField, boolean ascending, BlacklistConcordanceQuery query) throws TmException;

    long countTerms() throws TmException;

    long countTerms(BlacklistConcordanceQuery query) throws TmException;

    /** Null when no term has that id. */
    BlacklistTerm getTermById(String id) throws TmException;

    /** Replaces the term of the same id; false when there is none. */
    boolean updateTermById(BlacklistTerm term) throws TmException;
}
