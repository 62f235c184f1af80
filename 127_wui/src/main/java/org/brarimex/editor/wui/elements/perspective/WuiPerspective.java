/*
 * A perspective is a WuiElement that carries its own action bar, color, icon and shortcut
 * configuration items, a string-to-string branding map, a JS logging level and a JS debug wait
 * given in milliseconds. It also exposes an id, a window id and a perspective name. The setters do
 * not mirror the getter names: setActionBar pairs with getActionBarConfigurationItem,
 * setBrandingData with getUiBranding, setShortcuts with getShortuctConfigurationItem, and
 * setColors and setIcons with their ConfigurationItem getters.
 * updatePerspectiveWithNativeDialogData applies a string-to-object map in a single call.
 */
package org.brarimex.editor.wui.elements.perspective;

import java.util.Map;

import org.brarimex.editor.preferences.services.items.ActionBarProjectConfigurationItem;
import org.brarimex.editor.preferences.services.items.ColorsConfigurationItem;
import org.brarimex.editor.preferences.services.items.IconsConfigurationItem;
import org.brarimex.editor.preferences.services.items.ShortcutKeysConfigurationItem;
import org.brarimex.editor.wui.services.WuiElement;

public interface WuiPerspective extends WuiElement {

    public ActionBarProjectConfigurationItem getActionBarConfigurationItem();

    public ColorsConfigurationItem getColorsConfigurationItem();

    public IconsConfigurationItem getIconsConfigurationItem();

    public String getId();

    long getJsDebugWaitForRequestMiliseconds();

    public String getJsLoggingLevel();

    public String getPerspectiveName();

    public ShortcutKeysConfigurationItem getShortuctConfigurationItem();

    public Map<String, String> getUiBranding();

    public String getWindowId();

    public void setActionBar(ActionBarProjectConfigurationItem actionBarConfigurationItem);

    public void setBrandingData(Map<String, String> uiBranding);

    public void setColors(ColorsConfigurationItem colors);

    public void setIcons(IconsConfigurationItem icons);

    public void setJsDebugWaitForRequestMiliseconds(long jsDebugWaitForRequestMiliseconds);

    public void setJsLoggingLevel(String jsLoggingLevel);

    public void setShortcuts(ShortcutKeysConfigurationItem shortuctConfigurationItem);

    public void updatePerspectiveWithNativeDialogData(Map<String, Object> updateWithDateMap);

}
