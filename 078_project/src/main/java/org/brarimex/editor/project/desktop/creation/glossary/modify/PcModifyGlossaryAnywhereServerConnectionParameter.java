/*
 * Carries one request to modify a glossary server connection. It holds the edited connection
 * fields (name, URL, API key, glossary locales, read-only flag), the connect dialog id, the
 * current and already-added glossary ids, and the project's source and target locale codes. It
 * only stores values; PcModifyGlossaryAnywhereServerConnectionAction validates and consumes them.
 */
package org.brarimex.editor.project.desktop.creation.glossary.modify;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcModifyGlossaryAnywhereServerConnectionParameter
        extends
            AbstractProgressActionParameter {

    /**
     * Expected to contain the current glossary id; the action removes that id from this very list,
     * so the list must be mutable.
     */
    private List<String> _alreadyAddedGlossaryIds;
    /**
     * Combined with the URL into one connection string by the action.
     */
    private String _apiKey;
    private String _currentGlossaryId;
    /**
     * Id of the connect dialog that the action closes on success.
     */
    private String _dialogId;
    /**
     * Locale codes are held as strings and checked with Locale.checkLocale before use.
     */
    private String _glossarySourceLocale;
    private String _glossaryTargetLocale;
    private String _name;
    private String _projectSourceLocale;
    private List<String> _projectTargetLocales;
    /**
     * Passed through unchanged to the created glossary descriptor.
     */
    private boolean _readOnly;
    private String _url;

    public List<String> getAlreadyAddedGlossaryIds() {
        return _alreadyAddedGlossaryIds;
    }

    public String getApiKey() {
        return _apiKey;
    }

    public String getCurrentGlossaryId() {
        return _currentGlossaryId;
    }

    public String getDialogId() {
        return _dialogId;
    }

    public String getGlossarySourceLocale() {
        return _glossarySourceLocale;
    }

    public String getGlossaryTargetLocale() {
        return _glossaryTargetLocale;
    }

    public String getName() {
        return _name;
    }

    public String getProjectSourceLocale() {
        return _projectSourceLocale;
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

    /**
     * Stores the caller's list reference, so the caller sees the action's removal of the current
     * id.
     */
    public void setAlreadyAddedGlossaryIds(List<String> alreadyAddedGlossaryIds) {
        this._alreadyAddedGlossaryIds = alreadyAddedGlossaryIds;
    }

    public void setApiKey(String apiKey) {
        _apiKey = apiKey;
    }

    public void setCurrentGlossaryId(String currentGlossaryId) {
        this._currentGlossaryId = currentGlossaryId;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setGlossarySourceLocale(String glossarySourceLocale) {
        _glossarySourceLocale = glossarySourceLocale;
    }

    public void setGlossaryTargetLocale(String glossaryTargetLocale) {
        _glossaryTargetLocale = glossaryTargetLocale;
    }

    public void setName(String name) {
        _name = name;
    }

    public void setProjectSourceLocale(String projectSourceLocale) {
        this._projectSourceLocale = projectSourceLocale;
    }

    /**
     * Also stored by reference; the action only reads this list.
     */
    public void setProjectTargetLocales(List<String> projectTargetLocales) {
        this._projectTargetLocales = projectTargetLocales;
    }

    public void setReadOnly(boolean readOnly) {
        _readOnly = readOnly;
    }

    public void setUrl(String url) {
        _url = url;
    }

}
