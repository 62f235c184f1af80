/*
 * Plain bean holding the request fields shared by every native dialog parameter.
 * checkAbstractParam requires desktop to be true and at least one of dialogId or
 * affectedPerspective to be non-empty. notifyRegularEnd routes the result by those two fields and
 * copies uiMethodAfter into the model.
 */
package org.brarimex.editor.nativedialogs.commons;

public class AbstractNativeDialogActionParam {

    private String _additionalServerData;

    private String _affectedPerspective;

    private boolean _desktop;

    private String _dialogId;

    private String _uiMethodAfter;

    public String getAdditionalServerData() {
        return _additionalServerData;
    }

    public String getAffectedPerspective() {
        return _affectedPerspective;
    }

    public String getDialogId() {
        return _dialogId;
    }

    public String getUiMethodAfter() {
        return _uiMethodAfter;
    }

    public boolean isDesktop() {
        return _desktop;
    }

    public void setAdditionalServerData(String additionalServerData) {
        _additionalServerData = additionalServerData;
    }

    public void setAffectedPerspective(String affectedPerspective) {
        _affectedPerspective = affectedPerspective;
    }

    public void setDesktop(boolean desktop) {
        _desktop = desktop;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setUiMethodAfter(String uiMethodAfter) {
        _uiMethodAfter = uiMethodAfter;
    }
}
