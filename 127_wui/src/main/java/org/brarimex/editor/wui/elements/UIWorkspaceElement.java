/*
 * Interface for the workspace view's settings: captive mode, editor layout, layout configurations,
 * translation memory lookup options, find-and-replace position and whitespace display, plus the
 * submission id and user name. Setters take preference item types, such as a LayoutComponentData
 * list or a TmLookupOptions object, while the getters hand the same settings back as String-keyed
 * maps.
 */
package org.brarimex.editor.wui.elements;

import java.util.List;
import java.util.Map;

import org.brarimex.editor.preferences.services.items.EditorLayoutViewType;
import org.brarimex.editor.preferences.services.items.FindReplacePosition;
import org.brarimex.editor.preferences.services.items.LayoutComponentData;
import org.brarimex.editor.preferences.services.items.TmLookupOptions;
import org.brarimex.editor.wui.services.WuiElement;

/**
 * Wrapper for the workspace view.
 */
public interface UIWorkspaceElement extends WuiElement {

    public Map<String, Object> getCaptiveModeData();

    public EditorLayoutViewType getEditorLayout();

    public Map<String, String> getLayoutConfigurations();

    public Map<String, Boolean> getTmLookupOptions();

    public Map<String, Integer> getFindReplacePosition();

    public boolean isShowWhitespace();

    /**
     * Takes only a boolean, while getCaptiveModeData returns a map keyed by string.
     */
    public void setCaptiveEnabled(boolean captiveEnabled);

    public void setEditorLayout(EditorLayoutViewType editorLayout);

    public void setLayoutConfigurations(List<LayoutComponentData> layoutConfigurations);

    public void setShowWhitespace(boolean showWhitespace);

    public void setSubmissionId(String submissionId);

    public void setTmLookupOptions(TmLookupOptions tmLookupOptions);

    public void setFindReplacePosition(FindReplacePosition findReplacePosition);

    public void setUsername(String username);
}
