// Stand-in for the maker's tm3 transcheck library: reports targets that are an unedited exact match.
package org.brarimex.tm3.transcheck.components;

import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;

public class ErrorCheckerUneditedExact extends UneditedMatchChecker {

    public ErrorCheckerUneditedExact() {
        super(ValidationCheckType.CHECKUNEDITEDEXACT, XliffTargetStateQualifierEnum.EXACT_MATCH, "exact match");
    }
}
