/*
 * Mutable holder for the remote glossary dialog's input, read by ConnectToRemoteGlossaryAction.
 * The setters do no checking; the action's checkParameter validates the values. The source and
 * target locales are kept as codes that the action turns into Locale objects with
 * Locale.makeLocale. Whether url or apiKey is used depends on connectionType.
 */
package org.brarimex.editor.glossary.desktop.actions;

import org.brarimex.editor.glossary.actions.AbstractGlossaryActionParameter;

public class ConnectToRemoteGlossaryActionParameter extends AbstractGlossaryActionParameter {

    /**
     * Read only for "wfa", where the action builds the connection URL from it and ignores _url.
     */
    private String _apiKey;
    /**
     * Expected to be "http", "gl" or "wfa"; the action throws for anything else.
     */
    private String _connectionType;
    /**
     * Allowed only for "http"; the action also stores this value as a project user selection.
     */
    private boolean _createBlacklist;
    /**
     * Identifies the dialog that the action closes after a successful add.
     */
    private String _dialogId;
    private String _glossaryName;
    private boolean _readOnly;
    private boolean _selected;
    private String _sourceLocale;
    private String _targetLocale;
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
