/*
 * Lists the import-location choices shown in the dialog. Each choice has a localized label, a
 * string key exchanged with the view, and a display order. Two static tables, built once at class
 * load, serve lookups by key and ordered listing.
 */
package org.brarimex.editor.project.importproject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public enum ImportProjectLocationOptionUIType {

    PROJECTS_LOCATION(Messages.getString("ImportProjectLocationOptionUIType.0"), "projectsLocation", 0), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    NEXT_TO_GLP(Messages.getString("ImportProjectLocationOptionUIType.2"), "nextToGlp", 1), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    CUSTOM_LOCATION(Messages.getString("ImportProjectLocationOptionUIType.4"), "customLocation", 2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    /**
     * Keyed by the option string, for example "nextToGlp" maps to NEXT_TO_GLP. The enum constants
     * are created before this static block runs, so values() is complete here.
     */
    private static final Map<String, ImportProjectLocationOptionUIType> map = new HashMap<String, ImportProjectLocationOptionUIType>();
    static {
        for (ImportProjectLocationOptionUIType type : ImportProjectLocationOptionUIType.values()) {
            map.put(type.getOption(), type);
        }
    }

    /**
     * A copy sorted by the order ordinal, which leaves values() in declaration order. With
     * ordinals 0, 1 and 2 the result currently matches declaration order. Subtracting the ordinals
     * in the comparator is safe for such small ints.
     */
    private static final ImportProjectLocationOptionUIType[] sortedValues;
    static {
        ImportProjectLocationOptionUIType[] allOptions = ImportProjectLocationOptionUIType.values();
        sortedValues = Arrays.copyOf(allOptions, allOptions.length);
        Arrays.sort(sortedValues, (option1, option2) -> (option1.getOrderOrdinal() - option2.getOrderOrdinal()));
    }

    /**
     * Also throws when option is null, because the HashMap never holds a null key and therefore
     * returns null.
     */
    public static ImportProjectLocationOptionUIType parse(String option) {
        ImportProjectLocationOptionUIType result = map.get(option);
        if (result == null) {
            throw new IllegalArgumentException("ImportProjectLocationOption is null for option: " + option); //$NON-NLS-1$
        }
        return result;
    }

    /**
     * Returns the same shared array on every call, so callers must not reorder or overwrite its
     * elements.
     */
    public static ImportProjectLocationOptionUIType[] sortedValues() {
        return sortedValues;
    }

    private final String _displayText;
    private final String _option;
    private final int _orderOrdinal;

    private ImportProjectLocationOptionUIType(String displayText, String option, int orderOrdinal) {
        _displayText = displayText;
        _orderOrdinal = orderOrdinal;
        _option = option;
    }

    public String getDisplayText() {
        return _displayText;
    }

    public String getOption() {
        return _option;
    }

    @Override
    public String toString() {
        return name();
    }

    private int getOrderOrdinal() {
        return _orderOrdinal;
    }
}
