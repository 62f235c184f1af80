// Stand-in for the maker's tm3 transcheck library: reports targets that are the source copied
// unchanged. With "exclude tokens", texts that are wholly a token (matching the token expression, for
// example a code or a name) are not reported.
package org.brarimex.tm3.transcheck.components;

import java.util.regex.Pattern;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.transcheck.SegmentTexts;
import org.brarimex.tm3.transcheck.TransCheckComponent;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class ErrorCheckerSourceCopiedToTarget extends TransCheckComponent {

    public ErrorCheckerSourceCopiedToTarget() {
        super(ValidationCheckType.CHECKSOURCECOPIEDTOTARGET);
    }

    @Override
    protected List<SegmentError> checkSegment(XliffSegment segment, TransCheckConfig config) {
        List<SegmentError> errors = new ArrayList<>();
        String source = SegmentTexts.source(segment).trim();
        String target = SegmentTexts.target(segment).trim();
        if (source.isEmpty() || !source.equals(target) || !source.codePoints().anyMatch(Character::isLetter)) {
            return errors;
        }
        String tokens = config.getSourcecopiedCheckTokenRegexp();
        if (config.isSourcecopiedCheckExludeTokens() && tokens != null && !tokens.isEmpty()
                && Pattern.compile(tokens).matcher(source).matches()) {
            return errors;
        }
        errors.add(error(-1, "The target is the source copied."));
        return errors;
    }
}
