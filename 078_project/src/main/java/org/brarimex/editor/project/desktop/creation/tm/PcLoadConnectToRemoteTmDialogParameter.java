/*
 * Request bean for PcLoadConnectToRemoteTmDialogController, set through its setters and read by
 * the controller's checks and model. Unlike PcLoadAddProjectTmsParameter, it has no primary TM id
 * list.
 */
package org.brarimex.editor.project.desktop.creation.tm;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class PcLoadConnectToRemoteTmDialogParameter extends AbstractWuiControllerParameter {

    /**
     * Must be non-null for the controller to accept the request, but may be empty.
     */
    private List<String>   _alreadyAddedTmIds;
    private InitDialogData _initDialogData;
    /**
     * Locales stay as raw codes; the controller only validates them with Locale.checkLocale and
     * passes them to the view unchanged.
     */
    private String         _projectSourceLocale;
    private List<String>   _projectTargetLocales;

    public List<String> getAlreadyAddedTmIds() {
        return _alreadyAddedTmIds;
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

    public void setAlreadyAddedTmIds(List<String> alreadyAddedTmIds) {
        _alreadyAddedTmIds = alreadyAddedTmIds;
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
}
