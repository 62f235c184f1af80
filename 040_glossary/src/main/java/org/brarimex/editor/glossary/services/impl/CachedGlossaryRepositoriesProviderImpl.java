/*
 * Caches glossary term hits for a known set of segments so per-segment lookups can be served from
 * one batch search. setIncommingSegments seeds the map and raises a flag. The next
 * searchSegmentTerms call runs the batch search with its own options and stores them as the cached
 * query. Later calls accept an entry only if their options match that query, and otherwise search
 * the repository directly.
 */
package org.brarimex.editor.glossary.services.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.services.CachedGlossaryRepositoriesProvider;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.BatchSegmentSearchQuery;
import org.brarimex.tm3.api.SegmentSearchQuery;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.glossary.SegmentTermHit;
import org.brarimex.tm3.commonlayer.ConnectorProvider;
import org.brarimex.tm3.commonlayer.GlossaryRepositoriesProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CachedGlossaryRepositoriesProviderImpl extends CachedGlossaryRepositoriesProvider {

  private static final Logger LOG = LoggerFactory.getLogger(CachedGlossaryRepositoriesProviderImpl.class);

  private SegmentSearchQuery _cachedQuery;

  /**
   * Stays set until a batch search completes, so one batch serves the whole seeded segment set.
   */
  private boolean _cacheUpdateNeeded;

  /**
   * An entry still holding the seeded empty list after the batch search means the segment got no
   * hit.
   */
  private final Map<XliffSegment, List<SegmentTermHit>> _segmentSearchCache = new HashMap<>();

  public CachedGlossaryRepositoriesProviderImpl(ConnectorProvider connectorProvider,
  		                                          GlossaryRepositoriesProvider rep)
              

      throws TmException {
    super(connectorProvider, rep);
  }

  public void clearCachedResults() {
    getSegmentSearchCache().clear();
    setCachedQuery(null);
  }

  @Override
  public List<SegmentTermHit> searchSegmentTerms(SegmentSearchQuery query) throws TmException {
    // The cached query is stored first because getCachedSearchResult reads it whenever an entry
    // exists. If the batch search throws, the flag stays set and the next call retries.
    if (isCacheUpdateNeeded()) {
      setCachedQuery(query);
      updateSearchCache(query);
      setCacheUpdateNeeded(false);
    }
    XliffSegment segment = query.getSegment();
    List<SegmentTermHit> result = getCachedSearchResult(query);
    // Misses come from unseeded segments, from segments dropped for an empty target, and from
    // differing options.
    if (result == null) {
      if (LOG.isWarnEnabled()) {
        LOG.warn(String.format("No cache entry for requested segment found [segmentId = %s]. " +
                               "Segment search will be performed",
                               segment.getId()));
      }
      result = getRepositoriesProvider().searchSegmentTerms(query);
    }
    // Segments without hits return the seeded empty list; this guard covers a null from the
    // repository.
    if (result == null) {
      result = new ArrayList<>();
    }
    return result;
  }

  public void setIncommingSegments(List<XliffSegment> segments) {
    clearCachedResults();
    segments.forEach(segment -> getSegmentSearchCache().put(segment, Collections.<SegmentTermHit> emptyList()));
    setCacheUpdateNeeded(true);
  }

  /**
   * Compares location, equivalent-range fixing, fuzzy search and case-difference marking; locales
   * and max results are not compared, and a mismatch returns null.
   */
  private List<SegmentTermHit> getCachedSearchResult(SegmentSearchQuery query) {
    List<SegmentTermHit> result = null;

    List<SegmentTermHit> cachedResults = getSegmentSearchCache().get(query.getSegment());
    // Cached hits are reused only if the query options match the cached query
    if (cachedResults != null) {
      SegmentSearchQuery cachedQuery = getCachedQuery();
      if (query.getLocation() == cachedQuery.getLocation() &&
          query.isFixEquivRanges() == cachedQuery.isFixEquivRanges() &&
          query.isFuzzySearchEnabled() == cachedQuery.isFuzzySearchEnabled() &&
          query.isMarkCaseDiffFuzzy() == cachedQuery.isMarkCaseDiffFuzzy()) {
        result = cachedResults;
      }
    }
    return result;
  }

  private Map<XliffSegment, List<SegmentTermHit>> getSegmentSearchCache() {
    return _segmentSearchCache;
  }

  private boolean isCacheUpdateNeeded() {
    return _cacheUpdateNeeded;
  }

  private Predicate<XliffSegment> isSegmentTargetNotEmpty() {
    return segment -> segment.getTarget() != null && StringUtils.isNotEmpty(segment.getTarget().getTextWithWhite());
  }

  /**
   * Consumes the list: each hit is removed after being appended to its segment's entry. The
   * immutable seeded empty list is first replaced by a new ArrayList, since it cannot take
   * additions.
   */
  private void populateCacheWithSegmentHits(List<SegmentTermHit> hits) {
    Iterator<SegmentTermHit> iterator = hits.iterator();
    while (iterator.hasNext()) {
      SegmentTermHit segmentHit = iterator.next();
      XliffSegment segment = segmentHit.getSegment();
      List<SegmentTermHit> segmentHits = getSegmentSearchCache().get(segment);
      if (segmentHits == Collections.EMPTY_LIST) {
        segmentHits = new ArrayList<SegmentTermHit>();
        getSegmentSearchCache().replace(segment, segmentHits);
      }
      segmentHits.add(segmentHit);
      iterator.remove();
    }
  }

  private BatchSegmentSearchQuery prepareBatchQuery(SegmentSearchQuery query) {
    // Keys are copied because the next steps remove entries from the live map.
    List<XliffSegment> segments = new ArrayList<>(getSegmentSearchCache().keySet());
    List<XliffSegment> segmentsWithNonEmptyTarget = segments.stream()
                                                            .filter(isSegmentTargetNotEmpty())
                                                            .toList();
    // Segments without target text leave the cache, so later calls miss and search them one at a
    // time.
    getSegmentSearchCache().keySet().removeIf(isSegmentTargetNotEmpty().negate());
    BatchSegmentSearchQuery batchQuery = new BatchSegmentSearchQuery();
    batchQuery.setSourceAcceptLocale(query.getSourceAcceptLocale());
    batchQuery.setTargetAcceptLocale(query.getTargetAcceptLocale());

    batchQuery.setFixEquivRanges(query.isFixEquivRanges());
    batchQuery.setFuzzySearchEnabled(query.isFuzzySearchEnabled());
    batchQuery.setLocation(query.getLocation());
    batchQuery.setMarkCaseDiffFuzzy(query.isMarkCaseDiffFuzzy());
    batchQuery.setMaxResults(query.getMaxResults());
    batchQuery.setSegments(segmentsWithNonEmptyTarget);
    return batchQuery;
  }

  private void setCachedQuery(SegmentSearchQuery lastCachedQuery) {
    _cachedQuery = lastCachedQuery;
  }

  private void setCacheUpdateNeeded(boolean cacheUpdateNeeded) {
    _cacheUpdateNeeded = cacheUpdateNeeded;
  }

  /**
   * The batch is prepared, which prunes the map, before any hit is written into it.
   */
  private void updateSearchCache(SegmentSearchQuery query) throws TmException {
    BatchSegmentSearchQuery batchQuery = prepareBatchQuery(query);
    List<SegmentTermHit> hits = getRepositoriesProvider().batchSegmentTermsSearch(batchQuery);
    populateCacheWithSegmentHits(hits);
  }

  protected SegmentSearchQuery getCachedQuery() {
    return _cachedQuery;
  }
}
