/*
 * Index sorter that puts machine-translation suggestions ahead of all other segments and orders
 * each group by ascending score.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.index.services.IndexSorter;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentField;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;

public class AscendingScoreSorter implements IndexSorter {

    @Override
    public int compare(SegmentContent o1, SegmentContent o2) {
        int result;
        // The integer code for MT_SUGGESTION is fetched from the IndexContentCreator singleton on
        // every comparison and matched against each segment's target state qualifier.
        int mtSuggestion = IndexContentCreator.getInstance().xliffTargetStateQualifier2Int(XliffTargetStateQualifierEnum.MT_SUGGESTION);
        if (o1.getTargetStateQualifier() == mtSuggestion && o2.getTargetStateQualifier() != mtSuggestion) {
            result = -1;
        } else if (o1.getTargetStateQualifier() != mtSuggestion && o2.getTargetStateQualifier() == mtSuggestion) {
            result = 1;
        } else {
            // When both segments are in the same group, scores 70 and 90 give 70 - 90 = -20, so
            // the 70 segment sorts first.
            result = o1.getScore() - o2.getScore();
        }

        return result;
    }

    @Override
    public SegmentField[] getRequiredFields() {
        return new SegmentField[] { SegmentField.COMBINED_INT_1 };
    }
}
