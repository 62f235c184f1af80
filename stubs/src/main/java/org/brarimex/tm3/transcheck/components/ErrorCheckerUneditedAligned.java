// Stand-in for the maker's tm3 transcheck library: reports targets that are an unedited aligned translation.
package org.brarimex.tm3.transcheck.components;

import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;

public class ErrorCheckerUneditedAligned extends UneditedMatchChecker {

    public ErrorCheckerUneditedAligned() {
        super(ValidationCheckType.CHECKUNEDITEDALIGNED, XliffTargetStateQualifierEnum.ALIGNED, "aligned translation");
    }
}
