/*
 * Names three icon sizes, each with a lowercase text name. parse maps a name back to its constant,
 * and toString gives the name.
 */
package org.brarimex.editor.preferences.services.items;

public enum IconsIconSizeEnum {
    ICON_LARGE("large"),
    ICON_MEDIUM("medium"),
    ICON_SMALL("small");
    
    /**
     * Scans every constant in declaration order. It returns null for an unknown name or for null,
     * unlike EditorLayoutViewType.parse, which throws, so callers must check the result.
     */
    public static IconsIconSizeEnum parse(String name) {
        for (IconsIconSizeEnum enumType : values()) {
            if (enumType.getName().equals(name)) {
                return enumType;
            }
        }
        
        return null;
    }
    
    private final String _name;
    
    private IconsIconSizeEnum(String name) {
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
