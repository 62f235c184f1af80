// Stand-in for the maker's tm3 transcheck library: reports segments without a translation.
package org.brarimex.tm3.transcheck.components;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.transcheck.SegmentTexts;
import org.brarimex.tm3.transcheck.TransCheckComponent;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class ErrorCheckerEmptyTarget extends TransCheckComponent {

    public ErrorCheckerEmptyTarget() {
        super(ValidationCheckType.CHECKEMPTYTARGET);
    }

    @Override
    protected List<SegmentError> checkSegment(XliffSegment segment, TransCheckConfig config) {
        List<SegmentError> errors = new ArrayList<>();
        if (!segment.getSource().isEmpty() && SegmentTexts.target(segment).trim().isEmpty()) {
            errors.add(error(-1, "The target is empty."));
        }
        return errors;
    }
}
