/*
 * A plain holder for the inputs of the connect-to-server action, filled through its setters and
 * read through its getters, with no checks of its own. The action validates these fields in
 * checkParameter, then reads them to build and open the connection descriptor, match locales,
 * reject duplicates and update the project dialog.
 */
package org.brarimex.editor.project.desktop.creation.tm;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcConnectToTmWfaServerParameter
        extends AbstractProgressActionParameter {

    /**
     * The action rejects null here but accepts an empty list, and compares the new TM against the
     * stored descriptor for each id.
     */
    private List<String> _alreadyAddedTmIds;
    private String _apiKey;
    private String _dialogId;
    /**
     * Compared after TmPriority.parse; the TM is primary only when it parses to PRIMARY.
     */
    private String _priority;
    private String _projectSourceLocale;
    /**
     * Must be non-empty, and every code must pass Locale.checkLocale.
     */
    private List<String> _projectTargetLocales;
    /**
     * Stays false unless set.
     */
    private boolean _readOnly;
    private String _tmName;
    private String _url;

    public List<String> getAlreadyAddedTmIds() {
        return _alreadyAddedTmIds;
    }

    public String getApiKey() {
        return _apiKey;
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

    public String getTmName() {
        return _tmName;
    }

    public String getUrl() {
        return _url;
    }

    public boolean isReadOnly() {
        return _readOnly;
    }

    public void setAlreadyAddedTmIds(List<String> alreadyAddedTmIds) {
        _alreadyAddedTmIds = alreadyAddedTmIds;
    }

    public void setApiKey(String apiKey) {
        _apiKey = apiKey;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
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

    public void setTmName(String tmName) {
        _tmName = tmName;
    }

    public void setUrl(String url) {
        _url = url;
    }

}
