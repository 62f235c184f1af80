/*
 * Holds the request fields for TestRemoteGlossaryModifyAction as plain strings set and read
 * through accessors, with no validation of its own.
 */
package org.brarimex.editor.glossary.actions;

public class TestRemoteGlossaryModifyActionParameter extends AbstractGlossaryActionParameter {

    /**
     * Required, and combined with the URL, only for Wfa descriptors.
     */
    private String _apiKey;

    /**
     * Read only when the connection type is "gl", to select the BL project.
     */
    private String _blProjectId;

    /**
     * The value "gl" skips the locale checks and switches BL project selection to blProjectId.
     */
    private String _connectionType;

    private String _dialogId;

    private String _glossaryId;

    /**
     * Null keeps the stored pwd= value when the stored URL is rewritten.
     */
    private String _remotePassword;

    /**
     * Null keeps the stored usr= value when the stored URL is rewritten.
     */
    private String _remoteUsername;

    private String _sourceLocale;

    /**
     * For types other than "gl", this also selects the BL project holding the stored descriptor.
     */
    private String _targetLocale;

    private String _url;

    public String getApiKey() {
        return _apiKey;
    }

    public String getBlProjectId() {
        return _blProjectId;
    }

    public String getConnectionType() {
        return _connectionType;
    }

    public String getDialogId() {
        return _dialogId;
    }

    public String getGlossaryId() {
        return _glossaryId;
    }

    public String getRemotePassword() {
        return _remotePassword;
    }

    public String getRemoteUsername() {
        return _remoteUsername;
    }

    public String getSourceLocale() {
        return _sourceLocale;
    }

    public String getTargetLocale() {
        return _targetLocale;
    }

    public String getUrl() {
        return _url;
    }

    public void setApiKey(final String apiKey) {
        _apiKey = apiKey;
    }

    public void setBlProjectId(final String blProjectId) {
        _blProjectId = blProjectId;
    }

    public void setConnectionType(final String connectionType) {
        _connectionType = connectionType;
    }

    public void setDialogId(final String dialogId) {
        _dialogId = dialogId;
    }

    public void setGlossaryId(final String glossaryId) {
        _glossaryId = glossaryId;
    }

    public void setRemotePassword(final String remotePassword) {
        _remotePassword = remotePassword;
    }

    public void setRemoteUsername(final String remoteUsername) {
        _remoteUsername = remoteUsername;
    }

    public void setSourceLocale(final String sourceLocale) {
        _sourceLocale = sourceLocale;
    }

    public void setTargetLocale(final String targetLocale) {
        _targetLocale = targetLocale;
    }

    public void setUrl(final String url) {
        _url = url;
    }

}
