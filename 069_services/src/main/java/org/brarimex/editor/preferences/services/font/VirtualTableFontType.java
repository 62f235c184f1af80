/*
 * Lists the tables whose font can be configured. Each constant pairs a system value, used as a
 * lookup key, with a display value that Messages supplies when the enum initializes.
 * getBySystemValue maps a system string back to its constant.
 */
package org.brarimex.editor.preferences.services.font;

public enum VirtualTableFontType {

    /**
     * The message key suffixes do not follow declaration order, so check each constant's key on
     * its own when editing the message resources.
     */
    BLACKLIST_EDITOR_FONT("blacklistEditorFont", Messages.getString("VirtualTableFontType.0")),

    COMMENTS_VIEW_FONT("commentsViewFont", Messages.getString("VirtualTableFontType.1")),

    NOTES_VIEW_FONT("notesViewFont", Messages.getString("VirtualTableFontType.10")),

    SEGMENT_HISTORY_FONT("segmentHistoryFont", Messages.getString("VirtualTableFontType.3")),

    TERMINOLOGY_EDITOR_FONT("terminologyEditorFont", Messages.getString("VirtualTableFontType.4")),

    TERMINOLOGY_LOOKUP_FONT("terminologyLookupFont", Messages.getString("VirtualTableFontType.5")),

    TM_LOOKUP_FONT("tmLookupFont", Messages.getString("VirtualTableFontType.6")),

    TRANSCHECK_FONT("transcheckFont", Messages.getString("VirtualTableFontType.9")),

    TRANSLATION_MEMORY_EDITOR_FONT("translationMemoryEditorFont", Messages.getString("VirtualTableFontType.7")),

    TXLF_EDITOR_FONT("txlfEditorFont", Messages.getString("VirtualTableFontType.8"));

    /**
     * A linear, case-insensitive scan: "TXLFEDITORFONT" matches TXLF_EDITOR_FONT. An unknown or
     * null value returns null, because equalsIgnoreCase returns false for null.
     */
    public static VirtualTableFontType getBySystemValue(String systemValue) {
        VirtualTableFontType typeFinal = null;

        for (VirtualTableFontType type : VirtualTableFontType.values()) {
            if (type.getSystemValue().equalsIgnoreCase(systemValue)) {
                typeFinal = type;

                break;
            }
        }

        return typeFinal;
    }

    private final String _displayValue;

    private final String _systemValue;

    VirtualTableFontType(String systemValue, String displayedValue) {
        _systemValue = systemValue;
        _displayValue = displayedValue;
    }

    public String getDisplayValue() {
        return _displayValue;
    }

    public String getSystemValue() {
        return _systemValue;
    }

}
