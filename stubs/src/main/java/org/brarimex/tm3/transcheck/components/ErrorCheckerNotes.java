// Stand-in for the maker's tm3 transcheck library: reports segments that have notes, so they are read.
package org.brarimex.tm3.transcheck.components;

import org.brarimex.foundation3.xliff.model.XliffSegmentNote;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.transcheck.SegmentTexts;
import org.brarimex.tm3.transcheck.TransCheckComponent;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class ErrorCheckerNotes extends TransCheckComponent {

    public ErrorCheckerNotes() {
        super(ValidationCheckType.CHECKNOTES);
    }

    @Override
    protected List<SegmentError> checkSegment(XliffSegment segment, TransCheckConfig config) {
        List<SegmentError> errors = new ArrayList<>();
        for (XliffSegmentNote note : segment.getSegmentNotes()) {
            errors.add(error(-1, "Note" + (note.getFrom() == null ? "" : " from " + note.getFrom()) + ": " + note.getNote()));
        }
        return errors;
    }
}
