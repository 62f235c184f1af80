/*
 * Carries the flags that transformSegment and transformSegmentBatch read to choose which fields go
 * into each segment map. The six boolean flags are final and fixed at construction, and only the
 * tooltip future state can change afterwards.
 */
package org.brarimex.editor.transform.services;

import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;

public class TransformSegmentOptions {

    private final boolean _hideMtScore;

    private final boolean _removeMtScore;

    private final boolean _hideNotes;

    private final boolean _includeNextAvailableTagId;

    private final boolean _includeMaxlen;

    private final boolean _includeXliffSegmentId;

    /**
     * This is the only non-final field, so changing it on an instance shared by several calls
     * affects all of them.
     */
    private XliffTargetStateEnum _tooltipFutureState;

    /**
     * All six parameters are booleans in field order, so swapped arguments still compile: passing
     * (false, true, ...) sets removeMtScore, not hideMtScore.
     */
    public TransformSegmentOptions(boolean hideMtScore, boolean removeMtScore, boolean hideNotes,
            boolean includeNextAvailableTagId, boolean includeMaxlen, boolean includeXliffSegmentId) {
        _hideMtScore = hideMtScore;
        _removeMtScore = removeMtScore;
        _hideNotes = hideNotes;
        _includeNextAvailableTagId = includeNextAvailableTagId;
        _includeMaxlen = includeMaxlen;
        _includeXliffSegmentId = includeXliffSegmentId;
        // The value stays null until setTooltipFutureState is called.
        _tooltipFutureState = null;
    }

    public boolean isHideMtScore() {
        return _hideMtScore;
    }

    public boolean isHideNotes() {
        return _hideNotes;
    }

    public boolean isIncludeMaxlen() {
        return _includeMaxlen;
    }

    public boolean isIncludeNextAvailableTagId() {
        return _includeNextAvailableTagId;
    }

    public boolean isIncludeXliffSegmentId() {
        return _includeXliffSegmentId;
    }

    public boolean isRemoveMtScore() {
        return _removeMtScore;
    }

    public XliffTargetStateEnum getTooltipFutureState() {
        return _tooltipFutureState;
    }

    public void setTooltipFutureState(final XliffTargetStateEnum tooltipFutureState) {
        _tooltipFutureState = tooltipFutureState;
    }
}
