/*
 * Holds three string keys, glossaryList, projectList and projectName; the private constructor
 * blocks instantiation.
 */
package org.brarimex.editor.project.desktop.creation.glossary;

public class PcLoadAddProjectGlossariesConstants {

    public static final String GLOSSARY_LIST = "glossaryList";
    public static final String PROJECT_LIST = "projectList";

    public static final String PROJECT_NAME = "projectName";

    private PcLoadAddProjectGlossariesConstants() {
    }
}
