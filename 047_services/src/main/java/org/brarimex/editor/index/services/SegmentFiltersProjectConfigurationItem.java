/*
 * Keeps segment filter settings as an application configuration item: a maximum word count for the
 * short-segment filter, starting at 3, and a flag recording whether that count has changed since
 * it was last cleared.
 */
package org.brarimex.editor.index.services;

import org.brarimex.editor.project.services.ApplicationConfigurationItem;

/**
 * Application configuration for segment filters.
 * 
 */
public class SegmentFiltersProjectConfigurationItem implements ApplicationConfigurationItem {
    private boolean _modified;
    private int _shortSegmentFilterMaxWordCount;
    private static final int SHORT_SEGMENT_FILTER_MAX_WORD_COUNT = 3;

    public SegmentFiltersProjectConfigurationItem() {
        // The field starts at 0, so storing 3 counts as a change and marks the item modified. A
        // new instance reports isModified() as true until clearModified is called.
        setShortSegmentFilterMaxWordCount(SHORT_SEGMENT_FILTER_MAX_WORD_COUNT);
    }

    public void clearModified() {
        setModified(false);
    }

    public int getShortSegmentFilterMaxWordCount() {
        return _shortSegmentFilterMaxWordCount;
    }

    public boolean isModified() {
        return _modified;
    }

    public void setModified(boolean modified) {
        _modified = modified;
    }

    public void setShortSegmentFilterMaxWordCount(int shortSegmentFilterMaxWordCount) {
        // Only a real change sets the flag. Setting 3 when the count is already 3 leaves modified
        // as it was.
        if (_shortSegmentFilterMaxWordCount != shortSegmentFilterMaxWordCount) {
            _shortSegmentFilterMaxWordCount = shortSegmentFilterMaxWordCount;
            setModified(true);
        }
    }
}
