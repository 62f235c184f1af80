// Stand-in for the maker's tm3 transcheck library: reports terms of the blacklists found in the target,
// with their suggested replacements.
package org.brarimex.tm3.transcheck.components;

import org.brarimex.tm3.api.QueryMatchLocation;
import org.brarimex.tm3.api.SegmentSearchQuery;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.blacklist.SegmentBlacklistTermHit;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.transcheck.SegmentTexts;
import org.brarimex.tm3.transcheck.TransCheckComponent;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class ErrorCheckerBlacklist extends TransCheckComponent {

    public ErrorCheckerBlacklist() {
        super(ValidationCheckType.CHECKBLACKLIST);
    }

    @Override
    protected List<SegmentError> checkSegment(XliffSegment segment, TransCheckConfig config) {
        List<SegmentError> errors = new ArrayList<>();
        if (config.getBlacklistProvider() == null || !SegmentTexts.hasTarget(segment)) {
            return errors;
        }
        SegmentSearchQuery query = new SegmentSearchQuery();
        query.setSegment(segment);
        query.setLocation(QueryMatchLocation.TARGET);
        query.setSourceAcceptLocale(segment.getSourceLocale());
        query.setTargetAcceptLocale(segment.getTargetLocale());
        query.setMaxResults(100);
        try {
            for (SegmentBlacklistTermHit hit : config.getBlacklistProvider().searchSegmentTerms(query)) {
                String[] suggestions = hit.getTerm().getSuggestions();
                errors.add(error(hit.getRange() == null ? -1 : hit.getRange().getOffset(),
                        "\"" + hit.getTerm().getText() + "\" is blacklisted"
                                + (suggestions == null || suggestions.length == 0 ? "." : "; use " + String.join(", ", suggestions) + ".")));
            }
        } catch (TmException e) {
            errors.add(error(-1, "The blacklists could not be searched: " + e.getMessage()));
        }
        return errors;
    }
}
