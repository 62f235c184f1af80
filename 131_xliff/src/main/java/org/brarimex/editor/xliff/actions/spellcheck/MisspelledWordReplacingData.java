/*
 * Mutable holder of a replacement for a misspelled word: offset, length and replacement text. The
 * setters do no validation, so unset fields keep their defaults of 0, 0 and null.
 */
package org.brarimex.editor.xliff.actions.spellcheck;

public class MisspelledWordReplacingData {

    private int _length;

    private int _offset;

    private String _replacement;

    public int getLength() {
        return _length;
    }

    public int getOffset() {
        return _offset;
    }

    public String getReplacement() {
        return _replacement;
    }

    public void setLength(int length) {
        _length = length;
    }

    public void setOffset(int offset) {
        _offset = offset;
    }

    public void setReplacement(String replacement) {
        _replacement = replacement;
    }
}
