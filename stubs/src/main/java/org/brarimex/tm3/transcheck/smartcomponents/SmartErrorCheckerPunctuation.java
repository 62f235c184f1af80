// Stand-in for the maker's tm3 transcheck library: the smart punctuation check: typewriter quotes and
// apostrophes where the source uses typographic ones, a blank before a closing mark (",", ".") in the
// target, and for French targets a missing blank before ; : ! ?.
package org.brarimex.tm3.transcheck.smartcomponents;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.transcheck.SegmentTexts;
import org.brarimex.tm3.transcheck.TransCheckComponent;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class SmartErrorCheckerPunctuation extends TransCheckComponent {

    private static final Pattern SPACE_BEFORE = Pattern.compile("[ \t](?=[,.)\\]])");
    private static final Pattern FRENCH_NO_SPACE = Pattern.compile("(?<=[\\p{L}\\p{N}])[;:!?]");

    public SmartErrorCheckerPunctuation() {
        super(ValidationCheckType.CHECKSMARTPUNCTUATION);
    }

    @Override
    protected List<SegmentError> checkSegment(XliffSegment segment, TransCheckConfig config) {
        List<SegmentError> errors = new ArrayList<>();
        if (!SegmentTexts.hasTarget(segment)) {
            return errors;
        }
        String source = SegmentTexts.source(segment);
        String target = SegmentTexts.target(segment);
        boolean typographicSource = source.matches("(?s).*[\u2018\u2019\u201C\u201D\u00AB\u00BB].*");
        int straight = indexOfAny(target, "\"'");
        if (typographicSource && straight >= 0) {
            errors.add(error(straight, "Typewriter quote or apostrophe where typographic ones are used."));
        }
        Matcher space = SPACE_BEFORE.matcher(target);
        if (space.find() && !SPACE_BEFORE.matcher(source).find()) {
            errors.add(error(space.start(), "Blank before a punctuation mark."));
        }
        if (segment.getTargetLocale() != null && "fr".equals(segment.getTargetLocale().getLanguage())) {
            Matcher french = FRENCH_NO_SPACE.matcher(target);
            if (french.find()) {
                errors.add(error(french.start(), "French needs a (non-breaking) blank before \"" + french.group() + "\"."));
            }
        }
        return errors;
    }

    private static int indexOfAny(String text, String characters) {
        for (int i = 0; i < text.length(); i++) {
            if (characters.indexOf(text.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }
}
