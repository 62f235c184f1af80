/*
 * Carries the request data for modifying a TM server connection during project creation: dialog
 * and TM ids, name, URL, priority, read-only flag, cleanup password, the project locale codes and
 * the ids of TMs already added. Setters store the given references as they are, so the modify
 * action's removal of the edited id from the id list changes the same list the caller passed in.
 */
package org.brarimex.editor.project.desktop.creation.tm.modify;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcModifyTmServerConnectionParameter extends AbstractProgressActionParameter {
    /**
     * Must hold at least one id, normally including the edited TM's own id, which the action
     * removes before the duplicate check.
     */
    private List<String> _alreadyAddedTmIds;
    private String _cleanupPassword;
    private String _dialogId;
    /**
     * Compared as a string with the PRIMARY priority value; any other non-empty value means a
     * non-primary TM.
     */
    private String _priority;
    private String _projectSourceLocale;
    private List<String> _projectTargetLocales;
    /**
     * Defaults to false when never set.
     */
    private boolean _readOnly;
    private String _tmId;
    private String _tmName;
    private String _url;

    public List<String> getAlreadyAddedTmIds() {
        return _alreadyAddedTmIds;
    }

    public String getCleanupPassword() {
        return _cleanupPassword;
    }

    public String getDialogId() {
        return _dialogId;
    }

    public String getPriority() {
        return _priority;
    }

    public String getProjectSourceLocale() {
        return _projectSourceLocale;
    }

    public List<String> getProjectTargetLocales() {
        return _projectTargetLocales;
    }

    public String getTmId() {
        return _tmId;
    }

    public String getTmName() {
        return _tmName;
    }

    public String getUrl() {
        return _url;
    }

    public boolean isReadOnly() {
        return _readOnly;
    }

    public void setAlreadyAddedTmIds(List<String> alreadyAddedTmIds) {
        _alreadyAddedTmIds = alreadyAddedTmIds;
    }

    public void setCleanupPassword(String cleanupPassword) {
        _cleanupPassword = cleanupPassword;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setPriority(String priority) {
        _priority = priority;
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

    public void setTmId(String tmId) {
        _tmId = tmId;
    }

    public void setTmName(String tmName) {
        _tmName = tmName;
    }

    public void setUrl(String url) {
        _url = url;
    }
}
