/*
 * Keeps the workspace UI settings (editor layout, layout data per component name, whitespace
 * display, TmLookupOptions and the find/replace position) and tracks whether any of them changed.
 * Each setter compares the new value with the stored one and sets the item's own modified flag
 * only on a real change. isModified combines that flag with the modified state of the lookup
 * options, the find/replace position and every stored layout component. clearModified resets all
 * of these together.
 */
package org.brarimex.editor.preferences.services.items;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.project.services.ApplicationConfigurationItem;

/**
 * Application configuration to keep all the changes in workspace UI unchanged
 * between sessions.
 * 
 * 
 */
public class UIWorkspaceConfigurationItem implements ApplicationConfigurationItem {

    private EditorLayoutViewType _editorLayout;

    /**
     * Keyed by component name; entries are only added or updated in place and never removed, and
     * outside code sees the map only through the read-only view.
     */
    private final Map<String, LayoutComponentData> _layoutConfigurations;

    private boolean _modified;

    private boolean _showWhiteSpace;

    private TmLookupOptions _tmLookupOptions = new TmLookupOptions();

    private FindReplacePosition _findReplacePosition;

    public UIWorkspaceConfigurationItem() {
        _layoutConfigurations = new HashMap<String, LayoutComponentData>();
        // A fresh item starts in table view with no layout entries; these defaults are assigned
        // directly, so they do not set the modified flag.
        _editorLayout = EditorLayoutViewType.TABLE_VIEW;
        _findReplacePosition = new FindReplacePosition();
    }

    public void addLayoutComponentData(LayoutComponentData layoutComponentData) {
        // An unknown component name stores the given object itself, not a copy, and marks this
        // item modified. A known name with an equal configuration is ignored.
        LayoutComponentData storedLayoutComponent = getLayoutConfigurationsInternal().get(
                                                                                layoutComponentData.getComponentName());

        if (storedLayoutComponent == null) {

            getLayoutConfigurationsInternal().put(
                    layoutComponentData.getComponentName(),
                    layoutComponentData);

            setModified(true);

        } else if (
                !storedLayoutComponent.getConfiguration().equals(
                        layoutComponentData.getConfiguration())) {

            // The stored object is kept and only its configuration is replaced; this item's own
            // flag is not set here, so the change reaches isModified only through the stored
            // component's isModified.
            storedLayoutComponent.setConfiguration(layoutComponentData
                    .getConfiguration());

        }
    }

    public void clearModified() {
        setModified(false);

        _tmLookupOptions.clearModified();

        // Every stored layout component is reset, because isModified checks each of them and would
        // otherwise stay true.
        _layoutConfigurations.values().forEach(
                LayoutComponentData::clearModified);

        _findReplacePosition.clearModified();
    }

    public EditorLayoutViewType getEditorLayout() {
        return _editorLayout;
    }

    public FindReplacePosition getFindReplacePosition() {
        return _findReplacePosition;
    }

    public Map<String, LayoutComponentData> getLayoutConfigurations() {
        // Read-only view over the live map: it reflects later additions, but changes must go
        // through addLayoutComponentData.
        return Collections.unmodifiableMap(getLayoutConfigurationsInternal());
    }

    public TmLookupOptions getTmLookupOptions() {
        // Hands out a copy made with the copy constructor, so callers cannot change the stored
        // options without going through setTmLookupOptions.
        return new TmLookupOptions(_tmLookupOptions);
    }

    @Override
    public boolean isModified() {
        return _modified || getTmLookupOptions().isModified()
               || isLayoutConfigurationChanged() || getFindReplacePosition().isModified();
    }

    public boolean isShowWhiteSpace() {
        return _showWhiteSpace;
    }

    public void setEditorLayout(EditorLayoutViewType editorLayout) {
        if (_editorLayout != editorLayout) {
            _editorLayout = editorLayout;

            setModified(true);
        }
    }

    public void setFindReplacePosition(FindReplacePosition findReplacePosition) {
        if (!getFindReplacePosition().equals(findReplacePosition)) {

            // Only x and y are taken from the argument into a new object, so later changes to the
            // caller's instance do not reach this item.
            _findReplacePosition = new FindReplacePosition(findReplacePosition.getX(), findReplacePosition.getY());

            setModified(true);
        }
    }

    public void setModified(boolean modified) {
        _modified = modified;
    }

    public void setShowWhiteSpace(boolean showWhiteSpace) {
        if (isShowWhiteSpace() != showWhiteSpace) {
            _showWhiteSpace = showWhiteSpace;

            setModified(true);
        }
    }

    public void setTmLookupOptions(TmLookupOptions tmLookupOptions) {
        if (!getTmLookupOptions().equals(tmLookupOptions)) {
            // A copy is stored, so the caller keeps no handle on the stored options.
            _tmLookupOptions = new TmLookupOptions(tmLookupOptions);

            setModified(true);
        }
    }

    private Map<String, LayoutComponentData> getLayoutConfigurationsInternal() {
        return _layoutConfigurations;
    }

    private boolean isLayoutConfigurationChanged() {
        // True as soon as one component reports isModified; an empty map gives false.
        return getLayoutConfigurations().values().stream()
                .anyMatch(LayoutComponentData::isModified);
    }
}
