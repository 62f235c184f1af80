/*
 * Holds a message-dialog request and, once a button is chosen, its answer.
 * OpenMessageDialogController validates the request part. The answer part (the clicked flag,
 * server button and checkbox state) is filled by WarningPreprocessor from the dialog response, or
 * by the controller itself when the duplicate-shortcut warning is disabled.
 */
package org.brarimex.editor.actions.pending;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;

public class OpenMessageDialogParameters extends AbstractWuiControllerParameter {

    private ButtonDescription[] _buttonDescriptions;
    /**
     * Boxed so that null means unset, in which case the controller closes on the last button; the
     * setter takes a plain int, so once set it cannot be cleared.
     */
    private Integer _closeMessageButtonId;
    private WuiMessageDialogParam.DialogType _dialogType;
    private String _doNotWarnMeAgainType;
    /**
     * Defaults to 0 and is passed unchanged to the dialog as its focus id.
     */
    private int _focusId;
    private String _message;
    /**
     * False on the first pass, which opens the dialog; when true, serverButtonDescription is taken
     * as the answer.
     */
    private boolean _messageButtonClicked;
    private String _title;
    private ButtonDescription serverButtonDescription;
    /**
     * Ticked state of the do-not-warn checkbox, copied from the dialog response.
     */
    private boolean _doNotWarnAgain;

    public ButtonDescription[] getButtonDescriptions() {
        return _buttonDescriptions;
    }

    public Integer getCloseMessageButtonId() {
        return _closeMessageButtonId;
    }

    public WuiMessageDialogParam.DialogType getDialogType() {
        return _dialogType;
    }

    public String getDoNotWarnMeAgainType() {
        return _doNotWarnMeAgainType;
    }

    public int getFocusId() {
        return _focusId;
    }

    public String getMessage() {
        return _message;
    }

    public ButtonDescription getServerButtonDescription() {
        return serverButtonDescription;
    }

    public String getTitle() {
        return _title;
    }

    public boolean isDoNotWarnAgain() {
        return _doNotWarnAgain;
    }

    public boolean isMessageButtonClicked() {
        return _messageButtonClicked;
    }

    public void setButtonDescriptions(ButtonDescription[] buttonDescriptions) {
        _buttonDescriptions = buttonDescriptions;
    }

    public void setCloseMessageButtonId(int closeMessageButtonId) {
        _closeMessageButtonId = closeMessageButtonId;
    }

    public void setDialogType(WuiMessageDialogParam.DialogType dialogType) {
        _dialogType = dialogType;
    }

    public void setDoNotWarnAgain(boolean doNotWarnAgain) {
        _doNotWarnAgain = doNotWarnAgain;
    }

    public void setDoNotWarnMeAgainType(String doNotWarnMeAgainType) {
        _doNotWarnMeAgainType = doNotWarnMeAgainType;
    }

    public void setFocusId(int focusId) {
        _focusId = focusId;
    }

    public void setMessage(String message) {
        _message = message;
    }

    public void setMessageButtonClicked(boolean closeWarningDialog) {
        _messageButtonClicked = closeWarningDialog;
    }

    public void setServerButtonDescription(
            ButtonDescription serverButtonDescription) {
        this.serverButtonDescription = serverButtonDescription;
    }

    public void setTitle(String title) {
        _title = title;
    }
}
