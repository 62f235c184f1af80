// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): IGlossarySearcher.
package org.brarimex.tm3.api.glossary;

import java.util.List;

import org.brarimex.tm3.api.BatchSegmentSearchQuery;
import org.brarimex.tm3.api.Page;
import org.brarimex.tm3.api.SegmentSearchQuery;
import org.brarimex.tm3.api.TextQuery;
import org.brarimex.tm3.api.TmException;

/**
 * Finds glossary terms in segments and texts, and terms containing a text.
 */
public interface IGlossarySearcher {

    List<SegmentTermHit> searchSegmentTerms(SegmentSearchQuery query) throws TmException;

    List<SegmentTermHit> searchSegmentTerms(TextQuery query) throws TmException;

    List<SegmentTermHit> batchSegmentTermsSearch(BatchSegmentSearchQuery query) throws TmException;

    Page<Term> concordanceSearch(GlossaryConcordanceQuery query) throws TmException;
}
