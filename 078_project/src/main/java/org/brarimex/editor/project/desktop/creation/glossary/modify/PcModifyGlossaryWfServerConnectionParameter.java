/*
 * A mutable holder for the request that modifies a glossary connection. The action's
 * checkParameter validates it, and longProcess reads from it. It carries the connect dialog's id,
 * the new glossary name, URL and read-only flag, the id of the glossary being edited, the ids
 * already added, and the project's locale codes.
 */
package org.brarimex.editor.project.desktop.creation.glossary.modify;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcModifyGlossaryWfServerConnectionParameter extends AbstractProgressActionParameter {

    /**
     * The list is returned by reference. The action removes the current glossary id from it in
     * place, so the caller's list changes.
     */
    private List<String> _alreadyAddedGlossaryIds;

    /**
     * Id of the registry entry that modifyGlossary replaces; it is excluded from the clash checks.
     */
    private String _currentGlossaryId;

    private String _dialogId;

    private String _name;

    /**
     * Kept as a code string; checkParameter validates it with Locale.checkLocale before the action
     * converts it with Locale.makeLocale.
     */
    private String _projectSourceLocale;

    /**
     * Must be non-empty, and every entry must pass Locale.checkLocale.
     */
    private List<String> _projectTargetLocales;

    /**
     * Passed into the created glossary descriptor.
     */
    private boolean _readOnly;

    private String _url;

    public List<String> getAlreadyAddedGlossaryIds() {
        return _alreadyAddedGlossaryIds;
    }

    public String getCurrentGlossaryId() {
        return _currentGlossaryId;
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

    public void setCurrentGlossaryId(String currentGlossaryId) {
        _currentGlossaryId = currentGlossaryId;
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
