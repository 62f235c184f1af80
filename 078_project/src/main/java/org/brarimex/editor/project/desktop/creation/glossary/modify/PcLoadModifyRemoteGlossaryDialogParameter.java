/*
 * Carries the request data for the modify-remote-glossary dialog as a plain bean with no checks of
 * its own. The controller requires a non-empty current glossary id, non-null init dialog data,
 * non-empty already-added ids and target locales, and valid locale codes. It passes the lists and
 * init data into the view model unchanged.
 */
package org.brarimex.editor.project.desktop.creation.glossary.modify;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class PcLoadModifyRemoteGlossaryDialogParameter extends AbstractWuiControllerParameter {

    /**
     * Must hold at least one id, otherwise the controller rejects the request.
     */
    private List<String> _alreadyAddedGlossaryIds;

    private String _currentGlossaryId;

    private InitDialogData _initDialogData;

    private String _projectSourceLocale;

    private List<String> _projectTargetLocales;

    /**
     * Defaults to false. When true, the dialog shows the glossary as read-only whatever the server
     * reports, but the checkbox stays editable unless the server itself is read-only.
     */
    private boolean _readOnly;

    public List<String> getAlreadyAddedGlossaryIds() {
        return _alreadyAddedGlossaryIds;
    }

    public String getCurrentGlossaryId() {
        return _currentGlossaryId;
    }

    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    public String getProjectSourceLocale() {
        return _projectSourceLocale;
    }

    public List<String> getProjectTargetLocales() {
        return _projectTargetLocales;
    }

    public boolean isReadOnly() {
        return _readOnly;
    }

    public void setAlreadyAddedGlossaryIds(List<String> alreadyAddedGlossaryIds) {
        _alreadyAddedGlossaryIds = alreadyAddedGlossaryIds;
    }

    public void setCurrentGlossaryId(String currentGlossaryId) {
        _currentGlossaryId = currentGlossaryId;
    }

    public void setInitDialogData(InitDialogData initDialogData) {
        _initDialogData = initDialogData;
    }

    public void setProjectSourceLocale(String projectSourceLocale) {
        _projectSourceLocale = projectSourceLocale;
    }

    public void setProjectTargetLocales(List<String> projectTargetLocales) {
        _projectTargetLocales = projectTargetLocales;
    }

    public void setReadOnly(boolean readOnly) {
        _readOnly = readOnly;
    }

}
