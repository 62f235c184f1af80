/*
 * Holds the remote-connection form values that QtConnectToRemoteTmAction validates and turns into
 * a descriptor; which fields are read depends on the connection type.
 */
package org.brarimex.editor.quicktools.tm;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtConnectToRemoteTmParameter extends AbstractProgressActionParameter {

    /**
     * Required for every type; for wfa it is combined with the API key into the connection string.
     */
    private String _url;
    /**
     * Always used for http, used for gltm only when _useCleanupPassword is true, and ignored for
     * wfa.
     */
    private String _cleanupPassword;
    /**
     * Required only when the connection type is wfa.
     */
    private String _apiKey;
    /**
     * Must be http, wfa or gltm to pass validation.
     */
    private String _connectionType;
    /**
     * Id of the dialog that is closed after a successful connection.
     */
    private String _dialogId;
    private String _tmName;
    /**
     * Read only for gltm connections.
     */
    private boolean _encryptConnection;
    boolean _useCleanupPassword;

    public String getApiKey() {
        return _apiKey;
    }

    public String getCleanupPassword() {
        return _cleanupPassword;
    }

    public String getConnectionType() {
        return _connectionType;
    }

    public String getDialogId() {
        return _dialogId;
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

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setEncryptConnection(boolean encryptConnection) {
        _encryptConnection = encryptConnection;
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
