package org.brarimex.editor.project.desktop.creation.tm;

import org.brarimex.editor.tm.services.TmPriorityProvider;

import com.google.gson.annotations.SerializedName;

/**
 * Priority of a TM in the project creation dialogs. The text form is the one the dialogs send and
 * receive ("primary" or "secondary"), also when a constant is written into a dialog model as JSON.
 */
public enum TmPriority {

    /**
     * SerializedName makes Gson write and read the same text as getPriority, instead of the
     * constant's name.
     */
    @SerializedName(TmPriorityProvider.PRIMARY)
    PRIMARY(TmPriorityProvider.PRIMARY),

    @SerializedName(TmPriorityProvider.SECONDARY)
    SECONDARY(TmPriorityProvider.SECONDARY);

    private final String _priority;

    TmPriority(String priority) {
        _priority = priority;
    }

    public String getPriority() {
        return _priority;
    }

    /**
     * The priority whose text equals the given one, ignoring case; null for any other text.
     */
    public static TmPriority parse(String priority) {
        // A null argument matches nothing, since equalsIgnoreCase is false for null, so
        // parse(null) returns null.
        for (TmPriority tmPriority : values()) {
            if (tmPriority.getPriority().equalsIgnoreCase(priority)) {
                return tmPriority;
            }
        }
        return null;
    }

    public static boolean isValid(String priority) {
        return parse(priority) != null;
    }
}
