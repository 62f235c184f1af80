/*
 * Holds the values from the connect-to-remote-glossary dialog; ConnectToRemoteGlossaryAction
 * validates them in checkParameter and reads them during the connect.
 */
package org.brarimex.editor.glossary.actions;

public class ConnectToRemoteGlossaryActionParameter extends AbstractGlossaryActionParameter {

    /**
     * Only checked and used for the wfa type, where it is combined with the URL.
     */
    private String _apiKey;

    /**
     * One of "http", "wfa" or "gl"; the action rejects any other type.
     */
    private String _connectionType;

    /**
     * Rejected by the action for the gl and wfa types.
     */
    private boolean _createBlacklist;

    /**
     * Identifies the dialog that the action closes after a successful connect.
     */
    private String _dialogId;

    private String _glossaryName;

    private boolean _readOnly;

    private boolean _selected;

    /**
     * Locale code read through Locale.makeLocale for http and wfa; not read for gl.
     */
    private String _sourceLocale;

    private String _targetLocale;

    /**
     * Required for every type except wfa.
     */
    private String _url;

    public String getApiKey() {
        return _apiKey;
    }

    public String getConnectionType() {
        return _connectionType;
    }

    public String getDialogId() {
        return _dialogId;
    }

    public String getGlossaryName() {
        return _glossaryName;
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

    public boolean isCreateBlacklist() {
        return _createBlacklist;
    }

    public boolean isReadOnly() {
        return _readOnly;
    }

    public boolean isSelected() {
        return _selected;
    }

    public void setApiKey(String apiKey) {
        _apiKey = apiKey;
    }

    public void setConnectionType(String connectionType) {
        _connectionType = connectionType;
    }

    public void setCreateBlacklist(boolean createBlacklist) {
        _createBlacklist = createBlacklist;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setGlossaryName(String glossaryName) {
        _glossaryName = glossaryName;
    }

    public void setReadOnly(boolean readOnly) {
        _readOnly = readOnly;
    }

    public void setSelected(boolean selected) {
        _selected = selected;
    }

    public void setSourceLocale(String sourceLocale) {
        _sourceLocale = sourceLocale;
    }

    public void setTargetLocale(String targetLocale) {
        _targetLocale = targetLocale;
    }

    public void setUrl(String url) {
        _url = url;
    }

}
