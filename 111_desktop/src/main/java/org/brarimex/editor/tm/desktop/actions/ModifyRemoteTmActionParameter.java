/*
 * Holds the values of a modify-remote-TM request as plain properties read by ModifyRemoteTmAction.
 * test switches that action to test mode, and overwritePrimaryTm is set by the primary-TM
 * warning's preprocessor.
 */
package org.brarimex.editor.tm.desktop.actions;

import org.brarimex.editor.tm.actions.AbstractTmActionParameter;

public class ModifyRemoteTmActionParameter extends AbstractTmActionParameter {

    private String _apiKey;

    private String _cleanupPassword;

    private String _name;

    /**
     * Defaults to false; the warning preprocessor sets it when OK is pressed.
     */
    private boolean _overwritePrimaryTm;

    /**
     * Text form of the priority, turned into the primary flag by
     * TmPriorityProvider.convertToBooleanValue.
     */
    private String _priority;

    private boolean _readOnly;

    private boolean _selected;

    private String _targetLocale;

    /**
     * When true, the action only tries to open the edited connection and reports the result to the
     * dialog, skipping validation and saving.
     */
    private boolean _test;

    private String _tmId;

    private String _url;

    private boolean _useCleanupPassword;

    public String getApiKey() {
        return _apiKey;
    }

    public String getCleanupPassword() {
        return _cleanupPassword;
    }

    public String getName() {
        return _name;
    }

    public String getPriority() {
        return _priority;
    }

    public String getTargetLocale() {
        return _targetLocale;
    }

    public String getTmId() {
        return _tmId;
    }

    public String getUrl() {
        return _url;
    }

    public boolean isOverwritePrimaryTm() {
        return _overwritePrimaryTm;
    }

    public boolean isReadOnly() {
        return _readOnly;
    }

    public boolean isSelected() {
        return _selected;
    }

    public boolean isTest() {
        return _test;
    }

    public boolean isUseCleanupPassword() {
        return _useCleanupPassword;
    }

    public void setApiKey(String apiKey) {
        _apiKey = apiKey;
    }

    public void setCleanupPassword(String cleanupPassword) {
        _cleanupPassword = cleanupPassword;
    }

    public void setName(String name) {
        _name = name;
    }

    public void setOverwritePrimaryTm(boolean overwritePrimaryTm) {
        _overwritePrimaryTm = overwritePrimaryTm;
    }

    public void setPriority(String priority) {
        _priority = priority;
    }

    public void setReadOnly(boolean readOnly) {
        _readOnly = readOnly;
    }

    public void setSelected(boolean selected) {
        _selected = selected;
    }

    public void setTargetLocale(String targetLocale) {
        _targetLocale = targetLocale;
    }

    public void setTest(boolean test) {
        _test = test;
    }

    public void setTmId(String tmId) {
        _tmId = tmId;
    }

    public void setUrl(String url) {
        _url = url;
    }

    public void setUseCleanupPassword(boolean useCleanupPassword) {
        _useCleanupPassword = useCleanupPassword;
    }

}
