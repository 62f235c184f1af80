/*
 * Caches blacklist term hits per segment so that a whole batch of segments needs one repository
 * search. setIncommingSegments registers the segments with empty hit lists and flags an update.
 * The next searchSegmentTerms then runs one batch search using that query's settings, remembers
 * the query, and fills the cache. Later calls are answered from the cache when their settings
 * match the remembered query. Otherwise they fall back to a single-segment search on the
 * underlying provider. clearCachedResults drops both the hits and the remembered query.
 */
package org.brarimex.editor.blacklist.services.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.brarimex.editor.blacklist.services.CachedBlacklistRepositoriesProvider;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.BatchSegmentSearchQuery;
import org.brarimex.tm3.api.SegmentSearchQuery;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.blacklist.SegmentBlacklistTermHit;
import org.brarimex.tm3.commonlayer.BlacklistRepositoriesProvider;
import org.brarimex.tm3.commonlayer.ConnectorProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CachedBlacklistRepositoriesProviderImpl extends CachedBlacklistRepositoriesProvider {

  private static final Logger LOG = LoggerFactory.getLogger(CachedBlacklistRepositoriesProviderImpl.class);

  /**
   * The settings that produced the cached hits; getCachedSearchResult compares incoming queries
   * against it.
   */
  private SegmentSearchQuery _cachedQuery;
  private boolean _cacheUpdateNeeded;
  /**
   * Keys are the registered segments. The value stays the shared empty list until the segment's
   * first hit arrives.
   */
  private final Map<XliffSegment, List<SegmentBlacklistTermHit>> _segmentSearchCache = new HashMap<>();

  public CachedBlacklistRepositoriesProviderImpl(ConnectorProvider connectorProvider, BlacklistRepositoriesProvider rep) throws TmException {
    super(connectorProvider, rep);
  }

  public void clearCachedResults() {
    getSegmentSearchCache().clear();
    this.setCachedQuery(null);
  }

  public List<SegmentBlacklistTermHit> searchSegmentTerms(SegmentSearchQuery query) throws TmException {
    // True only on the first search after setIncommingSegments, so the batch search runs once per
    // registered set.
    if (isCacheUpdateNeeded()) {
      this.setCachedQuery(query);
      updateSearchCache(query);
      this.setCacheUpdateNeeded(false);
    }

    XliffSegment segment = query.getSegment();
    List<SegmentBlacklistTermHit> result = getCachedSearchResult(query);
    if (result == null) {
      if (LOG.isWarnEnabled()) {
        LOG.warn(String.format("Entry for requested segment not found [segmentId = %s]. Segment search will be performed", segment.getId()));
      }
      // Reached for an unregistered segment or differing settings; this result is not stored in
      // the cache.
      result = getRepositoriesProvider().searchSegmentTerms(query);
    }

    // The method never returns null; a null from the provider becomes an empty list.
    if (result == null) {
      result = new ArrayList<>();
    }

    return result;
  }

  public void setIncommingSegments(List<XliffSegment> segments) {
    this.clearCachedResults();
    // Collections.emptyList() returns the shared EMPTY_LIST instance, which
    // populateCacheWithSegmentHits uses as the marker for "no hit yet".
    segments.forEach((segment) -> getSegmentSearchCache().put(segment, Collections.emptyList()));
    this.setCacheUpdateNeeded(true);
  }

  private List<SegmentBlacklistTermHit> getCachedSearchResult(SegmentSearchQuery query) {
    List<SegmentBlacklistTermHit> result = null;
    List<SegmentBlacklistTermHit> cachedResults = getSegmentSearchCache().get(query.getSegment());
    if (cachedResults != null) {
      SegmentSearchQuery cachedQuery = getCachedQuery();
      // Location is compared with ==, and only three flags besides it. Target locale and max
      // results are not compared. Segments with empty targets were left out of the batch but still
      // hold empty lists, so they answer empty here.
      if (query.getLocation() == cachedQuery.getLocation() &&
          query.isFixEquivRanges() == cachedQuery.isFixEquivRanges() &&
          query.isFuzzySearchEnabled() == cachedQuery.isFuzzySearchEnabled() &&
          query.isMarkCaseDiffFuzzy() == cachedQuery.isMarkCaseDiffFuzzy()) {
        result = cachedResults;
      }
    }

    return result;
  }

  private Map<XliffSegment, List<SegmentBlacklistTermHit>> getSegmentSearchCache() {
    return _segmentSearchCache;
  }

  private boolean isCacheUpdateNeeded() {
    return _cacheUpdateNeeded;
  }

  private Predicate<XliffSegment> isSegmentTargetNotEmpty() {
	return segment -> segment.getTarget() != null
        && StringUtils.isNotEmpty(segment.getTarget().getTextWithWhite());
  }

  private void populateCacheWithSegmentHits(List<SegmentBlacklistTermHit> hits) {
    for (Iterator<SegmentBlacklistTermHit> iterator = hits.iterator(); iterator.hasNext();) {
      SegmentBlacklistTermHit segmentHit = iterator.next();
      XliffSegment segment = segmentHit.getSegment();
      List<SegmentBlacklistTermHit> segmentHits = getSegmentSearchCache().get(segment);
      // The identity test detects the shared marker. The first hit swaps in a mutable list, and
      // later hits for the same segment are appended to it.
      if (segmentHits == Collections.EMPTY_LIST) {
        segmentHits = new ArrayList<>();
        getSegmentSearchCache().replace(segment, segmentHits);
      }
      segmentHits.add(segmentHit);
      // Each hit is removed from the given list, so that list must support removal and ends up
      // empty.
      iterator.remove();
    }
  }

  private BatchSegmentSearchQuery prepareBatchQuery(SegmentSearchQuery query) {
    // Works from a copy of the registered keys.
    List<XliffSegment> segments = new ArrayList<>(getSegmentSearchCache().keySet());
    // Segments with a null or empty target are not searched.
    List<XliffSegment> segmentsWithNonEmptyTarget = segments
        .stream()
        .filter(isSegmentTargetNotEmpty())
        .toList();

    // Settings are copied from the query that triggered the update, and those settings then define
    // what counts as a cache match.
    BatchSegmentSearchQuery batchQuery = new BatchSegmentSearchQuery();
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

  private void updateSearchCache(SegmentSearchQuery query) throws TmException {
    BatchSegmentSearchQuery batchQuery = prepareBatchQuery(query);
    List<SegmentBlacklistTermHit> hits = getRepositoriesProvider().batchSegmentsSearch(batchQuery);
    populateCacheWithSegmentHits(hits);
  }

  protected SegmentSearchQuery getCachedQuery() {
    return _cachedQuery;
  }
}
