/*
 * Holds the inputs for a preferences update: a payload of preferences held as a plain Object, the
 * preferences type, a writable holder and an optional project context. Unlike the read
 * counterpart, it checks no argument. The factory passes all five values straight through, and the
 * public three-argument constructor fills the project and the active list with null.
 */
package org.brarimex.editor.preferences.services;

import java.util.List;

import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;

public class TransformerUpdatePreferencesConfiguration {

    private final List<BlProject> _activeBlProjects;

    private final UpdatableConfigurationItemHolder _itemHolder;

    /**
     * Held as Object, so this class does not enforce the payload's concrete type; consumers have
     * to know what the given type carries.
     */
    private final Object _jsonPreferences;

    private final MlProject _openedMlProject;

    private final PreferencesType _type;

    public static final TransformerUpdatePreferencesConfiguration prepareConfigWithOpenedProjectData(
            Object jsonPreferences, PreferencesType type, UpdatableConfigurationItemHolder itemHolder,
            MlProject openedMlProject, List<BlProject> activeBlProjects) {

        // No null checks here, so a null type or holder is accepted and only surfaces when a
        // consumer uses it.
        return new TransformerUpdatePreferencesConfiguration(jsonPreferences, type, itemHolder, openedMlProject,
                activeBlProjects);
    }

    public TransformerUpdatePreferencesConfiguration(Object jsonPreferences, PreferencesType type,
            UpdatableConfigurationItemHolder itemHolder) {
        // For updates without an open project; getOpenedMlProject and getActiveBlProjects then
        // return null.
        this(jsonPreferences, type, itemHolder, null, null);
    }

    private TransformerUpdatePreferencesConfiguration(Object jsonPreferences, PreferencesType type,
            UpdatableConfigurationItemHolder itemHolder, MlProject openedMlProject, List<BlProject> activeBlProjects) {

        _jsonPreferences = jsonPreferences;

        _type = type;

        _itemHolder = itemHolder;

        _openedMlProject = openedMlProject;

        _activeBlProjects = activeBlProjects;
    }

    public List<BlProject> getActiveBlProjects() {
        return _activeBlProjects;
    }

    public UpdatableConfigurationItemHolder getItemHolder() {
        return _itemHolder;
    }

    public Object getJsonPreferences() {
        return _jsonPreferences;
    }

    public MlProject getOpenedMlProject() {
        return _openedMlProject;
    }

    public PreferencesType getType() {
        return _type;
    }

}
