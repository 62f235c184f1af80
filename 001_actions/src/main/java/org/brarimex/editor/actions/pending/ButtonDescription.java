/*
 * Describes one message-dialog button as four strings. OpenMessageDialogController requires a
 * non-empty button name and rejects a listed button that sets both an affected perspective and an
 * affected dialog id. When uiMethodAfter is present, the controller uses it to build a response
 * aimed at whichever of those two targets is set.
 */
package org.brarimex.editor.actions.pending;

public class ButtonDescription {

    private String _affectedDialogId;

    private String _affectedPerspective;

    private String _buttonName;

    private String _uiMethodAfter;

    public String getAffectedDialogId() {
        return _affectedDialogId;
    }

    public String getAffectedPerspective() {
        return _affectedPerspective;
    }

    public String getButtonName() {
        return _buttonName;
    }

    public String getUiMethodAfter() {
        return _uiMethodAfter;
    }

    public void setAffectedDialogId(String affectedDialogId) {
        _affectedDialogId = affectedDialogId;
    }

    public void setAffectedPerspective(String affectedPerspective) {
        _affectedPerspective = affectedPerspective;
    }

    public void setButtonName(String buttonName) {
        _buttonName = buttonName;
    }

    public void setUiMethodAfter(String uiMethodAfter) {
        _uiMethodAfter = uiMethodAfter;
    }
}
