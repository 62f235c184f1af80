/*
 * Checks TranscheckSegmentUtils on an empty anonymous XliffSegment. Four errors are added and the
 * two whose cause fields are "2" and "3" are ignored. The test then compares the stored JSON and
 * the result of a second add.
 */
package org.brarimex.editor.xliff.transcheck;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.junit.jupiter.api.Test;

/**
 * Ignoring quality check errors: the ignored ones leave the segment's error list and stay hidden
 * when the check runs again.
 */
class TranscheckSegmentUtilsTest {

    @Test
    void ignoredErrorsLeaveTheListAndStayHiddenOnTheNextCheck() {
        XliffSegment segment = new XliffSegment() {
        };
        List<SegmentError> errors = Arrays.asList(
                new SegmentError(ValidationCheckType.CHECKDIGITMISMATCH, 0, "1", "a"),
                new SegmentError(ValidationCheckType.CHECKEDITEDCONTEXT, 0, "2", "b"),
                new SegmentError(ValidationCheckType.CHECKTAGS, 0, "3", "c"),
                new SegmentError(ValidationCheckType.CHECKWHITESPACE, 0, "4", "d"));
        // The return value is discarded here; the same call at the end returns the errors that are
        // still visible.
        TranscheckSegmentUtils.addErrorsToSegment(segment, errors);

        TranscheckSegmentUtils.ignoreTranscheckErrors(segment, new String[] { "2", "3" });

        // The temp attribute holds a JSON array of the remaining errors in input order, with the
        // check types written as "numbers" and "whitespace" and ignored set to false.
        assertEquals("[{\"type\":\"numbers\",\"comment\":\"a\",\"cause\":\"1\",\"ignored\":false},"
                + "{\"type\":\"whitespace\",\"comment\":\"d\",\"cause\":\"4\",\"ignored\":false}]",
                segment.getTempAttribute("transcheckErrors"));
        // Adding the same four errors again returns only the first and the fourth, so ignored
        // errors stay filtered out by their cause.
        assertEquals(Arrays.asList(errors.get(0), errors.get(3)),
                TranscheckSegmentUtils.addErrorsToSegment(segment, errors));
    }
}
