/*
 * Decides whether a content change to a segment is the first since the last file save, by
 * comparing a millisecond timestamp kept in a segment temp attribute with the save time. The enum
 * names the temp attribute keys, one for source content and one for target content.
 */
package org.brarimex.editor.xliff.segment.revision;

import org.brarimex.foundation3.xliff.model.XliffSegment;

public class FirstContentUpdateInSessionDetector {

    public static enum FirstContentUpdateInSessionAttribute {
        FIRST_SOURCE_CONTENT_UPDATE_IN_SESSION("firstSourceContentUpdateInSession"),
        FIRST_TARGET_CONTENT_UPDATE_IN_SESSION("firstTargetContentUpdateInSession");

        private String _name;

        private FirstContentUpdateInSessionAttribute(final String name) {
            _name = name;
        }

        public String getName() {
            return _name;
        }
    };

    public boolean isFirstContentUpdateInSession(final XliffSegment segment, final long lastFileSaveDate,
            final FirstContentUpdateInSessionAttribute firstContentUpdateInSessionAttribute) {

        // No stored update time means first update; otherwise the stored time must predate the last save.
        final String lastStoredRevisionAttributeValue =
                segment.getTempAttribute(firstContentUpdateInSessionAttribute.getName());

        // Example: stored 1000 with last save 2000 gives true, and stored 3000 gives false. A last
        // save of -1 gives false whenever a value is stored.
        return lastStoredRevisionAttributeValue == null ? true
                : (lastFileSaveDate > -1) && (Long.parseLong(lastStoredRevisionAttributeValue) < lastFileSaveDate);
    }

}
