/*
 * Request parameter holding the names of the UI components whose stored layouts are requested.
 */
package org.brarimex.editor.layout.ui.workspace;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

/**
 * Encapsulates parameters related to GetUIWorkspaceLayoutConfiguration
 * controller.
 *
 */
public class GetUIWorkspaceLayoutConfigurationParameter extends AbstractWuiControllerParameter {

    /**
     * A null or empty list is rejected by the controller; order and repeats carry through to the
     * returned layout list.
     */
    private List<String> _componentNames;

    public List<String> getComponentNames() {
        return _componentNames;
    }

    public void setComponentNames(List<String> componentNames) {
        _componentNames = componentNames;
    }
}
