/*
 * Immutable pair of an editing time and a count of known editing breaks. Both fields are final and
 * set only by the constructors.
 */
package org.brarimex.editor.xliff.services.segment;

public class SegmentEditingTimeAddition {

    private static final int KNOWN_BREAKS_DEFAULT_VALUE = 0;

    private static final int EDITING_TIME_DEFAULT_VALUE = 0;

    private final int _editingTime;

    private final int _knownEditingBreaksCount;

    /**
     * Uses zero for both values, giving zero editing time and zero breaks.
     */
    public SegmentEditingTimeAddition() {
        this(EDITING_TIME_DEFAULT_VALUE, KNOWN_BREAKS_DEFAULT_VALUE);
    }

    public SegmentEditingTimeAddition(int editingTime, int knownEditingBreaksCount) {
        _editingTime = editingTime;
        _knownEditingBreaksCount = knownEditingBreaksCount;
    }

    public int getEditingTime() {
        return _editingTime;
    }

    public int getKnownEditingBreaksCount() {
        return _knownEditingBreaksCount;
    }

}
