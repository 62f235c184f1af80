// Stand-in for the maker's tm3 transcheck library: reports targets that are an unedited machine
// translation in one of the states asked for.
package org.brarimex.tm3.transcheck.components;

import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class ErrorCheckerUneditedMT extends UneditedMatchChecker {

    public ErrorCheckerUneditedMT() {
        super(ValidationCheckType.CHECKUNEDITEDMT, XliffTargetStateQualifierEnum.MT_SUGGESTION, "machine translation");
    }

    @Override
    protected boolean includesState(XliffTargetStateEnum state, TransCheckConfig config) {
        return includes(state, config.isUneditedMTCheckIncludeNeedsTranslationState(),
                config.isUneditedMTCheckIncludeTranslatedState(), config.isUneditedMTCheckIncludeReviewedState(),
                config.isUneditedMTCheckIncludeSignedOffState());
    }
}
