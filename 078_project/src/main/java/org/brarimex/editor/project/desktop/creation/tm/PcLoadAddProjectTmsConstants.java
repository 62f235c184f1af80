/*
 * Holds three string keys for project list, project name and TM list, and its private constructor
 * prevents instantiation.
 */
package org.brarimex.editor.project.desktop.creation.tm;

public class PcLoadAddProjectTmsConstants {
	protected static final String PROJECT_LIST = "projectList"; //$NON-NLS-1$

	protected static final String PROJECT_NAME = "projectName"; //$NON-NLS-1$

	protected static final String TM_LIST = "tmList"; //$NON-NLS-1$

	private PcLoadAddProjectTmsConstants() {
	}
}
