/*
 * Carries the fields of one connect-to-blacklist request for PcConnectToBlacklistServerAction. The
 * setters store values as given, and lists are kept by reference without validation. The action's
 * checkParameter enforces all the rules before longProcess reads the fields.
 */
package org.brarimex.editor.project.desktop.creation.blacklist;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcConnectToBlacklistServerParameter extends AbstractProgressActionParameter {

    /**
     * Registry ids of blacklists already in the project dialog. Must be non-null but may be empty,
     * and each one is checked for a duplicate name or URL.
     */
    private List<String> _alreadyAddedBlacklistIds;
    private String _blacklistName;
    /**
     * Locale code parsed with Locale.makeLocale and given to the new descriptor; it must pass
     * Locale.checkLocale.
     */
    private String _blacklistTargetLocale;
    /**
     * Id of the connect dialog that is closed once the blacklist is registered; must not be empty.
     */
    private String _dialogId;
    /**
     * Must contain at least one code, and every code must pass Locale.checkLocale. The blacklist
     * locale has to match one of them.
     */
    private List<String> _projectTargetLocales;
    /**
     * Passed unchanged to the HTTP descriptor that the action creates.
     */
    private boolean _readOnly;
    private String _url;
    
    public List<String> getAlreadyAddedBlacklistIds() {
        return _alreadyAddedBlacklistIds;
    }

    public String getBlacklistName() {
        return _blacklistName;
    }

    public String getBlacklistTargetLocale() {
        return _blacklistTargetLocale;
    }

    public String getDialogId() {
        return _dialogId;
    }

    public List<String> getProjectTargetLocales() {
        return _projectTargetLocales;
    }

    public String getUrl() {
        return _url;
    }

    public boolean isReadOnly() {
        return _readOnly;
    }
    
    public void setAlreadyAddedBlacklistIds(List<String> alreadyAddedBlacklistIds) {
        _alreadyAddedBlacklistIds = alreadyAddedBlacklistIds;
    }
    
    public void setBlacklistName(String blacklistName) {
        _blacklistName = blacklistName;
    }

    public void setBlacklistTargetLocale(String blacklistTargetLocale) {
        _blacklistTargetLocale = blacklistTargetLocale;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setProjectTargetLocales(List<String> projectTargetLocales) {
        _projectTargetLocales = projectTargetLocales;
    }
    
    public void setReadOnly(boolean readOnly) {
        _readOnly = readOnly;
    }

    public void setUrl(String url) {
        _url = url;
    }
}
