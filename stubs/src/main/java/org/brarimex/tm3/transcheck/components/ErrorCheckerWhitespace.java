// Stand-in for the maker's tm3 transcheck library: reports whitespace that differs between source and
// target: at the start, at the end, and doubled blanks the source does not have.
package org.brarimex.tm3.transcheck.components;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.transcheck.SegmentTexts;
import org.brarimex.tm3.transcheck.TransCheckComponent;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class ErrorCheckerWhitespace extends TransCheckComponent {

    public ErrorCheckerWhitespace() {
        super(ValidationCheckType.CHECKWHITESPACE);
    }

    @Override
    protected List<SegmentError> checkSegment(XliffSegment segment, TransCheckConfig config) {
        List<SegmentError> errors = new ArrayList<>();
        if (!SegmentTexts.hasTarget(segment)) {
            return errors;
        }
        String source = SegmentTexts.source(segment);
        String target = SegmentTexts.target(segment);
        if (leading(source) != leading(target)) {
            errors.add(error(0, "The whitespace at the start differs from the source."));
        }
        if (trailing(source) != trailing(target)) {
            errors.add(error(target.length() - trailing(target), "The whitespace at the end differs from the source."));
        }
        int doubled = target.indexOf("  ");
        if (doubled >= 0 && !source.contains("  ")) {
            errors.add(error(doubled, "Double space in the target."));
        }
        return errors;
    }

    private static int leading(String text) {
        int i = 0;
        while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        return i;
    }

    private static int trailing(String text) {
        int i = 0;
        while (i < text.length() && Character.isWhitespace(text.charAt(text.length() - 1 - i))) {
            i++;
        }
        return i;
    }
}
