/*
 * Carries the request data for the load-or-create local TM dialog. The controller rejects it
 * unless initDialogData, a valid source locale, a non-empty list of valid target codes and both TM
 * id lists are all present.
 */
package org.brarimex.editor.project.desktop.creation.tm;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class PcLoadCreateLocalTmParameter extends AbstractWuiControllerParameter {
    /**
     * Ids passed to the dialog model unchanged.
     */
    private List<String> _alreadyAddedTmIds;

    private InitDialogData _initDialogData;

    /**
     * Each id is resolved through the registry to mark its matching target locale read-only and
     * not primary.
     */
    private List<String> _primaryTmIds;

    private String _projectSourceLocale;

    /**
     * Locale codes whose order matters, since the first becomes the default target.
     */
    private List<String> _projectTargetLocales;

    public List<String> getAlreadyAddedTmIds() {
        return _alreadyAddedTmIds;
    }

    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    public List<String> getPrimaryTmIds() {
        return _primaryTmIds;
    }

    public String getProjectSourceLocale() {
        return _projectSourceLocale;
    }

    public List<String> getProjectTargetLocales() {
        return _projectTargetLocales;
    }

    public void setAlreadyAddedTmIds(List<String> alreadyAddedTmIds) {
        _alreadyAddedTmIds = alreadyAddedTmIds;
    }

    public void setInitDialogData(InitDialogData initDialogData) {
        _initDialogData = initDialogData;
    }

    public void setPrimaryTmIds(List<String> primaryTmIds) {
        _primaryTmIds = primaryTmIds;
    }

    public void setProjectSourceLocale(String projectSourceLocale) {
        _projectSourceLocale = projectSourceLocale;
    }

    public void setProjectTargetLocales(List<String> projectTargetLocales) {
        _projectTargetLocales = projectTargetLocales;
    }
}
