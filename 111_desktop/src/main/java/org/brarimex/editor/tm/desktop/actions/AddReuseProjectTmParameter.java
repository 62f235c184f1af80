package org.brarimex.editor.tm.desktop.actions;

import java.util.List;

import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;

/**
 * Input for AddReuseProjectTmAction. checkParameter requires a dialog id, a project id, and a
 * non-empty list of valid locale codes.
 */
public class AddReuseProjectTmParameter extends AbstractProjectActionParameter {

    private String _dialogId;

    private List<String> _projectTargetLocales;

    /**
     * @return the dialogId
     */
    public String getDialogId() {
        return _dialogId;
    }

    /**
     * @return the projectTargetLocales
     */
    public List<String> getProjectTargetLocales() {
        return _projectTargetLocales;
    }

    /**
     * @param dialogId
     *            the dialogId to set
     */
    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    /**
     * @param projectTargetLocales
     *            the projectTargetLocales to set
     */
    public void setProjectTargetLocales(List<String> projectTargetLocales) {
        _projectTargetLocales = projectTargetLocales;
    }
}
