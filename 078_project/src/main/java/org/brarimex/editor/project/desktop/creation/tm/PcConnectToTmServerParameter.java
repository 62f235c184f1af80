/*
 * Carries the request data for the TM connect action: the connect dialog id, server URL, TM name,
 * priority, read-only flag, cleanup password, the project's source and target locale codes, and
 * the ids of TMs already added. Fields are plain get/set pairs with no checks of their own, and
 * lists are stored as passed.
 */
package org.brarimex.editor.project.desktop.creation.tm;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcConnectToTmServerParameter
    extends AbstractProgressActionParameter {

    /**
     * Ids that the action looks up in the registry to refuse duplicates; empty is allowed, null is
     * refused.
     */
    private List<String> _alreadyAddedTmIds;
    private String _cleanupPassword;
    private String _dialogId;
    /**
     * Parsed by the action; only a PRIMARY value marks the TM primary.
     */
    private String _priority;
    private String _projectSourceLocale;
    /**
     * Locale codes; at least one is required, and each must pass Locale.checkLocale.
     */
    private List<String> _projectTargetLocales;
    private boolean _readOnly;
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

    public void setTmName(String tmName) {
        _tmName = tmName;
    }

    public void setUrl(String url) {
        _url = url;
    }
}
