/*
 * Choices for where cleaned-up translated files go; ORIGINAL is the initial choice.
 */
package org.brarimex.editor.project.services.configuration;

public enum CleanupTranslatedFilesLocationOption {

    CUSTOM,
    NONE,
    ORIGINAL,
    PROJECT;
}
