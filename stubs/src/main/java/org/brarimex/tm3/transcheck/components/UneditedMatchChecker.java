// Stand-in for the maker's tm3 transcheck library: the checks for targets still as a TM, MT or client
// gave them: the target has the qualifier of that origin and was not edited since.
package org.brarimex.tm3.transcheck.components;

import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.transcheck.SegmentTexts;
import org.brarimex.tm3.transcheck.TransCheckComponent;
import org.brarimex.tm3.transcheck.TransCheckConfig;

abstract class UneditedMatchChecker extends TransCheckComponent {

    private final XliffTargetStateQualifierEnum _qualifier;
    private final String _what;

    UneditedMatchChecker(ValidationCheckType type, XliffTargetStateQualifierEnum qualifier, String what) {
        super(type);
        _qualifier = qualifier;
        _what = what;
    }

    /** Whether a target in this state is reported. */
    protected boolean includesState(XliffTargetStateEnum state, TransCheckConfig config) {
        return true;
    }

    /** Whether a target with this score is reported. */
    protected boolean includesScore(int score, TransCheckConfig config) {
        return true;
    }

    @Override
    protected List<SegmentError> checkSegment(XliffSegment segment, TransCheckConfig config) {
        List<SegmentError> errors = new ArrayList<>();
        XliffTarget target = segment.getTarget();
        if (target == null || target.isEmpty() || target.getStateQualifier() != _qualifier
                || segment.getEditStatus() == XliffSegmentEditStatus.MODIFIED) {
            return errors;
        }
        int score = target.getScore() == null ? -1 : target.getScore().getValue();
        if (includesState(target.getState(), config) && includesScore(score, config)) {
            errors.add(error(-1, "The " + _what + (score >= 0 && !config.isHideMachineTranslationScore() ? " (" + score + "%)" : "")
                    + " was not edited."));
        }
        return errors;
    }

    static boolean includes(XliffTargetStateEnum state, boolean needsTranslation, boolean translated, boolean reviewed,
            boolean signedOff) {
        if (state == null || state == XliffTargetStateEnum.NEW || state == XliffTargetStateEnum.NEEDS_TRANSLATION) {
            return needsTranslation;
        }
        if (state == XliffTargetStateEnum.TRANSLATED) {
            return translated;
        }
        if (state == XliffTargetStateEnum.TSRREVIEWED) {
            return reviewed;
        }
        return signedOff;
    }
}
