/*
 * Holds a single option, whether moving to the next segment without committing marks the segment
 * as signed off, together with a change-tracking modified flag.
 */
package org.brarimex.editor.preferences.services.items;

import org.brarimex.editor.project.services.ApplicationConfigurationItem;

public class ReviewedSegmentStateOptionsConfigurationItem implements ApplicationConfigurationItem {

    /**
     * Public default that also seeds the field, so a new item starts with the option on and not
     * modified.
     */
    public static final boolean DEFAULT_MARK_AS_SIGNED_OFF_NEXT_SEGMENT_WITHOUT_COMMIT = true;

    private boolean _modified;

    private boolean _markAsSignedOffOnNextSegmentWithoutCommit = DEFAULT_MARK_AS_SIGNED_OFF_NEXT_SEGMENT_WITHOUT_COMMIT;

    public void clearModified() {
        setModified(false);
    }

    public boolean isModified() {
        return _modified;
    }

    public void setModified(boolean modified) {
        _modified = modified;
    }

    public boolean isMarkAsSignedOffOnNextSegmentWithoutCommit() {
        return _markAsSignedOffOnNextSegmentWithoutCommit;
    }

    /**
     * Turning the option off from its default of true marks the item modified; passing true again
     * does nothing.
     */
    public void setMarkAsSignedOffOnNextSegmentWithoutCommit(boolean markNonCommittedSegmentAsSignedOff) {
        if (this._markAsSignedOffOnNextSegmentWithoutCommit != markNonCommittedSegmentAsSignedOff) {
            this._markAsSignedOffOnNextSegmentWithoutCommit = markNonCommittedSegmentAsSignedOff;
            setModified(true);
        }
    }
}
