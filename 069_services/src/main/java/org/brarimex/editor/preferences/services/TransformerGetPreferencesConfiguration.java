/*
 * Holds the immutable inputs for reading preferences and is built only through two static
 * factories that validate before calling the private constructor. The opened-project factory
 * requires all four values to be non-null. The other factory requires only type and holder and
 * leaves the project and the active list null. Consumers can tell the two apart because
 * getOpenedMlProject returns null only for instances from the second factory.
 */
package org.brarimex.editor.preferences.services;

import java.util.List;

import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.MlProject;

public class TransformerGetPreferencesConfiguration {

    /**
     * String.format renders a null argument as "null", so the message shows which of the four
     * inputs was missing.
     */
    private static final String BAD_PARAMETERER_FOUND_FOR_CONFIG_WITH_OPENED_PROJECT = "bad parameterer found "
            + "[type=%s] [itemHolder=%s] [openedMlProject=%s] [activeBlProjects=%s]";

    private static final String BAD_PARAMETERER_FOUND_FOR_CONFIG_WITHOUT_OPENED_PROJECT = "bad parameterer "
            + "found [type=%s] [itemHolder=%s]";

    /**
     * The caller's list reference is kept as is, so later changes the caller makes to that list
     * are visible through getActiveBlProjects.
     */
    private final List<BlProject> _activeBlProjects;

    private final ConfigurationItemHolder _itemHolder;

    private final MlProject _openedMlProject;

    private final PreferencesType _type;

    public static final TransformerGetPreferencesConfiguration prepareConfigWithOpenedProjectData(
            PreferencesType type, ConfigurationItemHolder itemHolder, MlProject openedMlProject,
            List<BlProject> activeBlProjects) {

        // Any single null rejects the whole call, but an empty active list is accepted.
        if ((type == null) || (itemHolder == null) || (openedMlProject == null) || (activeBlProjects == null)) {
            throw new IllegalArgumentException(String.format(BAD_PARAMETERER_FOUND_FOR_CONFIG_WITH_OPENED_PROJECT, type,
                    itemHolder, openedMlProject, activeBlProjects));
        }

        return new TransformerGetPreferencesConfiguration(type, itemHolder, openedMlProject, activeBlProjects);
    }

    public static final TransformerGetPreferencesConfiguration prepareConfigWithoutOpenedProjectData(
            PreferencesType type, ConfigurationItemHolder itemHolder) {

        if ((type == null) || (itemHolder == null)) {
            throw new IllegalArgumentException(
                    String.format(BAD_PARAMETERER_FOUND_FOR_CONFIG_WITHOUT_OPENED_PROJECT, type, itemHolder));
        }

        // Explicit nulls mark a configuration with no open project; the getters below return them
        // unchanged.
        MlProject openedMlProject = null;

        List<BlProject> activeBlProjects = null;

        return new TransformerGetPreferencesConfiguration(type, itemHolder, openedMlProject, activeBlProjects);
    }

    private TransformerGetPreferencesConfiguration(PreferencesType type, ConfigurationItemHolder itemHolder,
            MlProject openedMlProject, List<BlProject> activeBlProjects) {
        _type = type;

        _itemHolder = itemHolder;

        _openedMlProject = openedMlProject;

        _activeBlProjects = activeBlProjects;
    }

    public List<BlProject> getActiveBlProjects() {
        return _activeBlProjects;
    }

    public ConfigurationItemHolder getItemHolder() {
        return _itemHolder;
    }

    public MlProject getOpenedMlProject() {
        return _openedMlProject;
    }

    public PreferencesType getType() {
        return _type;
    }

}
