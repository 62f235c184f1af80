package org.brarimex.editor.wui.elements;

/**
 * The misspelled word the spellcheck dialog marks in the target: its offset and length. Two marks
 * with the same offset and length are equal, so an unchanged mark sends no new state.
 */
public class SpellcheckMark {

    private int _length;
    private int _offset;

    public SpellcheckMark() {
    }

    /**
     * The copy does not change when the source mark is changed later.
     */
    public SpellcheckMark(SpellcheckMark spellcheckMark) {
        _length = spellcheckMark.getLength();
        _offset = spellcheckMark.getOffset();
    }

    public int getLength() {
        return _length;
    }

    public int getOffset() {
        return _offset;
    }

    public void setLength(int length) {
        _length = length;
    }

    public void setOffset(int offset) {
        _offset = offset;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SpellcheckMark)) {
            return false;
        }
        SpellcheckMark other = (SpellcheckMark) obj;
        return _length == other._length && _offset == other._offset;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields that equals compares. For example, offset 2 and length 5 give
        // 67.
        return 31 * _offset + _length;
    }
}
