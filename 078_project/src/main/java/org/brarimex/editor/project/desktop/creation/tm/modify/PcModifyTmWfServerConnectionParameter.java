/*
 * Holds the values of the edit-connection request that PcModifyTmWfServerConnectionAction reads.
 * checkParameter validates these fields before longProcess uses them. The bean has no logic of its
 * own: each field has a plain getter and setter, and the lists are stored and returned as given.
 */
package org.brarimex.editor.project.desktop.creation.tm.modify;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcModifyTmWfServerConnectionParameter extends AbstractProgressActionParameter {

    /**
     * Ids of the TMs already added. The action removes the edited id from this same list during
     * longProcess.
     */
    private List<String> _alreadyAddedTmIds;
    /**
     * Used only when _useCleanupPassword is true and the stored descriptor's URL flag is false.
     */
    private String _cleanupPassword;
    private String _dialogId;
    /**
     * Compared with the PRIMARY priority value; any other non-empty string means a non-primary TM.
     */
    private String _priority;
    private String _projectSourceLocale;
    /**
     * Locale codes, each checked with Locale.checkLocale; must not be null or empty.
     */
    private List<String> _projectTargetLocales;
    private boolean _readOnly;
    private String _tmId;
    private String _tmName;
    /**
     * Required by checkParameter but replaced by the stored URL when the stored descriptor's flag
     * is set.
     */
    private String _url;

    private boolean _useCleanupPassword;

    private boolean _encryptConnection;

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

    public boolean isEncryptConnection() {
        return _encryptConnection;
    }

    public boolean isReadOnly() {
        return _readOnly;
    }

    public boolean isUseCleanupPassword() {
        return _useCleanupPassword;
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

    public void setEncryptConnection(boolean encryptConnection) {
        _encryptConnection = encryptConnection;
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

    public void setUseCleanupPassword(boolean useCleanupPassword) {
        _useCleanupPassword = useCleanupPassword;
    }

}
