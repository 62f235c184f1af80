/*
 * Immutable pairing of a SegmentError with the name under which it is shown; both are set once in
 * the constructor and only read afterwards.
 */
package org.brarimex.editor.transcheck.services;

import org.brarimex.tm3.api.transcheck.SegmentError;

public class TranscheckErrorHolder {

    private final String _errorDisplayName;

    private final SegmentError _segmentError;

    /**
     * The argument order is error first, then name, which is the reverse of the field order.
     */
    public TranscheckErrorHolder(SegmentError segmentError, String errorDisplayName) {
        super();
        _errorDisplayName = errorDisplayName;
        _segmentError = segmentError;
    }

    public String getErrorDisplayName() {
        return _errorDisplayName;
    }

    public SegmentError getSegmentError() {
        return _segmentError;
    }

}
