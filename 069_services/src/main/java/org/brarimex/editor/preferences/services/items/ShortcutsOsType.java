/*
 * Four platform kinds stored by the shortcut configuration item: one desktop and three marked
 * WEB_.
 */
package org.brarimex.editor.preferences.services.items;

public enum ShortcutsOsType {
    DESKTOP, WEB_OSX, WEB_UNIX, WEB_WIN;
}
