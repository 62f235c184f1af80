package org.brarimex.editor.project.services.configuration;

/**
 * Tells how a project file is located; the concrete file classes fix it to FILE.
 */
public enum ProjectFileType {

    /**
     * File on file system
     */
    FILE,

    /**
     * File identified by a URL
     */
    URL;
}
