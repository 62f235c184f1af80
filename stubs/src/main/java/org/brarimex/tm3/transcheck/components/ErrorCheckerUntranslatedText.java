// Stand-in for the maker's tm3 transcheck library: reports segments not marked as translated yet (no
// target, or a target in the new or needs-translation state).
package org.brarimex.tm3.transcheck.components;

import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.transcheck.SegmentTexts;
import org.brarimex.tm3.transcheck.TransCheckComponent;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class ErrorCheckerUntranslatedText extends TransCheckComponent {

    public ErrorCheckerUntranslatedText() {
        super(ValidationCheckType.CHECKUNTRANSLATED);
    }

    @Override
    protected List<SegmentError> checkSegment(XliffSegment segment, TransCheckConfig config) {
        List<SegmentError> errors = new ArrayList<>();
        XliffTarget target = segment.getTarget();
        if (segment.getSource().isEmpty()) {
            return errors;
        }
        if (target == null || target.isEmpty() || target.getState() == null || target.getState() == XliffTargetStateEnum.NEW
                || target.getState() == XliffTargetStateEnum.NEEDS_TRANSLATION) {
            errors.add(error(-1, "The segment is not translated."));
        }
        return errors;
    }
}
