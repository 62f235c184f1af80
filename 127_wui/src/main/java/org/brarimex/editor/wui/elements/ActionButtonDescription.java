/*
 * Holds the hidden, enabled, pressed, permanently blocked and custom states of a plain button and
 * states them as data. Every setter does nothing while the button is permanently blocked, so
 * blocking freezes all states. The other setters mark the button changed only when they store a
 * different value.
 */
package org.brarimex.editor.wui.elements;

import java.util.HashMap;
import java.util.Map;

public class ActionButtonDescription extends AbstractActionButtonDescription
{

    public static final String BLOCKED = "blocked";

    public static final String CUSTOM = "custom";

    public static final String ENABLED = "enabled";

    public static final String HIDDEN = "hidden";

    public static final String PRESSED = "pressed";

    private Object _custom;

    private boolean _enabled;

    private boolean _hidden;

    private boolean _permanentlyBlocked;

    private boolean _pressed;

    public ActionButtonDescription(AbstractActionButtonEnum actionButtonEnum, ActionButtonStates.Hidden hidden,
            ActionButtonStates.Enabled enabled, ActionButtonStates.PermanentlyBlocked permanentlyBlocked,
            ActionButtonStates.Pressed pressed)
    {
        super(actionButtonEnum);

        changeButton(hidden, enabled, permanentlyBlocked, pressed);
    }

    public Object getCustom()
    {
        return _custom;
    }

    /**
     * Returns null here, so CUSTOM is stated as null unless a subclass overrides this; the custom
     * field itself is not stated.
     */
    public Object getStatedCustom()
    {
        return null;
    }

    public boolean isEnabled()
    {
        return _enabled;
    }

    public boolean isHidden()
    {
        return _hidden;
    }

    public boolean isPermanentlyBlocked()
    {
        return _permanentlyBlocked;
    }

    public boolean isPressed()
    {
        return _pressed;
    }

    public void setCustom(Object custom)
    {
        // Compared by reference, so an equal but distinct object still counts as a change.
        if (!isPermanentlyBlocked() && getCustom() != custom)
        {
            _custom = custom;

            setChanged(true);
        }
    }

    public void setEnabled(boolean enabled)
    {
        if (!isPermanentlyBlocked() && isEnabled() != enabled)
        {
            _enabled = enabled;

            setChanged(true);
        }
    }

    public void setHidden(boolean hidden)
    {
        if (!isPermanentlyBlocked() && isHidden() != hidden)
        {
            _hidden = hidden;

            setChanged(true);
        }
    }

    public void setPermanentlyBlocked(boolean permanentlyBlocked)
    {
        // Once true the flag can never be reset, since this check fails on every later call. While
        // unblocked, any call marks the button changed, even with the same value.
        if (!isPermanentlyBlocked())
        {
            _permanentlyBlocked = permanentlyBlocked;

            setChanged(true);
        }
    }

    public void setPressed(boolean pressed)
    {
        if (!isPermanentlyBlocked() && isPressed() != pressed)
        {
            _pressed = pressed;

            setChanged(true);
        }
    }

    private void changeButton(ActionButtonStates.Hidden hidden, ActionButtonStates.Enabled enabled,
            ActionButtonStates.PermanentlyBlocked permanentlyBlocked, ActionButtonStates.Pressed pressed)
    {
        // Blocked is applied last so these three states are stored first; if
        // PERMANENTLY_BLOCKED_TRUE were applied earlier, the three setters would be skipped and
        // leave all three false.
        setHidden(ActionButtonStates.HIDDEN_TRUE == hidden);
        setEnabled(ActionButtonStates.ENABLED_TRUE == enabled);
        setPressed(ActionButtonStates.PRESSED_TRUE == pressed);
        setPermanentlyBlocked(ActionButtonStates.PERMANENTLY_BLOCKED_TRUE == permanentlyBlocked);
    }

    @Override
    protected Map<String, Object> getStatedButtonData(boolean isRefreshNeeded)
    {
        // Keys are BLOCKED, ENABLED, HIDDEN, PRESSED and CUSTOM; the base class may add
        // perspective to this map.
        Map<String, Object> buttonDescriptionData = new HashMap<String, Object>();

        buttonDescriptionData.put(BLOCKED, isPermanentlyBlocked());
        buttonDescriptionData.put(ENABLED, isEnabled());
        buttonDescriptionData.put(HIDDEN, isHidden());
        buttonDescriptionData.put(PRESSED, isPressed());
        buttonDescriptionData.put(CUSTOM, getStatedCustom());

        return buttonDescriptionData;
    }
}
