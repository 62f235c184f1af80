// Stand-in for the maker's tm3 segmenter library: the analysis step ("segmenter") that splits each
// segment holding several sentences into one segment per sentence. Segments that are locked or
// already have a translation stay as they are.
package org.brarimex.tm3.segmenter;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.splitmerge.SplitPosition;
import org.brarimex.tm3.analyzer.AnalyzerComponent;
import org.brarimex.tm3.leveragesupport.util.ContentUtils;
import org.brarimex.tm3.statistics.DocumentStatistics;

public class SegmenterAnalyzerComponent extends AnalyzerComponent {

    private final Segmenter _segmenter;

    public SegmenterAnalyzerComponent(Segmenter segmenter) {
        _segmenter = segmenter;
    }

    @Override
    public String getId() {
        return "segmenter";
    }

    @Override
    public boolean processParagraph(XliffParagraph paragraph, DocumentStatistics statistics) throws Exception {
        boolean changed = false;
        List<XliffSegment> segments = new ArrayList<>();
        for (XliffSegment segment : paragraph.getSegmentsIterator()) {
            segments.add(segment);
        }
        for (XliffSegment segment : segments) {
            if (segment.isLocked() || segment.getTarget() != null && !segment.getTarget().isEmpty()) {
                continue;
            }
            List<TextHolder> holders = ContentUtils.holders(segment.getSource());
            StringBuilder text = new StringBuilder();
            for (TextHolder holder : holders) {
                if (!(holder instanceof TypedPlaceable)) {
                    text.append(holder.getText());
                }
            }
            List<String> sentences = _segmenter.segmentWithWhitespace(text.toString());
            List<Integer> boundaries = new ArrayList<>();
            int offset = 0;
            for (int i = 0; i < sentences.size() - 1; i++) {
                offset += sentences.get(i).length();
                if (!text.substring(offset).trim().isEmpty()) {
                    boundaries.add(offset);
                }
            }
            // the last boundary first, so that the earlier ones still count from this segment's start
            for (int i = boundaries.size() - 1; i >= 0; i--) {
                segment.split(position(holders, boundaries.get(i)), simplified -> {
                });
                changed = true;
            }
        }
        return changed;
    }

    /** The number of tags before the text offset, and the characters from the last of them to it. */
    private static SplitPosition position(List<TextHolder> holders, int textOffset) {
        int tags = 0;
        int sinceLastTag = 0;
        int textSeen = 0;
        for (TextHolder holder : holders) {
            if (holder instanceof TypedPlaceable) {
                tags++;
                sinceLastTag = 0;
                continue;
            }
            int length = holder.getText().length();
            if (textSeen + length >= textOffset) {
                return new SplitPosition(tags, sinceLastTag + textOffset - textSeen);
            }
            textSeen += length;
            sinceLastTag += length;
        }
        return new SplitPosition(tags, sinceLastTag);
    }
}
