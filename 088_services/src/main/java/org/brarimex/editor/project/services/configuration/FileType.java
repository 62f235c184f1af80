/*
 * Two kinds of filesystem entry: a directory or a plain file.
 */
package org.brarimex.editor.project.services.configuration;

public enum FileType {
    DIR, FILE
}
