/*
 * Four revision locations, each carrying a string equal to its constant name, returned by
 * getValue.
 */
package org.brarimex.editor.transform.constants;

public enum SegmentHistoryLocationEnum {

    REVIEW("REVIEW"), SOURCE("SOURCE"), STATE("STATE"), TARGET("TARGET");

    private final String _value;

    private SegmentHistoryLocationEnum(String value) {
        _value = value;
    }

    public String getValue() {
        return _value;
    }
}
