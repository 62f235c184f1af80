/*
 * Project-level filter settings passed to IndexFilter.filter. Its only setting is a hide-MT-score
 * flag, which is false until set.
 */
package org.brarimex.editor.index.services;

/**
 * Project filter configuration.
 * 
 */
@SuppressWarnings("PMD.ExcessivePublicCount")
public class SegmentFiltersProjectConfig {
    private boolean _hideMtScore;

    public boolean isHideMtScore() {
        return _hideMtScore;
    }

    public void setHideMtScore(boolean hideMtScore) {
        _hideMtScore = hideMtScore;
    }
}
