package org.brarimex.editor.index.services;

import java.util.List;

/**
 * Index of segments.
 * 
 */
public interface PlainIndex {
    /**
     * Returns index file paths
     * 
     * @return Index file paths
     */
    String[] getIndexFilePaths();

    /**
     * Adds segment into index.
     * 
     * @param content Content to store
     * @throws PlainIndexException
     */
    int add(SegmentContent content)
            throws PlainIndexException;

    /**
     * Return segment by number.
     * 
     * @param segmentIndex Zero based index of segment to get
     * @throws PlainIndexException
     */
    SegmentContent get(int segmentIndex)
            throws PlainIndexException;

    /**
     * Return segment count
     * 
     * @return Segment count
     * @throws PlainIndexException Exception
     */
    int getSegmentCount()
            throws PlainIndexException;

    /**
     * Returns Segment Elements corresponding to given parameters.
     * 
     * @param elementsFilter Filter
     * @param indexResult Segments to apply filter to
     * @return Segments and element indices that match filter
     */
    <T extends SegmentElementSearchResult> T getSegmentElements(SegmentElementsFilter<T> elementsFilter,
            IndexResult indexResult);

    /**
     * Filters and sorts segments.
     * 
     * @param filter Parameters to find segments
     * @param sort Document ordering
     * @throws PlainIndexException On error
     */
    IndexResult getSegments(IndexFilter filter, IndexSorter sort)
            throws PlainIndexException;

    /**
     * Filters and sorts segments using several filters.
     * 
     * @param filters All filters
     * @param sorter Document ordering
     * @param resultSoFar Previous result
     * @param filterConfigItem Filter configuration
     * @param projectConfig Project filter configuration
     * @throws PlainIndexException On error
     */
    IndexResult getSegments(List<IndexFilter> filters, IndexSorter sorter, IndexResult resultSoFar,
            SegmentFiltersProjectConfigurationItem filterConfigItem, SegmentFiltersProjectConfig projectConfig)
            throws PlainIndexException;

    /**
     * Merges segment records into one.
     * 
     * @param segmentIndex
     * @param mergedSegment
     * @throws PlainIndexException
     */
    void merge(int segmentIndex, SegmentContent mergedSegment)
            throws PlainIndexException;

    /**
     * Splits segment in two
     * 
     * @param segmentIndex
     * @param segment1
     * @param segment2
     * @throws PlainIndexException
     */
    void split(int segmentIndex, SegmentContent segment1, SegmentContent segment2)
            throws PlainIndexException;

    /**
     * Updates the segment in index.
     * 
     * @param segmentIndex Index of segment to update
     * @param segment Value to store
     * @throws PlainIndexException Exception
     */
    void update(int segmentIndex, SegmentContent segment)
            throws PlainIndexException;
}
