package org.brarimex.editor.tm.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

/**
 * Parameter for the load local TM and load remote TM dialog commands.
 */
public class LoadTmDialogDataParameters extends AbstractWuiControllerParameter {

    private InitDialogData _initDialogData;

    private String _mlProjectId;

    private boolean _modify;

    private String _targetLocale;

    private String _tmId;

    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    /**
     * 
     * Id of the needed MlProject
     */
    public String getMlProjectId() {
        return _mlProjectId;
    }

    /**
     * 
     * Code of the target locale whose TM is edited or loaded.
     */
    public String getTargetLocale() {
        return _targetLocale;
    }

    /**
     * 
     * Id of TM that will be edited if modify method return true. If modify
     * method return false this field can be null.
     */
    public String getTmId() {
        return _tmId;
    }

    public boolean isModify() {
        return _modify;
    }

    public void setInitDialogData(InitDialogData initDialogData) {
        _initDialogData = initDialogData;
    }

    public void setMlProjectId(String mlProjectId) {
        _mlProjectId = mlProjectId;
    }

    /**
     * 
     * @param modify
     *            if true mean that we need to modify current TM Otherwise if
     *            false we need show dialog for add new TM
     */
    public void setModify(boolean modify) {
        _modify = modify;
    }

    public void setTargetLocale(String targetLocale) {
        _targetLocale = targetLocale;
    }

    public void setTmId(String tmId) {
        _tmId = tmId;
    }
}
