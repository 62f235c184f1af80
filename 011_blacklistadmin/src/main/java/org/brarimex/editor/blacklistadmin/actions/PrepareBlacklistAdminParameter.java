/*
 * Holds the request for PrepareBlacklistAdminAction as plain strings that the action interprets
 * itself. The ancestor type is parsed with ResourceAncestorsEnum.parse and the target locale with
 * Locale.get. The project id may be empty unless the ancestor is PROJECT. The blacklist id selects
 * the connection descriptor, and the location, name and type are passed to the connector lookup
 * and shown in the table.
 */
package org.brarimex.editor.blacklistadmin.actions;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PrepareBlacklistAdminParameter extends AbstractProgressActionParameter {

    private String _blacklistAncestorType;

    private String _blacklistId;

    private String _blacklistLocation;

    private String _blacklistName;

    private String _blacklistType;

    private String _mlProjectId;

    private String _targetLocale;

    public String getBlacklistAncestorType() {
        return _blacklistAncestorType;
    }

    public String getBlacklistId() {
        return _blacklistId;
    }

    public String getBlacklistLocation() {
        return _blacklistLocation;
    }

    public String getBlacklistName() {
        return _blacklistName;
    }

    public String getBlacklistType() {
        return _blacklistType;
    }

    public String getMlProjectId() {
        return _mlProjectId;
    }

    public String getTargetLocale() {
        return _targetLocale;
    }

    public void setBlacklistAncestorType(String blacklistAncestorType) {
        _blacklistAncestorType = blacklistAncestorType;
    }

    public void setBlacklistId(String blacklistId) {
        _blacklistId = blacklistId;
    }

    public void setBlacklistLocation(String blacklistLocation) {
        _blacklistLocation = blacklistLocation;
    }

    public void setBlacklistName(String blacklistName) {
        _blacklistName = blacklistName;
    }

    public void setBlacklistType(String blacklistType) {
        _blacklistType = blacklistType;
    }

    public void setMlProjectId(String mlProjectId) {
        _mlProjectId = mlProjectId;
    }

    /**
     * Stores the parameter named targetLanguage into the target locale field that getTargetLocale
     * returns.
     */
    public void setTargetLocale(String targetLanguage) {
        _targetLocale = targetLanguage;
    }

}
