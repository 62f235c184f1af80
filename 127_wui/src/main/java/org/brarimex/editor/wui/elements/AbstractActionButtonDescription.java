/*
 * Builds the state map of one action button and tracks whether it changed since that map was last
 * built. A subclass supplies the data part through getStatedButtonData, and
 * getStatedButtonDescription wraps it with the action name. It then clears the changed flag, so a
 * caller that sends only changed buttons must read isChanged before building the map.
 */
package org.brarimex.editor.wui.elements;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractActionButtonDescription
{

    public static final String ACTION_NAME = "actionName";

    public static final String ACTIVE = "active";

    public static final String ADDITIONAL_MENU_ITEMS = "additionalMenuItems";

    public static final String DATA = "data";
    
    private static final String PERSPECTIVE = "perspective";
    
    private AbstractActionButtonEnum _actionButtonEnum;

    private boolean _changed;

    protected AbstractActionButtonDescription(AbstractActionButtonEnum actionButtonEnum)
    {
        setActionButtonEnum(actionButtonEnum);
        // Starts as changed, so a new button is reported on the first check.
        setChanged(true);
    }

    public AbstractActionButtonEnum getActionButtonEnum()
    {
        return _actionButtonEnum;
    }

    public Map<String, Object> getStatedButtonDescription(boolean isRefreshNeeded)
    {
        Map<String, Object> statedButtonDescriptionMap = new HashMap<String, Object>();
        String actionName = getActionButtonEnum().getActionName();

        statedButtonDescriptionMap.put(ACTION_NAME, actionName);

        Map<String, Object> statedButtonData = getStatedButtonData(isRefreshNeeded);

        // For these three editor actions the data also gets perspective set to editorview, so
        // getStatedButtonData must return a mutable map.
        if (actionName.equals(ActionButtonEditorEnum.ANALYZE.getActionName())
                || actionName.equals(ActionButtonEditorEnum.EDITOR_RECALCULATE.getActionName())
                || actionName.equals(ActionButtonEditorEnum.PREVIEW_MENU.getActionName()))
        {
            statedButtonData.put(PERSPECTIVE, "editorview");
        }

        statedButtonDescriptionMap.put(DATA, statedButtonData);

        // Cleared only after the data is built, so any change flagged while building it is cleared
        // too.
        setChanged(false);

        return statedButtonDescriptionMap;
    }

    public boolean isChanged()
    {
        return _changed;
    }

    public void setChanged(boolean changed)
    {
        _changed = changed;
    }

    private void setActionButtonEnum(AbstractActionButtonEnum actionButtonEnum)
    {
        _actionButtonEnum = actionButtonEnum;
    }

    abstract protected Map<String, Object> getStatedButtonData(boolean isRefreshNeeded);
}
