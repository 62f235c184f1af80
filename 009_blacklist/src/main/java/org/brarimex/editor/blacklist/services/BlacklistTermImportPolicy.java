/*
 * Import policies for blacklist terms. Each constant pairs a lookup value string, a localized
 * description from Messages and the UpdateOption it maps to. getType turns the stored or entered
 * text back into a constant.
 */
package org.brarimex.editor.blacklist.services;

import org.brarimex.tm3.api.UpdateOption;

public enum BlacklistTermImportPolicy
{
    APPEND("append", Messages.getString("BlacklistTermImportPolicy.1"), UpdateOption.APPEND), //$NON-NLS-1$
    DONTOVERWRITE("notOverwrite", Messages.getString("BlacklistTermImportPolicy.3"), UpdateOption.DONTOVERWRITE), //$NON-NLS-1$
    OVERWRITE_VALUE("overwrite", Messages.getString("BlacklistTermImportPolicy.5"), UpdateOption.OVERWRITE); //$NON-NLS-1$

    private final String _description;
    private final UpdateOption _updateOption;
    private final String _value;

    /**
     * The match ignores case, and unknown text falls back to APPEND: "OVERWRITE" gives
     * OVERWRITE_VALUE, "replace" gives APPEND. equalsIgnoreCase(null) is false, so null also gives
     * APPEND.
     */
    public static BlacklistTermImportPolicy getType(String policy) {
        for (BlacklistTermImportPolicy addingPolicy : values()) {
            if (addingPolicy.getValue().equalsIgnoreCase(policy)) {
                return addingPolicy;
            }
        }
        return APPEND;
    }

    private BlacklistTermImportPolicy(String value, String description, UpdateOption updateOption) {
        _value = value;
        _description = description;
        _updateOption = updateOption;
    }

    public String getDescription() {
        return _description;
    }

    public UpdateOption getUpdateOption() {
        return _updateOption;
    }

    public String getValue() {
        return _value;
    }
}
