/*
 * Index sorter that puts machine-translation suggestions after all other segments and orders each
 * group by descending score.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.IndexSorter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentField;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;

public class DescendingScoreSorter implements IndexSorter {

    @Override
    public int compare(SegmentContent o1, SegmentContent o2) {
        int result;
        // The MT_SUGGESTION code is fetched from the IndexContentCreator singleton on every
        // comparison and checked against both target state qualifiers.
        int mtSuggestion = IndexContentCreator.getInstance().xliffTargetStateQualifier2Int(XliffTargetStateQualifierEnum.MT_SUGGESTION);
        if (o1.getTargetStateQualifier() == mtSuggestion && o2.getTargetStateQualifier() != mtSuggestion) {
            result = 1;
        } else if (o1.getTargetStateQualifier() != mtSuggestion && o2.getTargetStateQualifier() == mtSuggestion) {
            result = -1;
        } else {
            // The operands are reversed: scores 70 and 90 give 90 - 70 = 20, so the 90 segment
            // sorts first.
            result = o2.getScore() - o1.getScore();
        }
        return result;
    }

    @Override
    public SegmentField[] getRequiredFields() {
        return new SegmentField[] { SegmentField.COMBINED_INT_1 };
    }
}
