/*
 * Holds a fixed pairing of a source-side highlighted hit with a target-side one.
 */
package org.brarimex.editor.glossary.highlight;

import org.brarimex.editor.glossary.services.highlight.HighlightedHit;

class HighlightPair {

    private final HighlightedHit _source;

    private final HighlightedHit _target;

    /**
     * No null checks are made, so either side may be null.
     */
    protected HighlightPair(HighlightedHit source, HighlightedHit target) {
        _source = source;
        _target = target;
    }

    @Override
    public String toString() {
        // Renders as "[source ,target]", with the space before the comma, and "null" for a missing
        // side.
        return "[" + _source + " ," + _target + "]";

    }

    protected HighlightedHit getSource() {
        return _source;
    }

    protected HighlightedHit getTarget() {
        return _target;
    }
}
