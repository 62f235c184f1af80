// Stand-in for the maker's tm3 transcheck library: reports targets that are an unedited client provided translation.
package org.brarimex.tm3.transcheck.components;

import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;

public class ErrorCheckerUneditedClientProvided extends UneditedMatchChecker {

    public ErrorCheckerUneditedClientProvided() {
        super(ValidationCheckType.CHECKUNEDITEDCLIENTPROVIDED, XliffTargetStateQualifierEnum.CLIENT_PROVIDED, "client provided translation");
    }
}
