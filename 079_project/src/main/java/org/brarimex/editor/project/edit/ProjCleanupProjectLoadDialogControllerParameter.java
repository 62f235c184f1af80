/*
 * Request parameters for the cleanup dialog controller: a project id, optional target-language
 * codes, optional xliff file ids and the dialog init data. The fields are stored as given, with no
 * checks; the controller validates them.
 */
package org.brarimex.editor.project.edit;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class ProjCleanupProjectLoadDialogControllerParameter extends AbstractWuiControllerParameter {

    /**
     * Honoured only when exactly one language is selected; otherwise the controller ignores these
     * ids.
     */
    private String[] _idsOfSelectedFiles;

    private InitDialogData _initDialogData;

    private String _mlProjectId;

    /**
     * Each code is parsed with Locale.makeLocale and must name an existing pair of the project.
     */
    private String[] _selectedLanguages;

    public String[] getIdsOfSelectedFiles() {
        return _idsOfSelectedFiles;
    }

    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    /**
     * @return mlProjectId
     */
    public String getMlProjectId() {
        return _mlProjectId;
    }

    public String[] getSelectedLanguages() {
        return _selectedLanguages;
    }

    public void setIdsOfSelectedFiles(String[] idsOfSelectedFiles) {
        _idsOfSelectedFiles = idsOfSelectedFiles;
    }

    public void setInitDialogData(InitDialogData initDialogData) {
        _initDialogData = initDialogData;
    }

    /**
     * @param mlProjectId
     *            mlProjectId to set
     */
    public void setMlProjectId(String mlProjectId) {
        _mlProjectId = mlProjectId;
    }

    public void setSelectedLanguages(String[] selectedLanguages) {
        _selectedLanguages = selectedLanguages;
    }
}
