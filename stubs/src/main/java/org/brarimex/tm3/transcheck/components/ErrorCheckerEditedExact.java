// Stand-in for the maker's tm3 transcheck library: reports an edited exact match: the target's
// qualifier tells it came from the TM, and it was edited since (it differs from its stored version).
package org.brarimex.tm3.transcheck.components;

import org.brarimex.foundation3.xliff.model.XliffAltTranslation;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.transcheck.SegmentTexts;
import org.brarimex.tm3.transcheck.TransCheckComponent;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class ErrorCheckerEditedExact extends EditedChecker {

    public ErrorCheckerEditedExact() {
        super(ValidationCheckType.CHECKEDITEDEXACT);
    }

    @Override
    protected List<SegmentError> checkSegment(XliffSegment segment, TransCheckConfig config) {
        List<SegmentError> errors = new ArrayList<>();
        XliffTarget target = segment.getTarget();
        if (target == null || target.getStateQualifier() != XliffTargetStateQualifierEnum.EXACT_MATCH) {
            return errors;
        }
        XliffAltTranslation original = earliest(segment.getTargetRevisions());
        String before = original == null || original.getTarget() == null ? "" : original.getTarget().extractTextOnly();
        String after = SegmentTexts.target(segment);
        if (segment.getEditStatus() == XliffSegmentEditStatus.MODIFIED || original != null && !before.equals(after)) {
            errors.add(edited("exact match", before, after, config.getEditedExactCheckDiffHighlight()));
        }
        return errors;
    }
}
