// Stand-in for the maker's tm3 transcheck library: the checks for text edited after it came from a
// TM: the current text against its earliest stored revision, with the differences marked in the
// comment ([-removed-] {+added+}), word or character based as configured.
package org.brarimex.tm3.transcheck.components;

import java.util.Comparator;

import org.brarimex.foundation3.xliff.model.XliffAltTranslation;
import org.brarimex.tm3.transcheck.reports.DiffHtml;
import org.brarimex.tm3.transcheck.reports.TransCheckDiffHighlightOption;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.transcheck.SegmentTexts;
import org.brarimex.tm3.transcheck.TransCheckComponent;
import org.brarimex.tm3.transcheck.TransCheckConfig;

abstract class EditedChecker extends TransCheckComponent {

    EditedChecker(ValidationCheckType type) {
        super(type);
    }

    /** The earliest of the revisions; null when there is none. */
    static XliffAltTranslation earliest(List<XliffAltTranslation> revisions) {
        return revisions.stream()
                .min(Comparator.comparing(XliffAltTranslation::getTimestamp, Comparator.nullsFirst(Comparator.naturalOrder())))
                .orElse(null);
    }

    SegmentError edited(String what, String before, String after, TransCheckDiffHighlightOption option) {
        return error(-1, "The " + what + " was edited: "
                + DiffHtml.highlightText(before, after, option == TransCheckDiffHighlightOption.CHARACTER_BASED));
    }
}
