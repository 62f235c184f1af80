// Stand-in for the maker's tm3 segmenter library: splits text into sentences with a sentence break
// iterator.
package org.brarimex.tm3.segmenter;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;

public class Segmenter {

    private final BreakIterator _breakIterator;
    private final boolean _breakOnNewLine;

    public Segmenter(BreakIterator breakIterator, boolean breakOnNewLine) {
        _breakIterator = breakIterator;
        _breakOnNewLine = breakOnNewLine;
    }

    /**
     * The sentences of the text, each with the whitespace that follows it; joined they give the text
     * back.
     */
    public List<String> segmentWithWhitespace(String text) {
        List<String> segments = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return segments;
        }
        synchronized (_breakIterator) {
            _breakIterator.setText(text);
            int start = _breakIterator.first();
            for (int end = _breakIterator.next(); end != BreakIterator.DONE; end = _breakIterator.next()) {
                addPieces(segments, text.substring(start, end));
                start = end;
            }
        }
        return segments;
    }

    private void addPieces(List<String> segments, String sentence) {
        if (!_breakOnNewLine) {
            segments.add(sentence);
            return;
        }
        int start = 0;
        for (int i = 0; i < sentence.length(); i++) {
            if (sentence.charAt(i) == '\n' && i + 1 < sentence.length() && !sentence.substring(i + 1).trim().isEmpty()) {
                segments.add(sentence.substring(start, i + 1));
                start = i + 1;
            }
        }
        segments.add(sentence.substring(start));
    }

    /** The sentences of the text, without surrounding whitespace; empty pieces are left out. */
    public List<String> segment(String text) {
        List<String> segments = new ArrayList<>();
        for (String segment : segmentWithWhitespace(text)) {
            if (!segment.trim().isEmpty()) {
                segments.add(segment.trim());
            }
        }
        return segments;
    }
}
