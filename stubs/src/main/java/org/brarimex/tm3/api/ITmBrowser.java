// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): ITmBrowser.
package org.brarimex.tm3.api;

import java.util.List;

/**
 * Browsing, text search and editing of the TUs of one TM.
 */
public interface ITmBrowser {

    /** The page of TUs matching the query (all when it is empty), sorted by the field. */
    Page<XliffTmSegment> browseSegments(TmField sortField, boolean ascending, TmConcordanceQuery query)
            throws TmException;

    long countSegments() throws TmException;

    long countSegments(TmConcordanceQuery query) throws TmException;

    /** Null when no TU has that id. */
    XliffTmSegment findSegmentById(String tmId) throws TmException;

    /** Replaces the TU of the segment's TM id; false when there is none. */
    boolean updateSegmentById(XliffTmSegment segment) throws TmException;

    BatchProcessResult removeSegmentsByIds(List<String> tmIds);

    /** The TUs whose source and/or target contain the query text, best first. */
    Page<XliffTmSegment> concordanceSearch(TmConcordanceQuery query) throws TmException;

    /** The TUs whose whole source occurs inside the query segment's source. */
    List<SubSegmentHit> subSegmentSearch(SegmentSearchQuery query) throws TmException;
}
