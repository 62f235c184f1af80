/*
 * Moves the toolbar icon settings, icon size and whether text is shown, between
 * IconsConfigurationItem and a preference map or JSON object. Icon size travels as its name string
 * and is parsed back with IconsIconSizeEnum.parse. For types other than FACTORY and DUMMY, every
 * perspective then gets the new icons and has its state recreated.
 */
package org.brarimex.editor.preferences.transformer;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.preferences.services.PreferenceTransformerHelper;
import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.PreferencesType;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.preferences.services.items.IconsConfigurationItem;
import org.brarimex.editor.preferences.services.items.IconsIconSizeEnum;
import org.brarimex.editor.wui.elements.perspective.WuiPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspectiveCollector;

public class IconsPreferenceTransformer extends AbstractWuiPreferenceTransformer {

    protected static final String DISPLAY_TEXT = "displayText";

    protected static final String ICON_SIZE = "iconSize";

    @Override
    public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config)
            throws PreferencesTransformerException {
        Map<String, Object> preferences = new HashMap<String, Object>();
        IconsConfigurationItem item = config.getItemHolder().getProjectConfigurationItem(IconsConfigurationItem.class);

        // The size is written as its name, which updatePreferences also uses as the default when
        // reading it back.
        preferences.put(ICON_SIZE, item.getIconSize().getName());
        preferences.put(DISPLAY_TEXT, item.isDisplayText());

        return preferences;
    }

    /**
     * Throws PreferencesTransformerException for a null object; a non-JsonObject fails at the
     * cast.
     */
    public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration config)
            throws PreferencesTransformerException {
        Object obj = config.getJsonPreferences();
        PreferencesType type = config.getType();

        if (obj == null) {
            throw new PreferencesTransformerException("Null preferences object");
        }

        IconsConfigurationItem item = config.getItemHolder().getProjectConfigurationItem(IconsConfigurationItem.class);

        JsonObject json = (JsonObject) obj;

        // The current size's name is the default string, and that string is parsed back into the
        // size enum.
        item.setIconSize(IconsIconSizeEnum.parse(PreferenceTransformerHelper.getString(json, ICON_SIZE, item
                .getIconSize().getName())));

        item.setDisplayText(PreferenceTransformerHelper.getBoolean(json, DISPLAY_TEXT, item.isDisplayText()));

        config.getItemHolder().updateProjectConfigurationItem(item);

        // Unlike the editor layout transformer, this refresh does not check whether the item
        // changed; it runs for every update whose type is not FACTORY or DUMMY.
        if ((PreferencesType.FACTORY != type) && (PreferencesType.DUMMY != type)) {
            WuiPerspectiveCollector perspectiveCollector = getWuiElementHolder().getElement(
                    WuiPerspectiveCollector.class);
            List<WuiPerspective> perspectives = perspectiveCollector.getPerspectives();
            // Each perspective is updated and has its state recreated, not only the active one.
            for (WuiPerspective wuiPerspective : perspectives) {
                wuiPerspective.setIcons(item);
                createState(wuiPerspective);
            }
        }

        return Collections.emptyList();
    }
}
