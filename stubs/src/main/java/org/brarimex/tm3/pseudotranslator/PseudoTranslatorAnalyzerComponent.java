// Stand-in for the maker's tm3 pseudo-translator library: the analysis step ("pseudotranslator") that
// fills every unlocked segment's target with a pseudo-translation of its source: letters replaced by
// accented look-alikes, a third longer, in square brackets, tags kept. It shows what the document
// looks like translated, with text that was never sent for translation standing out.
package org.brarimex.tm3.pseudotranslator;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;
import org.brarimex.tm3.analyzer.AnalyzerComponent;
import org.brarimex.tm3.leveragesupport.util.ContentUtils;
import org.brarimex.tm3.statistics.DocumentStatistics;

public class PseudoTranslatorAnalyzerComponent extends AnalyzerComponent {

    private static final String PLAIN = "aceinousyzACEINOUSYZ";
    private static final String ACCENTED = "\u00e5\u00e7\u00e9\u00ee\u00f1\u00f6\u00fb\u0161\u00fd\u017e"
            + "\u00c5\u00c7\u00c9\u00ce\u00d1\u00d6\u00db\u0160\u00dd\u017d";

    @Override
    public String getId() {
        return "pseudotranslator";
    }

    @Override
    public boolean processParagraph(XliffParagraph paragraph, DocumentStatistics statistics) {
        boolean changed = false;
        for (XliffSegment segment : paragraph.getSegmentsIterator()) {
            if (segment.isLocked() || segment.getSource().isEmpty()) {
                continue;
            }
            List<TextHolder> holders = new ArrayList<>();
            holders.add(new TextHolder("["));
            for (TextHolder holder : ContentUtils.holders(segment.getSource())) {
                holders.add(holder instanceof TypedPlaceable ? holder : new TextHolder(pseudo(holder.getText())));
            }
            holders.add(new TextHolder("]"));
            segment.updateTarget(new TranslatableContent(holders));
            segment.getTarget().updateState(XliffTargetStateEnum.NEEDS_TRANSLATION);
            changed = true;
        }
        return changed;
    }

    static String pseudo(String text) {
        StringBuilder result = new StringBuilder();
        int letters = 0;
        for (char c : text.toCharArray()) {
            int index = PLAIN.indexOf(c);
            result.append(index >= 0 ? ACCENTED.charAt(index) : c);
            if (Character.isLetter(c) && ++letters % 3 == 0) {
                result.append('~');
            }
        }
        return result.toString();
    }
}
