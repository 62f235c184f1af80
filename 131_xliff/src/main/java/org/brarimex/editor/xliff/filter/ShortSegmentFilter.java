/*
 * Keeps segments whose source has no more words than the project's configured short-segment limit.
 * Words are counted with the injected ContentWordCounter, and the limit is read from the
 * configuration item, which isConfigItemNeeded requests.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.AbstractIndexFilter;
import org.brarimex.editor.index.services.ContentWordCounter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentField;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;

public class ShortSegmentFilter extends AbstractIndexFilter {

    /**
     * Can be replaced later with setContentWordCounter. It must be non-null before filter runs.
     */
    private ContentWordCounter _contentWordCounter;

    public ShortSegmentFilter(ContentWordCounter contentWordCounter) {
        _contentWordCounter = contentWordCounter;
    }

    @Override
    public boolean filter(SegmentContent segmentContent,
            SegmentFiltersProjectConfigurationItem config,
            SegmentFiltersProjectConfig filterConfig) {
        int maxWordCount = config.getShortSegmentFilterMaxWordCount();
        String source = segmentContent.getSource();
        // The limit is inclusive. With a limit of 3, a three-word source passes and a four-word
        // source does not. A negative limit rejects every segment.
        return getContentWordCounter().countWords(source) <= maxWordCount;
    }

    public ContentWordCounter getContentWordCounter() {
        return _contentWordCounter;
    }

    @Override
    public SegmentField[] getRequiredFields() {
        return new SegmentField[] { SegmentField.SOURCE };
    }

    @Override
    public boolean isConfigItemNeeded() {
        return true;
    }

    public void setContentWordCounter(ContentWordCounter contentWordCounter) {
        _contentWordCounter = contentWordCounter;
    }
}
