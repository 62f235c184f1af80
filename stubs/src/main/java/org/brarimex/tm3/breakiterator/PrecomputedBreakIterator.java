// Stand-in for the maker's tm3 break iterator library: a java.text.BreakIterator whose boundaries
// are worked out once for the whole text; subclasses say where the boundaries are.
package org.brarimex.tm3.breakiterator;

import java.text.BreakIterator;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.List;

abstract class PrecomputedBreakIterator extends BreakIterator {

    private CharacterIterator _text = new StringCharacterIterator("");
    private int[] _boundaries = { 0 };
    private int _current;

    /** The boundaries inside the text, ascending, without 0 and the text length. */
    protected abstract List<Integer> computeBoundaries(String text);

    @Override
    public void setText(CharacterIterator newText) {
        _text = newText;
        StringBuilder builder = new StringBuilder();
        for (char c = newText.first(); c != CharacterIterator.DONE; c = newText.next()) {
            builder.append(c);
        }
        String text = builder.toString();
        int begin = newText.getBeginIndex();
        List<Integer> inner = computeBoundaries(text);
        int[] boundaries = new int[inner.size() + 2];
        int count = 0;
        boundaries[count++] = begin;
        for (int boundary : inner) {
            if (boundary > 0 && boundary < text.length() && begin + boundary > boundaries[count - 1]) {
                boundaries[count++] = begin + boundary;
            }
        }
        if (text.length() > 0) {
            boundaries[count++] = begin + text.length();
        }
        _boundaries = java.util.Arrays.copyOf(boundaries, count);
        _current = 0;
    }

    @Override
    public CharacterIterator getText() {
        return _text;
    }

    @Override
    public int first() {
        _current = 0;
        return _boundaries[0];
    }

    @Override
    public int last() {
        _current = _boundaries.length - 1;
        return _boundaries[_current];
    }

    @Override
    public int next(int n) {
        int result = current();
        while (n > 0 && result != DONE) {
            result = next();
            n--;
        }
        while (n < 0 && result != DONE) {
            result = previous();
            n++;
        }
        return result;
    }

    @Override
    public int next() {
        if (_current >= _boundaries.length - 1) {
            return DONE;
        }
        return _boundaries[++_current];
    }

    @Override
    public int previous() {
        if (_current <= 0) {
            return DONE;
        }
        return _boundaries[--_current];
    }

    /**
     * Unlike java.text.BreakIterator, which throws IllegalArgumentException for an offset outside
     * the text, this stub takes any offset: below the first boundary gives the first boundary,
     * past the last gives DONE.
     */
    @Override
    public int following(int offset) {
        for (int i = 0; i < _boundaries.length; i++) {
            if (_boundaries[i] > offset) {
                _current = i;
                return _boundaries[i];
            }
        }
        _current = _boundaries.length - 1;
        return DONE;
    }

    /**
     * Also missing the IllegalArgumentException java.text.BreakIterator throws for an offset
     * outside the text: past the end gives the last boundary, at or below the first gives DONE.
     */
    @Override
    public int preceding(int offset) {
        for (int i = _boundaries.length - 1; i >= 0; i--) {
            if (_boundaries[i] < offset) {
                _current = i;
                return _boundaries[i];
            }
        }
        _current = 0;
        return DONE;
    }

    @Override
    public int current() {
        return _boundaries[_current];
    }
}
