/*
 * Holds the icon preferences item and turns it into a small map for the UI.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.preferences.services.items.IconsConfigurationItem;

public class IconSettingsHolder {

    private static final String DISPLAY_TEXT = "displayText";

    private static final String ICON_SIZE = "iconSize";

    private IconsConfigurationItem _iconsItem;

    public IconsConfigurationItem getIconsItem() {
        return _iconsItem;
    }

    /**
     * Returns null when no item is set; otherwise returns a map with the icon size's name and the
     * display-text flag.
     */
    public Object getTransformedIcons() {
        if (getIconsItem() == null) {
            return null;
        }

        Map<String, Object> preferences = new HashMap<>();
        preferences.put(ICON_SIZE, getIconsItem().getIconSize().getName());
        preferences.put(DISPLAY_TEXT, getIconsItem().isDisplayText());
        return preferences;
    }

    public void setIconsItem(IconsConfigurationItem icons) {
        _iconsItem = icons;
    }

}
