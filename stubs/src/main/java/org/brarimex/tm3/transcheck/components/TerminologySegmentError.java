// Stand-in for the maker's tm3 transcheck library: a terminology error, which also tells the number of
// the segment in its document.
package org.brarimex.tm3.transcheck.components;

import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;

public class TerminologySegmentError extends SegmentError {

    private int _segmentOrdinal = -1;

    public TerminologySegmentError(int position, String errorComment, String errorExplanation) {
        super(ValidationCheckType.CHECKTERMINOLOGY, position, errorComment, errorExplanation);
    }

    public int getSegmentOrdinal() {
        return _segmentOrdinal;
    }

    public void setSegmentOrdinal(int segmentOrdinal) {
        _segmentOrdinal = segmentOrdinal;
    }
}
