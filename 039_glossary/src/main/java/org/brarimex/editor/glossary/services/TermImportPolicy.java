/*
 * Lists term import policies. Each pairs a lookup key and a localized description with the
 * UpdateOption that it passes on.
 */
package org.brarimex.editor.glossary.services;

import org.brarimex.tm3.api.UpdateOption;

public enum TermImportPolicy {

    APPEND("append", Messages.getString("TermImportPolicy.0"), UpdateOption.APPEND), //$NON-NLS-1$ //$NON-NLS-2$
    DONTOVERWRITE("notOverwrite", Messages.getString("TermImportPolicy.1"), UpdateOption.DONTOVERWRITE), //$NON-NLS-1$  //$NON-NLS-2$
    /**
     * The key here is "overwrite", not the constant name, so lookups through getType must use
     * "overwrite" to reach OVERWRITE_VALUE.
     */
    OVERWRITE_VALUE("overwrite", Messages.getString("TermImportPolicy.2"), UpdateOption.OVERWRITE), //$NON-NLS-1$  //$NON-NLS-2$
    OVERWRITE_WHEN_IDENTICAL_ATTRIBUTES("attrOverwrite", Messages.getString("TermImportPolicy.3"), UpdateOption.OVERWRITE_WHEN_IDENTICAL_ATTRIBUTES); //$NON-NLS-1$ //$NON-NLS-2$

    private final String _description;

    private final UpdateOption _updateOption;

    private final String _value;

    /**
     * The key is matched ignoring case, so "NotOverwrite" gives DONTOVERWRITE. Unlike
     * GlossaryWarning.getType, an unknown or null key falls back to APPEND instead of null, so
     * "xyz" gives APPEND.
     */
    public static TermImportPolicy getType(String value) {
        for (TermImportPolicy type : TermImportPolicy.values()) {
            if (type.getValue().equalsIgnoreCase(value)) {
                return type;
            }
        }

        return APPEND;
    }

    private TermImportPolicy(String value, String description, UpdateOption updateOption) {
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
