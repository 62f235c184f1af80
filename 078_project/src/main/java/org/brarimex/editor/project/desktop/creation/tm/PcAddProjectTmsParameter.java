/*
 * Carries the request for adding a project's TMs: the calling dialog, the multilingual project id,
 * locale codes and the TM ids already in the creation dialog. PcAddProjectTmsAction.checkParameter
 * requires every field to be non-null, and requires a non-empty target list.
 */
package org.brarimex.editor.project.desktop.creation.tm;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcAddProjectTmsParameter extends AbstractProgressActionParameter {
    /**
     * Registry ids of TMs already in the creation dialog; their URLs and names drive duplicate
     * skipping and renaming.
     */
    private List<String> _alreadyAddedTmIds;
    private String _dialogId;
    private String _mlProjectId;
    /**
     * Registry ids of TMs already marked primary; used to keep one primary TM per target locale.
     */
    private List<String> _primaryTmIds;
    /**
     * Locale codes kept as strings; the action checks them with Locale.checkLocale and converts
     * them with Locale.makeLocale.
     */
    private String _projectSourceLocale;
    private List<String> _projectTargetLocales;

    public List<String> getAlreadyAddedTmIds() {
        return _alreadyAddedTmIds;
    }

    public String getDialogId() {
        return _dialogId;
    }

    public String getMlProjectId() {
        return _mlProjectId;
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

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setMlProjectId(String mlProjectId) {
        _mlProjectId = mlProjectId;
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
