/*
 * Request body for the workspace save; any field may be null, which the controller treats as no
 * change to that setting.
 */
package org.brarimex.editor.layout.ui.workspace;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.preferences.services.items.FindReplacePosition;
import org.brarimex.editor.preferences.services.items.LayoutComponentData;
import org.brarimex.editor.preferences.services.items.TmLookupOptions;

/**
 * Encapsulates parameters related to saveUIWorkspaceConfiguration controller.
 *
 */
public class SaveUIWorkspaceConfigurationParameter extends AbstractWuiControllerParameter {

    /**
     * Layout name as text; the controller converts it with EditorLayoutViewType and ignores values
     * that isValid rejects.
     */
    private String _editorLayout;

    /**
     * The controller sets the product version on each entry and adds it to the stored workspace
     * item.
     */
    private List<LayoutComponentData> _layoutComponentsData;

    /**
     * Boxed so that a missing value stays null instead of defaulting to false.
     */
    private Boolean _showWhiteSpace;

    private TmLookupOptions _tmLookupOptions;

    private FindReplacePosition _findReplacePosition;

    public String getEditorLayout() {
        return _editorLayout;
    }

    public FindReplacePosition getFindReplacePosition() {
        return _findReplacePosition;
    }

    public List<LayoutComponentData> getLayoutComponentsData() {
        return _layoutComponentsData;
    }

    public Boolean getShowWhiteSpace() {
        return _showWhiteSpace;
    }

    public TmLookupOptions getTmLookupOptions() {
        return _tmLookupOptions;
    }

    public void setEditorLayout(String editorLayout) {
        _editorLayout = editorLayout;
    }

    public void setFindReplacePosition(FindReplacePosition findReplacePosition) {
        _findReplacePosition = findReplacePosition;
    }

    public void setLayoutComponentsData(List<LayoutComponentData> layoutComponentsData) {
        _layoutComponentsData = layoutComponentsData;
    }

    public void setShowWhiteSpace(Boolean showWhiteSpace) {
        _showWhiteSpace = showWhiteSpace;
    }

    public void setTmLookupOptions(TmLookupOptions tmLookupOptions) {
        _tmLookupOptions = tmLookupOptions;
    }

}
