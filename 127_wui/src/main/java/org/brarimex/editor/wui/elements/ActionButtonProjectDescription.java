/*
 * Describes a project button and accepts only ActionButtonProjectEnum constants, so the narrowed
 * getActionButtonEnum cast always succeeds.
 */
package org.brarimex.editor.wui.elements;

public class ActionButtonProjectDescription extends ActionButtonDescription
{

    public ActionButtonProjectDescription(ActionButtonProjectEnum actionButtonEnum, ActionButtonStates.Enabled enabled)
    {
        // The short form starts visible, unpressed and not blocked, with only the enabled state
        // chosen by the caller.
        this(actionButtonEnum, ActionButtonStates.HIDDEN_FALSE, enabled, ActionButtonStates.PERMANENTLY_BLOCKED_FALSE,
                ActionButtonStates.PRESSED_FALSE);
    }

    public ActionButtonProjectDescription(ActionButtonProjectEnum actionButtonEnum, ActionButtonStates.Hidden hiden,
            ActionButtonStates.Enabled enabled, ActionButtonStates.PermanentlyBlocked permanentlyBlocked,
            ActionButtonStates.Pressed pressed)
    {
        super(actionButtonEnum, hiden, enabled, permanentlyBlocked, pressed);
    }

    @Override
    public ActionButtonProjectEnum getActionButtonEnum()
    {
        return (ActionButtonProjectEnum) super.getActionButtonEnum();
    }
}
