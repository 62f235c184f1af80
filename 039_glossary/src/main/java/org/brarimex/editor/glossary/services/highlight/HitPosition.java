package org.brarimex.editor.glossary.services.highlight;

/**
 * HitPosition represents the term's hit position and length in a string
 */
public class HitPosition {

    /**
     * hit length
     */
    private int _length;

    /**
     * hit position
     */
    private int _position;

    /**
     * Constructor.
     *
     * @param position
     * @param length
     */
    public HitPosition(int position, int length) {
        // No range check is made; position and length are kept as given, and the hit covers
        // position up to position plus length, exclusive.
        _position = position;
        _length = length;
    }

    /**
     * gets hit length.
     *
     * @return hit length
     */
    public int getLength() {
        return _length;
    }

    /**
     * gets hit position.
     *
     * @return hit position
     */
    public int getPosition() {
        return _position;
    }
}
