// Stand-in for the maker's tm3 transcheck library: reports targets that are an unedited fuzzy match in
// one of the states asked for; with the threshold option only matches below the threshold score.
package org.brarimex.tm3.transcheck.components;

import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class ErrorCheckerUneditedFuzzy extends UneditedMatchChecker {

    public ErrorCheckerUneditedFuzzy() {
        super(ValidationCheckType.CHECKUNEDITEDFUZZY, XliffTargetStateQualifierEnum.FUZZY_MATCH, "fuzzy match");
    }

    @Override
    protected boolean includesState(XliffTargetStateEnum state, TransCheckConfig config) {
        return includes(state, config.isUneditedFuzzyCheckIncludeNeedsTranslationState(),
                config.isUneditedFuzzyCheckIncludeTranslatedState(), config.isUneditedFuzzyCheckIncludeReviewedState(),
                config.isUneditedFuzzyCheckIncludeSignedOffState());
    }

    @Override
    protected boolean includesScore(int score, TransCheckConfig config) {
        return !config.isUneditedFuzzyCheckEnableThresholdOption()
                || score < config.getUneditedFuzzyCheckIgnoreStatesThresholdBelowPercent();
    }
}
