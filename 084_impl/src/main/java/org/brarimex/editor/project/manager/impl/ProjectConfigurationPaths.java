/*
 * Holds string keys used as configuration paths by the project manager. The private constructor
 * throws, so even a reflective instantiation fails.
 */
package org.brarimex.editor.project.manager.impl;

/**
 * Configuration paths utility class.
 * 
 */
public class ProjectConfigurationPaths {
    /**
     * Differs from TARGET_LOCALE only in the case of its first letter, so the two are distinct
     * strings.
     */
    public static final String ACTIVE_PROJECT_LOCALE = "targetLocale";

    /**
     * Differs from ML_PROJECT in letter case, so the two are distinct keys.
     */
    public static final String ACTIVE_PROJECT_ML = "MLProject";

    public static final String ACTIVE_PROJECT = "ActiveProject";

    /**
     * Single project items paths
     */
    public static final String BL_PROJECT = "BlProject";

    public static final String BL_PROJECTS = "BlProjects";

    public static final String ML_PROJECT = "MlProject";

    /**
     * ProjectManager configuration paths
     */
    public static final String ML_PROJECT_NAME = "MlProjectName";

    public static final String ML_PROJECTS = "MlProjects";

    public static final String OPENED_PROJECT = "OpenedProject";

    public static final String OPENED_PROJECTS_LIST = "OpenedProjectsList";

    public static final String SOURCE_LOCALE = "SourceLocale";

    public static final String TARGET_LOCALE = "TargetLocale";

    private ProjectConfigurationPaths() {
        throw new IllegalStateException("Utility class");
    }

}
