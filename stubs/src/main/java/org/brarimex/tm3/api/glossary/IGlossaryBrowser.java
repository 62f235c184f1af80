// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): IGlossaryBrowser.
package org.brarimex.tm3.api.glossary;

import org.brarimex.tm3.api.Page;
import org.brarimex.tm3.api.TmException;

/**
 * Browsing and editing of the terms of one glossary.
 */
public interface IGlossaryBrowser {

    /** The page of terms matching the query (all when it is empty), sorted by the field. */
    Page<Term> browseTerms(GlossaryField sortField, boolean ascending, GlossaryConcordanceQuery query) throws TmException;

    long countTerms() throws TmException;

    long countTerms(GlossaryConcordanceQuery query) throws TmException;

    /** Null when no term has that id. */
    Term getTermById(String id) throws TmException;

    /** Replaces the term of the same id; false when there is none. */
    boolean updateTermById(Term term) throws TmException;
}
