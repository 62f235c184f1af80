package org.brarimex.editor.glossary.services.highlight;

/**
 * HighlightedTermType <br>
 * Highlighted term types. The order ordinal determines the priority in the case of ordering the collection of HL terms.
 */
public enum HighlightedTermType {

    /**
     * Declaration order differs from sort order: sorting by getOrderOrdinal gives EXACT, FUZZY,
     * FUZZY_NO_MATCH, EXACT_NO_MATCH, NO_HIGHLIGHT.
     */
    EXACT(0),

    EXACT_NO_MATCH(3),

    FUZZY(1),

    FUZZY_NO_MATCH(2),

    NO_HIGHLIGHT(4);

    /**
     * determines if a type matches.
     *
     * @param type
     *            the type
     * @param matches
     *            the contained types to test
     * @return true/false
     */
    public static boolean isTypeMatching(HighlightedTermType type, HighlightedTermType... matches) {
        boolean matchFound = false;

        // With no matches, or a null array, the result is false; a null type matches only if the
        // array itself holds a null.
        if (matches != null) {
            for (HighlightedTermType m : matches) {
                if (m == type) {
                    matchFound = true;
                    break;
                }
            }
        }

        return matchFound;
    }

    /**
     * The ordinal for sorting HL terms; lower values come first.
     */
    private final int _orderOrdinal;

    private HighlightedTermType(int orderOrdinal) {
        _orderOrdinal = orderOrdinal;
    }

    /**
     * Use this, not ordinal(), for priority ordering, since the two differ for every constant
     * except EXACT.
     */
    public int getOrderOrdinal() {
        return _orderOrdinal;
    }

    @Override
    public String toString() {
        return name();
    }
}
