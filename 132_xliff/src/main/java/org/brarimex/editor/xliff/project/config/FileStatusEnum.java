package org.brarimex.editor.xliff.project.config;

/**
 * Lifecycle states of a project file.
 */
public enum FileStatusEnum {

	COMPLETED, MODIFIED, OPENED, PENDING, SAVED

}
