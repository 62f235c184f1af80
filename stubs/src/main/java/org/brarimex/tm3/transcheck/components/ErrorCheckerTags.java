// Stand-in for the maker's tm3 transcheck library: reports tags that differ between source and target:
// missing or added ones (formatting tags, those that open or close, as configured for the source and
// the target; standalone ones with "non formatting"), and tags whose opening and closing parts are out
// of order in the target. A tag is named by its display text, else its native code, else its XLIFF markup.
package org.brarimex.tm3.transcheck.components;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.brarimex.foundation3.placeables.TypedPlaceable;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.transcheck.SegmentTexts;
import org.brarimex.tm3.transcheck.TransCheckComponent;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class ErrorCheckerTags extends TransCheckComponent {

    public ErrorCheckerTags() {
        super(ValidationCheckType.CHECKTAGS);
    }

    @Override
    protected List<SegmentError> checkSegment(XliffSegment segment, TransCheckConfig config) {
        List<SegmentError> errors = new ArrayList<>();
        if (!SegmentTexts.hasTarget(segment)) {
            return errors;
        }
        Map<String, Integer> source = count(SegmentTexts.tags(segment.getSource()), config);
        Map<String, Integer> target = count(SegmentTexts.tags(segment.getTarget()), config);
        for (Map.Entry<String, Integer> tag : source.entrySet()) {
            int missing = tag.getValue() - target.getOrDefault(tag.getKey(), 0);
            if (missing > 0 && (tag.getKey().startsWith("x") ? config.isTagCheckNonFormatting() : config.isTagCheckSourceFormatting())) {
                errors.add(error(-1, "The tag " + tag.getKey().substring(1) + " of the source is missing in the target."));
            }
        }
        for (Map.Entry<String, Integer> tag : target.entrySet()) {
            int extra = tag.getValue() - source.getOrDefault(tag.getKey(), 0);
            if (extra > 0 && (tag.getKey().startsWith("x") ? config.isTagCheckNonFormatting() : config.isTagCheckTargetFormatting())) {
                errors.add(error(-1, "The tag " + tag.getKey().substring(1) + " of the target is not in the source."));
            }
        }
        Map<String, Integer> open = new LinkedHashMap<>();
        for (TypedPlaceable<?> tag : SegmentTexts.tags(segment.getTarget())) {
            String id = tag.getReferenceId() != null ? tag.getReferenceId() : tag.getIndex();
            if (tag.isOpeningTag()) {
                open.merge(String.valueOf(id), 1, Integer::sum);
            } else if (tag.isClosingTag() && open.merge(String.valueOf(id), -1, Integer::sum) < 0) {
                errors.add(error(-1, "The tag " + name(tag) + " is closed before it is opened."));
            }
        }
        return errors;
    }

    /** The tags by kind ("f" formatting, "x" standalone) and text. */
    private static Map<String, Integer> count(List<TypedPlaceable<?>> tags, TransCheckConfig config) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (TypedPlaceable<?> tag : tags) {
            String kind = tag.isStandalone() ? "x" : "f";
            counts.merge(kind + name(tag), 1, Integer::sum);
        }
        return counts;
    }

    private static String name(TypedPlaceable<?> tag) {
        if (tag.getDisplayText() != null) {
            return tag.getDisplayText();
        }
        String code = StringEscapeUtils.unescapeXml(tag.getText());
        if (!code.isEmpty() || tag.getTagName() == null) {
            return code;
        }
        boolean paired = "g".equals(tag.getTagName()) || "mrk".equals(tag.getTagName());
        if (paired && tag.isClosingTag()) {
            return "</" + tag.getTagName() + ">";
        }
        return "<" + tag.getTagName() + " id=\"" + tag.getIndex() + "\"" + (paired ? ">" : "/>");
    }
}
