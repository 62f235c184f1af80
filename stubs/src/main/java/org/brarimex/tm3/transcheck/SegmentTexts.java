// Stand-in for the maker's tm3 transcheck library: the parts of a segment the checks look at: its
// source and target text (tags left out) and its tags.
package org.brarimex.tm3.transcheck;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.tm3.leveragesupport.util.ContentUtils;

public final class SegmentTexts {

    private SegmentTexts() {
    }

    public static String source(XliffSegment segment) {
        return text(segment.getSource());
    }

    /** The target text; empty when there is no target. */
    public static String target(XliffSegment segment) {
        return text(segment.getTarget());
    }

    public static boolean hasTarget(XliffSegment segment) {
        XliffTarget target = segment.getTarget();
        return target != null && !target.isEmpty();
    }

    private static String text(AbstractXliffContent content) {
        StringBuilder text = new StringBuilder();
        for (TextHolder holder : ContentUtils.holders(content)) {
            if (!(holder instanceof TypedPlaceable)) {
                text.append(holder.getText());
            }
        }
        return text.toString();
    }

    public static List<TypedPlaceable<?>> tags(AbstractXliffContent content) {
        List<TypedPlaceable<?>> tags = new ArrayList<>();
        for (TextHolder holder : ContentUtils.holders(content)) {
            if (holder instanceof TypedPlaceable) {
                tags.add((TypedPlaceable<?>) holder);
            }
        }
        return tags;
    }
}
