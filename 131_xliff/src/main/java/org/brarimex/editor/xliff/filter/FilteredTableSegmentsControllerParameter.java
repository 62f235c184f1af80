package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;

/**
 * Request parameters for one chunk of the filtered segments table: the first row (offset) and the
 * number of rows (length).
 */
public class FilteredTableSegmentsControllerParameter extends AbstractXliffControllerParameters {
    /**
     * Both default to 0 and no setter checks sign or range; an unset length asks for zero rows.
     */
    private int _offset;
    private int _length;

    public int getOffset() {
        return _offset;
    }

    public void setOffset(int offset) {
        _offset = offset;
    }

    public int getLength() {
        return _length;
    }

    public void setLength(int length) {
        _length = length;
    }
}
