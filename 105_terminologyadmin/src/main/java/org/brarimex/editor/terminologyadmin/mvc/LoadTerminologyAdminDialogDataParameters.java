/*
 * Carries the request fields for loading the terminology admin dialog data, as a mutable bean
 * filled through its setters. LoadImportTerminologyAdminDialogDataController reads the glossary id
 * for the terminology lookup and the initial dialog data used to open the dialog.
 */
package org.brarimex.editor.terminologyadmin.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class LoadTerminologyAdminDialogDataParameters extends AbstractWuiControllerParameter {

    private String _glossaryId;

    private String _glossaryType;

    /**
     * Defaults to false when never set, as any Java boolean field does.
     */
    private boolean _importGlossary;

    /**
     * Handed to both the dialog open call and the dialog update call of the import controller.
     */
    private
            InitDialogData _initDialogData;

    private String _mlProjectId;

    private String _targetLocale;

    public String getGlossaryId() {
        return _glossaryId;
    }

    public String getGlossaryType() {
        return _glossaryType;
    }

    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    public String getMlProjectId() {
        return _mlProjectId;
    }

    public String getTargetLocale() {
        return _targetLocale;
    }

    public boolean isImportGlossary() {
        return _importGlossary;
    }

    public void setGlossaryId(String glossaryId) {
        _glossaryId = glossaryId;
    }

    public void setGlossaryType(String glossaryType) {
        _glossaryType = glossaryType;
    }

    public void setImportGlossary(boolean importGlossary) {
        _importGlossary = importGlossary;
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
