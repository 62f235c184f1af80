// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): IBlacklistSearcher.
package org.brarimex.tm3.api.blacklist;

import java.util.List;

import org.brarimex.tm3.api.BatchSegmentSearchQuery;
import org.brarimex.tm3.api.SegmentSearchQuery;
import org.brarimex.tm3.api.TmException;

/**
 * Finds blacklisted texts in segments.
 */
public interface IBlacklistSearcher {

    List<SegmentBlacklistTermHit> searchSegmentTerms(SegmentSearchQuery query) throws TmException;

    List<SegmentBlacklistTermHit> batchSegmentsSearch(BatchSegmentSearchQuery query) throws TmException;
}
