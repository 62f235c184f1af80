package org.brarimex.editor.xliff.actions.spellcheck;

/**
 * A misspelling the user chose to ignore in the open segment, given by its offset and length in
 * the target text.
 */
public class IgnoredMisspell {

    private int _length;

    private int _offset;

    public int getLength() {
        return _length;
    }

    public int getOffset() {
        return _offset;
    }

    /**
     * Offset and length are taken as given; neither setter checks sign or range against the target
     * text.
     */
    public void setLength(int length) {
        _length = length;
    }

    public void setOffset(int offset) {
        _offset = offset;
    }
}
