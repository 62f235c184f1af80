/*
 * Carries one modify-local-glossary request: which dialog to close, which registered glossary to
 * change, its new name and read-only flag, the ids of glossaries already added and the project's
 * source and target locale codes. Setters store references as given with no checks or copies;
 * PcModifyLocalGlossaryAction.checkParameter enforces the required values.
 */
package org.brarimex.editor.project.desktop.creation.glossary.modify;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcModifyLocalGlossaryParameter extends AbstractProgressActionParameter {

    /**
     * Ids of glossaries already in the project; the action checks the new name against each of
     * them except glossaryId.
     */
    private List<String> _alreadyAddedGlossaryIds;
    private String _dialogId;
    private String _glossaryId;
    private String _glossaryName;
    /**
     * A locale code string; the action parses it with Locale.makeLocale after Locale.checkLocale
     * accepts it.
     */
    private String _projectSourceLocale;
    private List<String> _projectTargetLocales;
    /**
     * Copied into the rebuilt descriptor along with the name; defaults to false when never set.
     */
    private boolean _readOnly;

    public List<String> getAlreadyAddedGlossaryIds() {
        return _alreadyAddedGlossaryIds;
    }

    public String getDialogId() {
        return _dialogId;
    }

    public String getGlossaryId() {
        return _glossaryId;
    }

    public String getGlossaryName() {
        return _glossaryName;
    }

    public String getProjectSourceLocale() {
        return _projectSourceLocale;
    }

    public List<String> getProjectTargetLocales() {
        return _projectTargetLocales;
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

    public void setGlossaryId(String glossaryId) {
        _glossaryId = glossaryId;
    }

    public void setGlossaryName(String glossaryName) {
        _glossaryName = glossaryName;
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
}
