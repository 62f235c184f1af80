package org.brarimex.editor.glossary.services.highlight;

/**
 * HighlightedHit represents a hit in a string and the hit type.
 */
public class HighlightedHit extends HitPosition {

    /**
     * hit type.
     */
    private HighlightedTermType _type;

    /**
     * Constructor.
     *
     * @param position
     * @param length
     * @param type
     */
    public HighlightedHit(int position, int length, HighlightedTermType type) {
        super(position, length);
        setType(type);
    }

    /**
     * Returns a new instance with the same position, length and type, so changing the copy's type
     * leaves this hit unchanged.
     */
    public HighlightedHit copy() {
        return new HighlightedHit(getPosition(), getLength(), getType());
    }

    /**
     * gets the type of the hit.
     *
     * @return the type
     */
    public HighlightedTermType getType() {
        return _type;
    }

    /**
     * if the given HitPosition has the same position and length of this hit.
     *
     * @param highlightedHit
     *            the instance to test
     *
     * @return true/false
     */
    public boolean isSamePosLen(HitPosition highlightedHit) {
        // A null argument never matches and yields false instead of throwing.
        boolean same = false;
        if (highlightedHit != null) {
            // Only position and length are compared; the hit type is ignored, so hits of different
            // types at the same span count as the same.
            same = (getPosition() == highlightedHit.getPosition())
                    && (getLength() == highlightedHit.getLength());
        }

        return same;
    }

    /**
     * sets the type.
     *
     * @param type
     */
    public void setType(HighlightedTermType type) {
        _type = type;
    }

    @Override
    public String toString() {
        return "(" + getPosition() + ", " + getLength() + ", " + _type + ")";
    }
}
