// Stand-in for the maker's tm3 transcheck library: reports a paragraph whose translation (all its
// segments' targets) is longer than the paragraph's maxlen attribute; reported at its last segment.
package org.brarimex.tm3.transcheck.components;

import org.brarimex.foundation3.xliff.model.XliffParagraph;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.transcheck.SegmentTexts;
import org.brarimex.tm3.transcheck.TransCheckComponent;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class ErrorCheckerParagraphLength extends TransCheckComponent {

    public ErrorCheckerParagraphLength() {
        super(ValidationCheckType.CHECKPARAGRAPHLENGTH);
    }

    @Override
    protected List<SegmentError> checkSegment(XliffSegment segment, TransCheckConfig config) {
        List<SegmentError> errors = new ArrayList<>();
        XliffParagraph paragraph = segment.getParagraph();
        if (paragraph == null || paragraph.getMaxlen() <= 0) {
            return errors;
        }
        int length = 0;
        XliffSegment last = null;
        for (XliffSegment part : paragraph.getSegmentsIterator()) {
            length += SegmentTexts.target(part).length();
            last = part;
        }
        if (last != null && last.getId().equals(segment.getId()) && length > paragraph.getMaxlen()) {
            errors.add(error(-1, "The paragraph's translation has " + length + " characters, more than the "
                    + paragraph.getMaxlen() + " allowed."));
        }
        return errors;
    }
}
