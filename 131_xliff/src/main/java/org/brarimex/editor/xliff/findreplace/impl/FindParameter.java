package org.brarimex.editor.xliff.findreplace.impl;

import java.util.regex.Pattern;

import org.brarimex.editor.xliff.services.findreplace.SegmentOperatorParameter;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;

/**
 * Parameter for search operation.
 *
 */
public class FindParameter extends SegmentOperatorParameter {

    /** {@link java.util.regex.Pattern} object prepared for the search operarion. */
    private Pattern _pattern;

    /**
     * Creates an instance of FindParameter class.
     *
     * @param segmentUpdaterService service to update native foundation 3 object and segment in the database.
     * @param pattern regex that user entered to be find.
     */
    public FindParameter(SegmentUpdaterService segmentUpdaterService, Pattern pattern) {
        super(segmentUpdaterService);
        // The pattern is stored as given; it may be null, and its flags decide case and regex
        // handling in the search.
        _pattern = pattern;
    }

    /**
     * Get regex to be found.
     */
    public Pattern getPattern() {
        return _pattern;
    }

    public void setPattern(Pattern pattern) {
        // A pattern replaced here is used by searches that start after the change.
        _pattern = pattern;
    }
}
