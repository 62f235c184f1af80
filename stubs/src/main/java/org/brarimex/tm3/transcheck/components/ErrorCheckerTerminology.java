// Stand-in for the maker's tm3 transcheck library: reports glossary terms found in the source whose
// translations (none of them) are in the target. The search is fuzzy and the comparison ignores case
// when so configured.
package org.brarimex.tm3.transcheck.components;

import org.brarimex.tm3.api.SegmentSearchQuery;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.glossary.SegmentTermHit;
import org.brarimex.tm3.api.glossary.Term;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.transcheck.SegmentTexts;
import org.brarimex.tm3.transcheck.TransCheckComponent;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class ErrorCheckerTerminology extends TransCheckComponent {

    public ErrorCheckerTerminology() {
        super(ValidationCheckType.CHECKTERMINOLOGY);
    }

    @Override
    protected List<SegmentError> checkSegment(XliffSegment segment, TransCheckConfig config) {
        List<SegmentError> errors = new ArrayList<>();
        if (config.getGlossaryProvider() == null || !SegmentTexts.hasTarget(segment)) {
            return errors;
        }
        SegmentSearchQuery query = new SegmentSearchQuery();
        query.setSegment(segment);
        query.setSourceAcceptLocale(segment.getSourceLocale());
        query.setTargetAcceptLocale(segment.getTargetLocale());
        query.setFuzzySearchEnabled(config.isTermCheckFuzzy());
        query.setMaxResults(100);
        String target = SegmentTexts.target(segment);
        String comparedTarget = config.isTermCheckIgnoreCase() ? target.toLowerCase() : target;
        try {
            for (SegmentTermHit hit : config.getGlossaryProvider().searchSegmentTerms(query)) {
                Term[] terms = hit.getSuggestions();
                if (terms == null || terms.length == 0) {
                    continue;
                }
                boolean used = false;
                List<String> translations = new ArrayList<>();
                for (Term term : terms) {
                    String translation = term.getTarget() == null ? "" : term.getTarget();
                    translations.add(translation);
                    used |= !translation.isEmpty()
                            && comparedTarget.contains(config.isTermCheckIgnoreCase() ? translation.toLowerCase() : translation);
                }
                if (!used) {
                    errors.add(new TerminologySegmentError(-1, "\"" + terms[0].getSource() + "\" should be translated as "
                            + String.join(" or ", translations) + ".", getType().getDescription()));
                }
            }
        } catch (TmException e) {
            errors.add(error(-1, "The glossaries could not be searched: " + e.getMessage()));
        }
        return errors;
    }
}
