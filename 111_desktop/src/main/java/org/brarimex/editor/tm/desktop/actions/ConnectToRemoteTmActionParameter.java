/*
 * Carries the connect dialog's input to ConnectToRemoteTmAction. The action reads the connection
 * type, URL or API key, name, priority and flags. The warning preprocessor also writes the
 * overwrite flag back after the user confirms replacing the primary TM.
 */
package org.brarimex.editor.tm.desktop.actions;

import org.brarimex.editor.tm.actions.AbstractTmActionParameter;

public class ConnectToRemoteTmActionParameter extends AbstractTmActionParameter {

    /**
     * Used only for the "wfa" type, where it replaces the URL.
     */
    private String _apiKey;

    /**
     * Always sent for "http", but for "gltm" only when _useCleanupPassword is true.
     */
    private String _cleanupPassword;

    private String _connectionType;

    private String _name;

    /**
     * False until OK is pressed in the primary-TM warning.
     */
    private boolean _overwritePrimaryTm;

    /**
     * Kept as text and converted to the primary flag by TmPriorityProvider.
     */
    private String _priority;

    private boolean _readOnly;

    private boolean _selected;

    /**
     * Required for every type except "wfa".
     */
    private String _url;

    private boolean _useCleanupPassword;

    public String getApiKey() {
        return _apiKey;
    }

    public String getCleanupPassword() {
        return _cleanupPassword;
    }

    public String getConnectionType() {
        return _connectionType;
    }

    public String getName() {
        return _name;
    }

    public String getPriority() {
        return _priority;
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

    public boolean isUseCleanupPassword() {
        return _useCleanupPassword;
    }

    public void setApiKey(String apiKey) {
        _apiKey = apiKey;
    }

    public void setCleanupPassword(String cleanupPassword) {
        _cleanupPassword = cleanupPassword;
    }

    public void setConnectionType(String connectionType) {
        _connectionType = connectionType;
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

    public void setUrl(String url) {
        _url = url;
    }

    public void setUseCleanupPassword(boolean useCleanupPassword) {
        _useCleanupPassword = useCleanupPassword;
    }

}
