/*
 * Names the four shortcut schemes. Each has a stored key name and a display label that is fetched
 * from the message bundle when the enum class loads.
 */
package org.brarimex.editor.preferences.services.items;

public enum ShortcutsKeySchemeEnum {
    CLASIC("classic", Messages.getString("ShortcutsKeySchemeEnum.0")), //$NON-NLS-1$ //$NON-NLS-2$
    SDLX("sdlx", Messages.getString("ShortcutsKeySchemeEnum.1")), //$NON-NLS-1$ //$NON-NLS-2$
    TRADOS("trados", Messages.getString("ShortcutsKeySchemeEnum.2")), //$NON-NLS-1$ //$NON-NLS-2$
    WORDFAST("wordfast", Messages.getString("ShortcutsKeySchemeEnum.3")); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Looks up by stored name, not by display label: parse("classic") returns the first constant,
     * while a label passed in returns null. Unknown or null names also return null.
     */
    public static ShortcutsKeySchemeEnum parse(final String name) {
        for (final ShortcutsKeySchemeEnum enumType : ShortcutsKeySchemeEnum.values()) {
            if (enumType.getName().equals(name)) {
                return enumType;
            }
        }

        return null;
    }

    private final String _display;

    private final String _name;

    private ShortcutsKeySchemeEnum(final String name, final String display) {
        _name = name;
        _display = display;
    }

    public String getDisplay() {
        return _display;
    }

    public String getName() {
        return _name;
    }
}
