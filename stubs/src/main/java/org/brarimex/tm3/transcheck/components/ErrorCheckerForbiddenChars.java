// Stand-in for the maker's tm3 transcheck library: reports the configured forbidden characters (or
// strings) found in the target.
package org.brarimex.tm3.transcheck.components;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.transcheck.SegmentTexts;
import org.brarimex.tm3.transcheck.TransCheckComponent;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class ErrorCheckerForbiddenChars extends TransCheckComponent {

    public ErrorCheckerForbiddenChars() {
        super(ValidationCheckType.CHECKFORBIDDENCHARS);
    }

    @Override
    protected List<SegmentError> checkSegment(XliffSegment segment, TransCheckConfig config) {
        List<SegmentError> errors = new ArrayList<>();
        String target = SegmentTexts.target(segment);
        List<String> forbidden = config.getForbiddencharsCheckForbiddenChars();
        if (forbidden == null) {
            return errors;
        }
        for (String characters : forbidden) {
            if (characters == null || characters.isEmpty()) {
                continue;
            }
            for (int at = target.indexOf(characters); at >= 0; at = target.indexOf(characters, at + characters.length())) {
                errors.add(error(at, "Forbidden character \"" + characters + "\" in the target."));
            }
        }
        return errors;
    }
}
