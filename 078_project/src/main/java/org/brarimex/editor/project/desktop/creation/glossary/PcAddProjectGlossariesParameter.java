/*
 * Carries the request of the add-project-glossaries action as plain mutable properties. Nothing is
 * validated here: the action's checkParameter rejects null values, an empty target list and
 * malformed locale codes before longProcess turns the codes into Locale objects.
 */
package org.brarimex.editor.project.desktop.creation.glossary;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcAddProjectGlossariesParameter extends AbstractProgressActionParameter {

    /**
     * Registry ids whose URLs and names count as already taken.
     */
    private List<String> _alreadyAddedGlossaryIds;

    private String _dialogId;

    private String _mlProjectId;

    private String _projectSourceLocale;

    /**
     * Locale codes as strings; at least one is required.
     */
    private List<String> _projectTargetLocales;

    public List<String> getAlreadyAddedGlossaryIds() {
        return _alreadyAddedGlossaryIds;
    }

    public String getDialogId() {
        return _dialogId;
    }

    public String getMlProjectId() {
        return _mlProjectId;
    }

    public String getProjectSourceLocale() {
        return _projectSourceLocale;
    }

    public List<String> getProjectTargetLocales() {
        return _projectTargetLocales;
    }

    public void setAlreadyAddedGlossaryIds(final List<String> alreadyAddedGlossaryIds) {
        _alreadyAddedGlossaryIds = alreadyAddedGlossaryIds;
    }

    public void setDialogId(final String dialogId) {
        _dialogId = dialogId;
    }

    public void setMlProjectId(final String mlProjectId) {
        _mlProjectId = mlProjectId;
    }

    public void setProjectSourceLocale(final String projectSourceLocale) {
        _projectSourceLocale = projectSourceLocale;
    }

    public void setProjectTargetLocales(final List<String> projectTargetLocales) {
        _projectTargetLocales = projectTargetLocales;
    }
}
