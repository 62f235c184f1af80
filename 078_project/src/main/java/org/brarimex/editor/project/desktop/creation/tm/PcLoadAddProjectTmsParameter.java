/*
 * Request bean for PcLoadAddProjectTmsController, filled through its setters and read through its
 * getters. The controller rejects it unless the dialog data, a valid source locale code, a
 * non-empty list of valid target codes and both TM id lists are set.
 */
package org.brarimex.editor.project.desktop.creation.tm;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class PcLoadAddProjectTmsParameter extends AbstractWuiControllerParameter {

    /**
     * Both id lists are only copied into the view model; the controller requires them non-null but
     * accepts them empty.
     */
    private List<String>     _alreadyAddedTmIds;
    private InitDialogData   _initDialogData;
    private List<String>     _primaryTmIds;
    /**
     * Locales are held as raw codes; the controller validates them and converts them to Locale
     * itself.
     */
    private String           _projectSourceLocale;

    private List<String>     _projectTargetLocales;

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
