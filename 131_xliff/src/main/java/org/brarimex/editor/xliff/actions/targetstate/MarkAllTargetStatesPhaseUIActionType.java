/*
 * Maps the phase strings "finished" and "initial" to constants through a static map built from
 * values(). isValid checks whether a string is known. parse returns the matching constant or
 * throws IllegalArgumentException. Because HashMap accepts a null key, a null string makes isValid
 * return false and makes parse throw, without causing a NullPointerException.
 */
package org.brarimex.editor.xliff.actions.targetstate;

import java.util.HashMap;
import java.util.Map;

public enum MarkAllTargetStatesPhaseUIActionType {

    FINISHED("finished"), INITIAL("initial"); //$NON-NLS-1$ //$NON-NLS-2$

    private static final Map<String, MarkAllTargetStatesPhaseUIActionType> map;

    static {
        map = new HashMap<>();
        for (MarkAllTargetStatesPhaseUIActionType markAllTargetStatesPhaseType : values()) {
            map.put(markAllTargetStatesPhaseType.getValue(), markAllTargetStatesPhaseType);
        }
    }

    public static boolean isValid(String phaseTypeString) {
        return map.containsKey(phaseTypeString);
    }

    /**
     * Lookup is exact and case-sensitive, so "Finished" is rejected.
     */
    public static MarkAllTargetStatesPhaseUIActionType parse(String markAllTargetStatesPhaseTypeString) {
        MarkAllTargetStatesPhaseUIActionType markAllTargetStatesPhaseType = map.get(markAllTargetStatesPhaseTypeString);

        if (markAllTargetStatesPhaseType == null) {
            throw new IllegalArgumentException(
                    String.format("markAllTargetStatesPhaseUIActionType is null for value: %s", //$NON-NLS-1$
                            markAllTargetStatesPhaseTypeString));
        }

        return markAllTargetStatesPhaseType;
    }

    private final String _value;

    private MarkAllTargetStatesPhaseUIActionType(String value) {
        _value = value;
    }

    public String getValue() {
        return _value;
    }
}
