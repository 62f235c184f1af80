/*
 * Project option holding three flags that decide whether exact matches, context matches and
 * autopropagated segments are marked as translated, all true by default. Each setter writes only
 * when the value actually changes and then raises a modified flag, which clearModified resets once
 * the caller has handled the change.
 */
package org.brarimex.editor.tm.services.project.config;

import org.brarimex.editor.project.services.MlProjectConfigurationItem;

public class MarkSegmentStateTmOptionsItem implements MlProjectConfigurationItem {

    public static final boolean DEFAULT_MARK_AUTOPROPAGATED_SEGMENTS_AS_TRANSLATED = true;

    public static final boolean DEFAULT_MARK_CONTEXT_MATCHES_AS_TRANSLATED = true;

    public static final boolean DEFAULT_MARK_EXACT_MATCHES_AS_TRANSLATED = true;

    private boolean _markAutopropagatedSegmentsAsTranslated;

    private boolean _markContextMatchesAsTranslated;

    private boolean _markExactMatchesAsTranslated;

    private boolean _modified;

    /**
     * The fields are set directly rather than through the setters, so a new item starts
     * unmodified.
     */
    public MarkSegmentStateTmOptionsItem() {
        _markContextMatchesAsTranslated = DEFAULT_MARK_CONTEXT_MATCHES_AS_TRANSLATED;
        _markExactMatchesAsTranslated = DEFAULT_MARK_EXACT_MATCHES_AS_TRANSLATED;
        _markAutopropagatedSegmentsAsTranslated = DEFAULT_MARK_AUTOPROPAGATED_SEGMENTS_AS_TRANSLATED;
    }

    @Override
    public void clearModified() {
        setModified(false);
    }

    public boolean isMarkAutopropagatedSegmentsAsTranslated() {
        return _markAutopropagatedSegmentsAsTranslated;
    }

    public boolean isMarkContextMatchesAsTranslated() {
        return _markContextMatchesAsTranslated;
    }

    public boolean isMarkExactMatchesAsTranslated() {
        return _markExactMatchesAsTranslated;
    }

    @Override
    public boolean isModified() {
        return _modified;
    }

    /**
     * Example: on a new item, passing true changes nothing and leaves isModified false, while
     * passing false stores it and sets the flag. The other two setters follow the same rule.
     */
    public void setMarkAutopropagatedSegmentsAsTranslated(boolean markAutopropagatedSegmentsAsTranslated) {
        if (isMarkAutopropagatedSegmentsAsTranslated() != markAutopropagatedSegmentsAsTranslated) {
            _markAutopropagatedSegmentsAsTranslated = markAutopropagatedSegmentsAsTranslated;

            setModified(true);
        }
    }

    public void setMarkContextMatchesAsTranslated(boolean markContextMatchesAsTranslated) {
        if (isMarkContextMatchesAsTranslated() != markContextMatchesAsTranslated) {
            _markContextMatchesAsTranslated = markContextMatchesAsTranslated;

            setModified(true);
        }
    }

    public void setMarkExactMatchesAsTranslated(boolean markExactMatchesAsTranslated) {
        if (isMarkExactMatchesAsTranslated() != markExactMatchesAsTranslated) {
            _markExactMatchesAsTranslated = markExactMatchesAsTranslated;

            setModified(true);
        }
    }

    /**
     * Private, so outside code can only clear the flag and can never raise it without a real
     * change.
     */
    private void setModified(boolean modified) {
        _modified = modified;
    }
}
