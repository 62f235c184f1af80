/*
 * Immutable record of one change to translation statistics: the statistics object, whether it
 * concerns source or target content, and three flags for the translated, reviewed and signed-off
 * state. Every field is final and set once in the constructor, and no setters exist, so an
 * instance can be passed around without its values changing.
 */
package org.brarimex.editor.xliff.services;

import org.brarimex.editor.project.services.statistics.TranslationStatistics;

public class TranslationStatisticChanges {

    private final TranslatableContentScope _scope;
    
    private final boolean _segmentTranslated;

    private final boolean _segmentReviewed;

    private final boolean _segmentSignedOff;

    private final TranslationStatistics _statistics;

    
    public TranslationStatisticChanges(TranslationStatistics statistics, TranslatableContentScope scope, boolean segmentTranslated, boolean segmentReviewed,
            boolean segmentSignedOff) {
        super();
        _segmentTranslated = segmentTranslated;
        _segmentReviewed = segmentReviewed;
        _segmentSignedOff = segmentSignedOff;
        _scope = scope;
        _statistics = statistics;
    }

    public TranslatableContentScope getScope() {
        return _scope;
    }
    
    public TranslationStatistics getStatistics() {
        return _statistics;
    }
    
    public boolean isSegmentReviewed() {
        return _segmentReviewed;
    }

    public boolean isSegmentSignedOff() {
        return _segmentSignedOff;
    }

    public boolean isSegmentTranslated() {
        return _segmentTranslated;
    }

}
