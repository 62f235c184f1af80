/*
 * Request bean for the add-project-glossaries dialog, filled through its setters and read by
 * PcLoadAddProjectGlossariesController, which rejects missing dialog data, null or invalid locale
 * codes, an empty target list or a null glossary id list.
 */
package org.brarimex.editor.project.desktop.creation.glossary;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class PcLoadAddProjectGlossariesParameter extends
        AbstractWuiControllerParameter {

    /**
     * Passed through to the view unchanged; an empty list is accepted, and only null is rejected.
     */
    private List<String> _alreadyAddedGlossaryIds;
    private InitDialogData _initDialogData;
    /**
     * A single locale code, checked with Locale.checkLocale before use.
     */
    private String _projectSourceLocale;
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
