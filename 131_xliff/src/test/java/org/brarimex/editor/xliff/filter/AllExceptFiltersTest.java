/*
 * Checks which segments each "all except" and aligned index filter keeps. content() builds a
 * SegmentContent from an edit status, qualifier and state, and keeps() runs a filter on it alone.
 * Each test sets up records, asserts keep or drop, and then flips the commit, duplicate or locked
 * flag on the same object to see the answer change.
 */
package org.brarimex.editor.xliff.filter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.brarimex.editor.index.services.IndexFilter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.junit.jupiter.api.Test;

/**
 * The table's "all except" filters leave out exactly what the matching positive filters keep, and
 * the aligned filter keeps only uncommitted aligned targets.
 */
class AllExceptFiltersTest {

    /**
     * Converts the enums into the int codes that SegmentContent stores, which are the values the
     * filters compare.
     */
    private static final IndexContentCreator CODES = IndexContentCreator.getInstance();

    private static SegmentContent content(XliffSegmentEditStatus status, XliffTargetStateQualifierEnum qualifier,
            XliffTargetStateEnum state) {
        SegmentContent content = new SegmentContent();
        // A null edit status is stored as 0. The qualifier and state are converted even when null,
        // and several calls below rely on that.
        content.setEditStatus(status == null ? 0 : CODES.xliffSegmentEditStatus2Int(status));
        content.setTargetStateQualifier(CODES.xliffTargetStateQualifier2Int(qualifier));
        content.setTargetState(CODES.xliffTargetState2Int(state));
        return content;
    }

    /**
     * The two other filter arguments are null, so these filters must decide from the content
     * record alone.
     */
    private static boolean keeps(IndexFilter filter, SegmentContent content) {
        return filter.filter(content, null, null);
    }

    @Test
    void hundredPercentAndContextMatchesAreLeftOutUntilCommitted() {
        IndexFilter filter = new AllExcept100AndContextMatchFilter();
        SegmentContent exact = content(XliffSegmentEditStatus.LEVERAGED, XliffTargetStateQualifierEnum.EXACT_MATCH, null);
        SegmentContent golden = content(XliffSegmentEditStatus.LEVERAGED, XliffTargetStateQualifierEnum.GOLDEN_MATCH, null);
        SegmentContent inContext = content(XliffSegmentEditStatus.LEVERAGED,
                XliffTargetStateQualifierEnum.IN_CONTEXT_MATCH, null);
        SegmentContent fuzzy = content(XliffSegmentEditStatus.LEVERAGED, XliffTargetStateQualifierEnum.FUZZY_MATCH, null);
        SegmentContent editedExact = content(XliffSegmentEditStatus.MODIFIED,
                XliffTargetStateQualifierEnum.EXACT_MATCH, null);

        // Exact, golden and in-context leveraged matches are all dropped, while a fuzzy one is
        // kept.
        assertFalse(keeps(filter, exact));
        assertFalse(keeps(filter, golden));
        assertFalse(keeps(filter, inContext));
        assertTrue(keeps(filter, fuzzy));
        // The same exact qualifier with MODIFIED status is kept, so the edit status is checked as
        // well as the qualifier.
        assertTrue(keeps(filter, editedExact));
        // Flips the commit flag on the same record. A committed exact match is then kept.
        exact.setCommited(true);
        assertTrue(keeps(filter, exact));
    }

    @Test
    void narrowerVariantsAlsoLeaveOutAutopropagatedOrTranslated() {
        SegmentContent autopropagated = content(XliffSegmentEditStatus.AUTO_PROPAGATED, null, null);
        SegmentContent translated = content(XliffSegmentEditStatus.MODIFIED, null, XliffTargetStateEnum.TRANSLATED);
        SegmentContent signedOff = content(XliffSegmentEditStatus.MODIFIED, null, XliffTargetStateEnum.SIGNED_OFF);
        SegmentContent fuzzy = content(XliffSegmentEditStatus.LEVERAGED, XliffTargetStateQualifierEnum.FUZZY_MATCH,
                XliffTargetStateEnum.NEEDS_TRANSLATION);

        IndexFilter withAutopropagated = new AllExcept100ContextMatchAndAutopropagatedFilter();
        // This variant also drops auto-propagated segments but still keeps translated ones.
        assertFalse(keeps(withAutopropagated, autopropagated));
        assertTrue(keeps(withAutopropagated, translated));

        IndexFilter withTranslated = new AllExcept100ContextMatchAndTranslatedFilter();
        assertTrue(keeps(withTranslated, autopropagated));
        assertFalse(keeps(withTranslated, translated));
        // Only the TRANSLATED state is dropped. SIGNED_OFF passes the translated variant.
        assertTrue(keeps(withTranslated, signedOff));

        IndexFilter withBoth = new AllExcept100ContextMatchAutopropagatedAndTranslatedSegmentsFilter();
        assertFalse(keeps(withBoth, autopropagated));
        assertFalse(keeps(withBoth, translated));
        // The combined filter still drops a plain leveraged exact match, like the base filter.
        assertFalse(keeps(withBoth, content(XliffSegmentEditStatus.LEVERAGED,
                XliffTargetStateQualifierEnum.EXACT_MATCH, null)));
        // Fuzzy, needs-translation content survives every exclusion.
        assertTrue(keeps(withBoth, fuzzy));
    }

    @Test
    void complementsOfAutopropagatedDuplicateAndLocked() {
        SegmentContent autopropagated = content(XliffSegmentEditStatus.AUTO_PROPAGATED, null, null);
        assertFalse(keeps(new AllExceptAutopropagatedFilter(), autopropagated));
        autopropagated.setCommited(true);
        // Once committed, an auto-propagated segment is kept again.
        assertTrue(keeps(new AllExceptAutopropagatedFilter(), autopropagated));

        // Every field is null, so the status code is 0 and neither flag is set.
        SegmentContent plain = content(null, null, null);
        assertTrue(keeps(new AllExceptDuplicateFilter(), plain));
        assertTrue(keeps(new AllExceptLockedSegmentsFilter(), plain));
        // Both flags are set at once on the same record, so each filter is checked only against
        // the content carrying its own flag.
        plain.setDuplicate(true);
        plain.setLocked(true);
        assertFalse(keeps(new AllExceptDuplicateFilter(), plain));
        assertFalse(keeps(new AllExceptLockedSegmentsFilter(), plain));
    }

    @Test
    void alignedKeepsUneditedAlignedTargetsOnly() {
        IndexFilter filter = new AlignedSegmentsFilter();
        SegmentContent aligned = content(null, XliffTargetStateQualifierEnum.ALIGNED, null);
        // An aligned qualifier with no status, or with LEVERAGED status, is kept. A MODIFIED
        // status, another qualifier, or a commit drops it.
        assertTrue(keeps(filter, aligned));
        assertTrue(keeps(filter, content(XliffSegmentEditStatus.LEVERAGED, XliffTargetStateQualifierEnum.ALIGNED, null)));
        assertFalse(keeps(filter, content(XliffSegmentEditStatus.MODIFIED, XliffTargetStateQualifierEnum.ALIGNED, null)));
        assertFalse(keeps(filter, content(null, XliffTargetStateQualifierEnum.CLIENT_PROVIDED, null)));
        aligned.setCommited(true);
        assertFalse(keeps(filter, aligned));
    }
}
