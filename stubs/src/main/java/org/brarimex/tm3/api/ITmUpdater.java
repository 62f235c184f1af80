// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): ITmUpdater.
package org.brarimex.tm3.api;

import java.util.List;

/**
 * Writes TUs into one TM.
 */
public interface ITmUpdater {

    /** Removes the TUs matching the query (all when it is empty); true when any was removed. */
    boolean removeSegments(TmConcordanceQuery query) throws TmException;

    /** Stores the segment as a TU as the option says; true when the TM changed. */
    boolean updateSegment(XliffTmSegment segment, UpdateOption option) throws TmException;

    BatchProcessResult updateSegments(List<XliffTmSegment> segments, UpdateOption option);
}
