/*
 * Request bean for the connect-to-remote-glossary dialog, filled through its setters and read by
 * PcLoadConnectToRemoteGlossaryDialogController, which requires dialog data, a non-empty list of
 * valid target codes, a non-null glossary id list and a valid source code.
 */
package org.brarimex.editor.project.desktop.creation.glossary;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class PcLoadConnectToRemoteGlossaryDialogParameter extends
        AbstractWuiControllerParameter {

    /**
     * Echoed to the view unchanged; an empty list passes the controller's check.
     */
    private List<String> _alreadyAddedGlossaryIds;
    private InitDialogData _initDialogData;
    private String _projectSourceLocale;
    /**
     * The first entry becomes the default choice in the dialog's target selector.
     */
    private List<String> _projectTargetLocales;

    public List<String> getAlreadyAddedGlossaryIds() {
        return _alreadyAddedGlossaryIds;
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

    public void setAlreadyAddedGlossaryIds(
            List<String> alreadyAddedGlossaryIds) {
        _alreadyAddedGlossaryIds = alreadyAddedGlossaryIds;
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
