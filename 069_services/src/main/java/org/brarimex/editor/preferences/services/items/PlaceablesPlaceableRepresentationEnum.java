/*
 * Ties each of the three placeable representations to its stored string name, which toString also
 * returns.
 */
package org.brarimex.editor.preferences.services.items;

public enum PlaceablesPlaceableRepresentationEnum {
    PLACEABLE_FULL_NAME("placeableFullName"), //$NON-NLS-1$
    PLACEABLE_NUMBERING("placeableNumbering"), //$NON-NLS-1$
    PLACEABLE_SHORT_NAME("placeableShortName"); //$NON-NLS-1$

    /**
     * Matching is exact and case-sensitive: "PlaceableShortName" finds nothing and yields null.
     * Null input also yields null, because equals(null) is false.
     */
    public static PlaceablesPlaceableRepresentationEnum parse(String name) {
        for (PlaceablesPlaceableRepresentationEnum enumType : PlaceablesPlaceableRepresentationEnum.values()) {
            if (enumType.getName().equals(name)) {
                return enumType;
            }
        }

        return null;
    }

    private final String _name;

    private PlaceablesPlaceableRepresentationEnum(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    @Override
    public String toString() {
        return _name;
    }

}
