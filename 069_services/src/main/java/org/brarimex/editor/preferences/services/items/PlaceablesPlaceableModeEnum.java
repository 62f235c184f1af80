/*
 * Ties each of the two placeable modes to the string name it is stored under; parse turns a stored
 * name back into a constant.
 */
package org.brarimex.editor.preferences.services.items;

public enum PlaceablesPlaceableModeEnum {
    PLACEABLE_FORMATTING("placeableFormatting"), //$NON-NLS-1$
    PLACEABLE_NON_FORMATTING("placeableNonFormatting"); //$NON-NLS-1$

    /**
     * Scans values() in order. An unknown or null name returns null instead of throwing, so
     * callers must check the result.
     */
    public static PlaceablesPlaceableModeEnum parse(String name) {
        for (PlaceablesPlaceableModeEnum enumType : PlaceablesPlaceableModeEnum.values()) {
            if (enumType.getName().equals(name)) {
                return enumType;
            }
        }

        return null;
    }

    private String _name;

    private PlaceablesPlaceableModeEnum(String name) {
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
