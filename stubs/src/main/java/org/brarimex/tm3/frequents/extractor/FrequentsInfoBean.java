// Stand-in for the maker's tm3 frequents library: the counts of a frequent-segment extraction for
// one document.
package org.brarimex.tm3.frequents.extractor;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;

public class FrequentsInfoBean {

    private final List<TranslatableContent> _frequentSources = new ArrayList<>();

    private int _segmentCount;
    private int _repetitionCount;
    private int _ignoredCount;

    public void addSegment() {
        _segmentCount++;
    }

    /** Records a frequent segment first met in this document. */
    public void addRepetition(TranslatableContent source) {
        _repetitionCount++;
        _frequentSources.add(source);
    }

    /** The sources of the frequent segments first met in this document. */
    public List<TranslatableContent> getFrequentSources() {
        return _frequentSources;
    }

    public void addIgnored() {
        _ignoredCount++;
    }

    public void append(FrequentsInfoBean other) {
        _segmentCount += other._segmentCount;
        _repetitionCount += other._repetitionCount;
        _frequentSources.addAll(other._frequentSources);
        _ignoredCount += other._ignoredCount;
    }

    public int getSegmentCount() {
        return _segmentCount;
    }

    /** Segments extracted because they repeat at least the threshold number of times. */
    public int getRepetitionCount() {
        return _repetitionCount;
    }

    public int getIgnoredCount() {
        return _ignoredCount;
    }
}
