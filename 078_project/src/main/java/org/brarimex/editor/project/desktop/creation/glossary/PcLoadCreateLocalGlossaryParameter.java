/*
 * Carries the inputs for loading the dialog that creates a local glossary: the glossary IDs
 * already attached, the dialog's initial data, and the project's source locale and target locales.
 * It is a plain holder with no checks, and each field stays null until its setter is called.
 */
package org.brarimex.editor.project.desktop.creation.glossary;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class PcLoadCreateLocalGlossaryParameter extends AbstractWuiControllerParameter {

    /**
     * The setters store the caller's list itself rather than a copy, so later changes to that list
     * show through the getter.
     */
    private List<String> _alreadyAddedGlossaryIds;
    private InitDialogData _initDialogData;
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

    public void setAlreadyAddedGlossaryIds(List<String> alreadyAddedGlossaryIds) {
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
