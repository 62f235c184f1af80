/*
 * Checks that TmPriority.parse maps the dialog texts to constants ignoring case, and that null,
 * empty or unknown text gives null and so is not valid. It also checks that Gson writes a constant
 * as its lower-case text, taken from @SerializedName, not the constant name.
 */
package org.brarimex.editor.project.desktop.creation.tm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.google.gson.Gson;

class TmPriorityTest {

    @Test
    void parsesTheDialogTextIgnoringCaseAndRejectsOthers() {
        assertEquals(TmPriority.PRIMARY, TmPriority.parse("primary"));
        assertEquals(TmPriority.PRIMARY, TmPriority.parse("Primary"));
        assertEquals(TmPriority.SECONDARY, TmPriority.parse("secondary"));
        assertNull(TmPriority.parse("first"));
        // Null matches nothing because equalsIgnoreCase(null) returns false for every constant.
        assertNull(TmPriority.parse(null));
        assertTrue(TmPriority.isValid("SECONDARY"));
        assertFalse(TmPriority.isValid(""));
    }

    @Test
    void isWrittenToTheDialogInItsTextForm() {
        // Gson uses the SerializedName value, so the JSON is the quoted text "primary" rather than
        // "PRIMARY".
        assertEquals("\"primary\"", new Gson().toJson(TmPriority.PRIMARY));
        assertEquals("primary", TmPriority.PRIMARY.getPriority());
    }
}
