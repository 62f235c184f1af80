// Stand-in for the maker's tm3 transcheck library: reports segments whose source was edited in the
// editor: the source against its earliest stored version.
package org.brarimex.tm3.transcheck.components;

import org.brarimex.foundation3.xliff.model.XliffAltTranslation;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.transcheck.SegmentTexts;
import org.brarimex.tm3.transcheck.TransCheckComponent;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class ErrorCheckerEditedSource extends EditedChecker {

    public ErrorCheckerEditedSource() {
        super(ValidationCheckType.CHECKEDITEDSOURCE);
    }

    @Override
    protected List<SegmentError> checkSegment(XliffSegment segment, TransCheckConfig config) {
        List<SegmentError> errors = new ArrayList<>();
        XliffAltTranslation original = earliest(segment.getSourceRevisions());
        if (original == null) {
            return errors;
        }
        String before = original.getSource() != null ? original.getSource().extractTextOnly()
                : original.getTarget() == null ? "" : original.getTarget().extractTextOnly();
        String after = SegmentTexts.source(segment);
        if (!before.equals(after)) {
            errors.add(edited("source", before, after, config.getEditedSourceCheckDiffHighlight()));
        }
        return errors;
    }
}
