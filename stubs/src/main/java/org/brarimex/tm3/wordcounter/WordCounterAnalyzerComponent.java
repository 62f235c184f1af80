// Stand-in for the maker's tm3 word counter library: the analysis step ("wordcounter") that stores each
// segment's word count in the segment.
package org.brarimex.tm3.wordcounter;

import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.analyzer.AnalyzerComponent;
import org.brarimex.tm3.statistics.DocumentStatistics;

public class WordCounterAnalyzerComponent extends AnalyzerComponent {

    private final WordCounter _wordCounter;

    public WordCounterAnalyzerComponent(WordCounter wordCounter) {
        _wordCounter = wordCounter;
    }

    @Override
    public String getId() {
        return "wordcounter";
    }

    @Override
    public boolean processParagraph(XliffParagraph paragraph, DocumentStatistics statistics) {
        boolean changed = false;
        for (XliffSegment segment : paragraph.getSegmentsIterator()) {
            int words = _wordCounter.count(segment).getWordCount();
            if (!segment.wordCountExist() || segment.getWordCount() != words) {
                segment.setWordCount(words);
                changed = true;
            }
        }
        return changed;
    }
}
