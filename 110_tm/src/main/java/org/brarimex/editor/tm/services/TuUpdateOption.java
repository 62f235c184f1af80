/*
 * Maps TU update modes between their string values and the UpdateOption constants of the TM API,
 * with each constant pairing one string value with one UpdateOption.
 */
package org.brarimex.editor.tm.services;

import org.brarimex.tm3.api.UpdateOption;

/**
 * This class keeps available update options for TUs during some TM operations.
 */
public enum TuUpdateOption {

    APPEND("appendTU", UpdateOption.APPEND), DONTOVERWRITE("notOverwriteTU", UpdateOption.DONTOVERWRITE),
    OVERWRITE("overwriteTU", UpdateOption.OVERWRITE),
    OVERWRITE_WHEN_IDENTICAL_ATTRIBUTES("attrOverwriteTU", UpdateOption.OVERWRITE_WHEN_IDENTICAL_ATTRIBUTES),
    SKIP("notAddTM", UpdateOption.SKIP);

    /**
     * Compares the string with each value while ignoring case. Any input with no match, including
     * null, returns OVERWRITE. Example: "APPENDTU" gives APPEND, and "xyz" gives OVERWRITE.
     */
    public static TuUpdateOption decode(String updateType) {
        for (TuUpdateOption tuUpdateMode : TuUpdateOption.values()) {
            if (tuUpdateMode.getValue().equalsIgnoreCase(updateType))
                return tuUpdateMode;
        }
        return OVERWRITE;
    }

    private UpdateOption _updateOption;

    private String _value;

    private TuUpdateOption(String value, UpdateOption updateOption) {
        _value = value;
        _updateOption = updateOption;
    }

    public UpdateOption getUpdateOption() {
        return _updateOption;
    }

    public String getValue() {
        return _value;
    }

}
