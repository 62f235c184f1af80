/*
 * Describes an editor button that starts not hidden and not pressed and carries an extra
 * enable-when-active-segment flag, which is not part of the stated data.
 */
package org.brarimex.editor.wui.elements;

public class ActionButtonEditorDescription extends ActionButtonDescription
{

    private boolean _enabledWhenActiveSegment;

    public ActionButtonEditorDescription(AbstractActionButtonEnum actionButtonEnum, ActionButtonStates.Enabled enabled,
            ActionButtonStates.EnableWhenActiveSegment enableWhenActiveSegment)
    {
        this(actionButtonEnum, enabled, enableWhenActiveSegment, ActionButtonStates.PERMANENTLY_BLOCKED_FALSE);
    }

    public ActionButtonEditorDescription(AbstractActionButtonEnum actionButtonEnum, ActionButtonStates.Enabled enabled,
            ActionButtonStates.EnableWhenActiveSegment enableWhenActiveSegment,
            ActionButtonStates.PermanentlyBlocked permanentlyBlocked)
    {
        super(actionButtonEnum, ActionButtonStates.HIDDEN_FALSE, enabled, permanentlyBlocked,
                ActionButtonStates.PRESSED_FALSE);

        // Runs after super, so with PERMANENTLY_BLOCKED_TRUE the setter's guard keeps the flag
        // false.
        setEnabledWhenActiveSegment(ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_TRUE == enableWhenActiveSegment);
    }

    @Override
    public ActionButtonEditorEnum getActionButtonEnum()
    {
        // The constructor accepts any AbstractActionButtonEnum, so callers must pass an
        // ActionButtonEditorEnum or this cast throws ClassCastException.
        return (ActionButtonEditorEnum) super.getActionButtonEnum();
    }

    public boolean isEnabledWhenActiveSegment()
    {
        return _enabledWhenActiveSegment;
    }

    /**
     * Final, so the call from the constructor always runs this body.
     */
    public final void setEnabledWhenActiveSegment(boolean shouldEnableWhenActiveSegment)
    {
        // Unlike the other setters, this one never marks the button changed.
        if (!isPermanentlyBlocked() && isEnabledWhenActiveSegment() != shouldEnableWhenActiveSegment)
        {
            _enabledWhenActiveSegment = shouldEnableWhenActiveSegment;
        }
    }
}
