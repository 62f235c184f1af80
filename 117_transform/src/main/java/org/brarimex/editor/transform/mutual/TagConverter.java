/*
 * Maps numeric tag ids to single characters and back by adding or subtracting a fixed base code
 * point, clamping ids to -500..500 in both directions. Each character made by convertToTag is
 * remembered, and prettyPrintTagIds replaces those characters in a text with a readable TAG label,
 * so it only recognises tags made by the same instance.
 */
package org.brarimex.editor.transform.mutual;

import java.util.ArrayList;
import java.util.List;

public class TagConverter {

    protected static final int MAX_TAG_ID_IN_SEGMENT = 500;

    protected static final int MIN_TAG_ID_IN_SEGMENT = -500;

    // This is the start index, code point for tag 1 is UNICODE_OFFSET_ZERO_TAG + 1
    protected static final int UNICODE_OFFSET_ZERO_TAG = 35328;

    private final List<Character> _potentialTags = new ArrayList<>();

    public int convertFromTag(Character charac) {
        // For example, the character at code point 35331 gives 3, and one at 35328 - 600 gives
        // -600, which is clamped to -500.
        int tagId = charac - UNICODE_OFFSET_ZERO_TAG;
        // clamp the tag id to the allowed range
        return tagId < MIN_TAG_ID_IN_SEGMENT ? MIN_TAG_ID_IN_SEGMENT
                : tagId > MAX_TAG_ID_IN_SEGMENT ? MAX_TAG_ID_IN_SEGMENT : tagId;
    }

    public Character convertToTag(int tagId) {
        Character result = null;
        tagId = tagId > MAX_TAG_ID_IN_SEGMENT ? MAX_TAG_ID_IN_SEGMENT
                : tagId < MIN_TAG_ID_IN_SEGMENT ? MIN_TAG_ID_IN_SEGMENT : tagId;
        result = (char) (UNICODE_OFFSET_ZERO_TAG + tagId);
        // Every call appends, so repeated ids leave duplicate entries and the list grows for the
        // life of the instance.
        _potentialTags.add(result);
        return result;
    }

    public String prettyPrintTagIds(String text) {
        String result = text;
        for (Character t : getPotentialTags()) {
            if (text.contains(t.toString())) {
                // The tag character is used as a regex pattern. Containment is tested on the
                // original text, while the replacements build up in result.
                result = result.replaceAll(t.toString(), String.format("\u2989TAG %d\u298a", convertFromTag(t)));
            }
        }
        return result;
    }

    private List<Character> getPotentialTags() {
        return _potentialTags;
    }
}
