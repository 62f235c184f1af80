/*
 * Request parameters for opening the preferences dialog. activeCard, blockOther and
 * prefDialogTitle let the controller build its own dialog data, while initDialogData is the
 * fallback used when any of those three is null.
 */
package org.brarimex.editor.preferences.mvc;

import org.brarimex.editor.browserwindow.services.InitDialogData;

public class InitializePreferencesDialogParameters extends AbstractPreferencesParameter {

    private String _activeCard;

    /**
     * A Boolean rather than a boolean, so that leaving it unset yields null and selects the
     * initDialogData fallback.
     */
    private Boolean _blockOther;

    /**
     * Read only when activeCard, blockOther or prefDialogTitle is null.
     */
    private InitDialogData _initDialogData;

    /**
     * Must be non-empty for USER preferences and must name the currently opened MlProject.
     */
    private String _mlProjectId;

    private String _prefDialogTitle;

    public String getActiveCard() {
        return _activeCard;
    }

    public Boolean getBlockOther() {
        return _blockOther;
    }

    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    public String getMlProjectId() {
        return _mlProjectId;
    }

    public String getPrefDialogTitle() {
        return _prefDialogTitle;
    }

    public void setActiveCard(String activeCard) {
        _activeCard = activeCard;
    }

    public void setBlockOther(Boolean blockOther) {
        _blockOther = blockOther;
    }

    public void setInitDialogData(InitDialogData initDialogData) {
        _initDialogData = initDialogData;
    }

    public void setMlProjectId(String mlProjectId) {
        _mlProjectId = mlProjectId;
    }

    public void setPrefDialogTitle(String prefDialogTitle) {
        _prefDialogTitle = prefDialogTitle;
    }

}
