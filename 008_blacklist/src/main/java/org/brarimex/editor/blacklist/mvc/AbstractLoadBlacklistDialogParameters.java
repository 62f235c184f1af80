/*
 * Holds the request fields shared by the blacklist dialog controllers: dialog init data, ML
 * project id and target locale code. checkBasicParams requires the first two.
 */
package org.brarimex.editor.blacklist.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class AbstractLoadBlacklistDialogParameters extends AbstractWuiControllerParameter {

    private InitDialogData _initDialogData;

    private String _mlProjectId;

    /**
     * Target locale as a code string; the load controller treats an empty value as all of the
     * project's target locales.
     */
    private String _targetLocale;

    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    public String getMlProjectId() {
        return _mlProjectId;
    }

    public String getTargetLocale() {
        return _targetLocale;
    }

    public void setInitDialogData(InitDialogData initDialogData) {
        _initDialogData = initDialogData;
    }

    public void setMlProjectId(String mlProjectId) {
        _mlProjectId = mlProjectId;
    }

    public void setTargetLocale(String targetLocale) {
        _targetLocale = targetLocale;
    }
}
