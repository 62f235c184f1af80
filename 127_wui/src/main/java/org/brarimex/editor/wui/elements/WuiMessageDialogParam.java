package org.brarimex.editor.wui.elements;

import java.util.Arrays;
import java.util.List;

import org.brarimex.editor.commons.utils.MessageContentHelper;

/**
 * Parameters of a message dialog: type, title, message, buttons, focus and check box settings.
 */
public class WuiMessageDialogParam {
    public static enum DialogType {
        ERROR, INFO, WARNING
    }

    /**
     * Button and title texts are resolved once at class load from the message bundle.
     */
    public static final String CANCEL_BUTTON_VIEWABLE = Messages.getString("WuiDialogParam.0"); //$NON-NLS-1$
    public static final String CONTINUE_BUTTON_VIEWABLE = Messages.getString("WuiDialogParam.9"); //$NON-NLS-1$
    public static final String CLOSE_BUTTON_VIEWABLE = Messages.getString("WuiDialogParam.1"); //$NON-NLS-1$
    public static final String ERROR_TITLE_VIEWABLE = Messages.getString("WuiDialogParam.5"); //$NON-NLS-1$
    public static final String INFO_TITLE_VIEWABLE = Messages.getString("WuiDialogParam.7"); //$NON-NLS-1$
    public static final String NO_BUTTON_VIEWABLE = Messages.getString("WuiDialogParam.2"); //$NON-NLS-1$
    public static final String OK_BUTTON_VIEWABLE = Messages.getString("WuiDialogParam.3"); //$NON-NLS-1$
    public static final String WARNING_TITLE_VIEWABLE = Messages.getString("WuiDialogParam.6"); //$NON-NLS-1$
    public static final String YES_BUTTON_VIEWABLE = Messages.getString("WuiDialogParam.4"); //$NON-NLS-1$
    public static final String DO_NOT_WARN_ME_AGAIN_VIEWABLE = Messages.getString("WuiDialogParam.8");

    private final String[] _buttons;
    private final ExecutorCallType _callType;
    private final boolean _checkBoxChecked;
    private int _closeMessageButtonId;
    private final DialogType _dialogType;
    private boolean _enableFocus;
    private final int _focusId;
    private final List<Object> _message;
    private final String _pendingId;
    private final boolean _showCheckBox;
    private final String _title;
    private String _checkBoxMessage;

    /**
     * 
     * @param pendingId
     * @param callType
     * @param dialogType
     * @param title
     * @param message
     * @param showcheckbox
     * @param checkBoxChecked
     * @param enableFocus
     * @param focusId
     *            The id of the button should get focus
     * @param closeMessageButtonId
     *            The id of the button should be click if user press ESC button
     * @param buttons
     */
    public WuiMessageDialogParam(final String pendingId, final ExecutorCallType callType, final DialogType dialogType,
            final String title, final List<Object> message, final boolean showcheckbox,
            final boolean checkBoxChecked, final boolean enableFocus, final int focusId,
            final int closeMessageButtonId, final String[] buttons) {
        // Uses the default "do not warn me again" text for the check box.
        this(pendingId, callType, dialogType, title, message, showcheckbox, DO_NOT_WARN_ME_AGAIN_VIEWABLE,
                checkBoxChecked, enableFocus, focusId, closeMessageButtonId, buttons);
    }

    /**
     * This is the advanced and base constructor for all message dialogs
     * 
     * @param pendingId
     * @param callType
     * @param dialogType
     * @param title
     * @param message
     * @param showcheckbox
     * @param checkBoxMessage
     * @param checkBoxChecked
     * @param enableFocus
     * @param focusId
     *            The id of the button should get focus
     * @param closeMessageButtonId
     *            The id of the button should be click if user press ESC button
     * @param buttons
     */
    public WuiMessageDialogParam(final String pendingId, final ExecutorCallType callType, final DialogType dialogType,
            final String title, final List<Object> message, final boolean showcheckbox,
            final String checkBoxMessage, final boolean checkBoxChecked, final boolean enableFocus,
            final int focusId, final int closeMessageButtonId, final String... buttons) {

        _pendingId = pendingId;

        _callType = callType;
        _dialogType = dialogType;
        _title = title;
        _message = message;

        _showCheckBox = showcheckbox;
        _checkBoxMessage = checkBoxMessage;
        _checkBoxChecked = checkBoxChecked;
        _enableFocus = enableFocus;

        int tempFocusId = focusId;
        // A focus index past the last button falls back to the first button; a negative index is
        // kept as given.
        if (tempFocusId >= buttons.length) {
            tempFocusId = 0;
        }
        _focusId = tempFocusId;

        int tempCloseMessageButtonId = closeMessageButtonId;
        // An escape index past the end is clamped to the last button, e.g. 5 with 3 buttons gives
        // 2; with no buttons it becomes -1.
        if (tempCloseMessageButtonId >= buttons.length) {
            tempCloseMessageButtonId = buttons.length - 1;
        }
        _closeMessageButtonId = tempCloseMessageButtonId;
        // The array is stored as passed, not copied, so later changes by the caller show through
        // getButtons.
        _buttons = buttons;
    }

    /**
     * 
     * @param pendingId
     * @param callType
     * @param dialogType
     * @param title
     * @param message
     * @param showcheckbox
     * @param checkBoxChecked
     * @param enableFocus
     * @param focusId
     *            The id of the button should get focus
     * @param closeMessageButtonId
     *            The id of the button should be click if user press ESC button
     * @param buttons
     */
    public WuiMessageDialogParam(final String pendingId, final ExecutorCallType callType, final DialogType dialogType,
            final String title, final String message, final boolean showcheckbox, final boolean checkBoxChecked,
            final boolean enableFocus, final int focusId, final int closeMessageButtonId, final String... buttons) {
        // A text message is wrapped as a single-fragment list built by MessageContentHelper.
        this(pendingId, callType, dialogType, title,
                Arrays.asList(new Object[] { MessageContentHelper.prepareTextMessageFragment(message) }),
                showcheckbox, DO_NOT_WARN_ME_AGAIN_VIEWABLE, checkBoxChecked, enableFocus, focusId,
                closeMessageButtonId, buttons);
    }

    /**
     * 
     * @param pendingId
     * @param callType
     * @param dialogType
     * @param title
     * @param message
     * @param showcheckbox
     * @param checkBoxChecked
     * @param buttons
     */
    public WuiMessageDialogParam(final String pendingId, final ExecutorCallType callType, final DialogType dialogType,
            final String title, final String message, final boolean showcheckbox, final boolean checkBoxChecked,
            final String... buttons) {
        // Defaults: focus enabled on the first button, and escape maps to the last button.
        this(pendingId, callType, dialogType, title,
                Arrays.asList(new Object[] { MessageContentHelper.prepareTextMessageFragment(message) }),
                showcheckbox, DO_NOT_WARN_ME_AGAIN_VIEWABLE, checkBoxChecked, true, 0, buttons.length - 1, buttons);
    }

    /**
     * 
     * @param pendingId
     * @param callType
     * @param dialogType
     * @param title
     * @param message
     * @param enableFocus
     * @param focusId
     *            The id of the button should get focus
     * @param closeMessageButtonId
     *            The id of the button should be click if user press ESC button
     * @param buttons
     */
    public WuiMessageDialogParam(final String pendingId, final ExecutorCallType callType, final DialogType dialogType,
            final String title, final String message, final boolean enableFocus, final int focusId,
            final int closeMessageButtonId, final String... buttons) {
        this(pendingId, callType, dialogType, title,
                Arrays.asList(new Object[] { MessageContentHelper.prepareTextMessageFragment(message) }),
                false, DO_NOT_WARN_ME_AGAIN_VIEWABLE, false, enableFocus, focusId, closeMessageButtonId, buttons);
    }

    /**
     * 
     * @param pendingId
     * @param callType
     * @param dialogType
     * @param title
     * @param message
     * @param showcheckbox
     * @param checkBoxMessage
     * @param checkBoxChecked
     * @param enableFocus
     * @param focusId
     *            The id of the button should get focus
     * @param closeMessageButtonId
     *            The id of the button should be click if user press ESC button
     * @param buttons
     */
    public WuiMessageDialogParam(final String pendingId, final ExecutorCallType callType, final DialogType dialogType,
            final String title, final String message, final boolean showcheckbox, final String checkBoxMessage,
            final boolean checkBoxChecked, final boolean enableFocus, final int focusId,
            final int closeMessageButtonId, final String... buttons) {
        this(pendingId, callType, dialogType, title,
                Arrays.asList(new Object[] { MessageContentHelper.prepareTextMessageFragment(message) }),
                showcheckbox, checkBoxMessage, checkBoxChecked, enableFocus, focusId, closeMessageButtonId, buttons);

    }

    /**
     * 
     * @param pendingId
     * @param callType
     * @param dialogType
     * @param title
     * @param message
     * @param buttons
     */
    public WuiMessageDialogParam(final String pendingId, final ExecutorCallType callType, final DialogType dialogType,
            final String title, final String message, final String... buttons) {
        // Defaults: no check box, focus on the first button, and escape on the last button.
        this(pendingId, callType, dialogType, title,
                Arrays.asList(new Object[] { MessageContentHelper.prepareTextMessageFragment(message) }),
                false, DO_NOT_WARN_ME_AGAIN_VIEWABLE, false, true, 0, buttons.length - 1, buttons);
    }

    /**
     * @return the buttons
     */
    public String[] getButtons() {
        // Returns the internal array; writing to it changes this dialog's buttons.
        return _buttons;
    }

    /**
     * @return the callType
     */
    public ExecutorCallType getCallType() {
        return _callType;
    }

    /**
     * @return the checkBoxMessage
     */
    public String getCheckBoxMessage() {
        return _checkBoxMessage;
    }

    /**
     * @return the closeMessageButtonId
     */
    public int getCloseMessageButtonId() {
        return _closeMessageButtonId;
    }

    /**
     * @return the dialogType
     */
    public DialogType getDialogType() {
        return _dialogType;
    }

    /**
     * @return the Focus
     */
    public int getFocus() {
        return _focusId;
    }

    /**
     * @return the message
     */
    public List<Object> getMessage() {
        return _message;
    }

    /**
     * @return the pendingId
     */
    public String getPendingId() {
        return _pendingId;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return _title;
    }

    /**
     * @return the checkBoxChecked
     */
    public boolean isCheckBoxChecked() {
        return _checkBoxChecked;
    }

    /**
     * @return the enableFocus
     */
    public boolean isEnableFocus() {
        return _enableFocus;
    }

    /**
     * @return the showCheckBox
     */
    public boolean isShowCheckBox() {
        return _showCheckBox;
    }

    /**
     * @param checkBoxMessage
     *            the checkBoxMessage to set
     */
    public void setCheckBoxMessage(final String checkBoxMessage) {
        _checkBoxMessage = checkBoxMessage;
    }

    /**
     * @param closeMessageButtonId
     *            the closeMessageButtonId to set
     */
    public void setCloseMessageButtonId(final int closeMessageButtonId) {
        // The setter skips the range clamp done in the constructor, so any index is accepted here.
        _closeMessageButtonId = closeMessageButtonId;
    }

    /**
     * @param enableFocus
     *            the enableFocus to set
     */
    public void setEnableFocus(final boolean enableFocus) {
        _enableFocus = enableFocus;
    }
}
