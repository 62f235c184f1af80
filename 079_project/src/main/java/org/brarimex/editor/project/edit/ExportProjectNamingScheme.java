/*
 * Two naming choices for exported projects: source and target, or target only.
 */
package org.brarimex.editor.project.edit;

public enum ExportProjectNamingScheme {
	SOURCE_AND_TARGET, TARGET
}
