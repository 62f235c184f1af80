/*
 * Holds the input of the glossary-connect action as plain properties, with no checks of its own.
 * It carries the connect dialog id, the glossary URL, name and read-only flag, the project source
 * and target locales as string codes, and the ids of glossaries already added. The action's
 * checkParameter validates these before they are used.
 */
package org.brarimex.editor.project.desktop.creation.glossary;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcConnectToGlossaryWfServerParameter extends AbstractProgressActionParameter {

    /**
     * Ids already in the project-creation dialog; each is looked up in the registry for duplicate
     * URL or name checks. It must be non-null but may be empty.
     */
    private List<String> _alreadyAddedGlossaryIds;
    private String _dialogId;
    private String _name;
    /**
     * Locale codes as strings; the action checks them with Locale.checkLocale and converts them
     * with Locale.makeLocale.
     */
    private String _projectSourceLocale;
    private List<String> _projectTargetLocales;
    /**
     * Passed to the glossary service when the descriptor is created.
     */
    private boolean _readOnly;
    private String _url;

    public List<String> getAlreadyAddedGlossaryIds() {
        return _alreadyAddedGlossaryIds;
    }

    public String getDialogId() {
        return _dialogId;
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

    public void setAlreadyAddedGlossaryIds(List<String> alreadyAddedGlossaryIds) {
        _alreadyAddedGlossaryIds = alreadyAddedGlossaryIds;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setName(String name) {
        _name = name;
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

    public void setUrl(String url) {
        _url = url;
    }
}
