/*
 * Supplies a ProjectManipulatorService instance to code that needs one.
 */
package org.brarimex.editor.project.services.edit;

public interface ProjectManipulatorServiceProvider {

	public ProjectManipulatorService getProjectManipulatorService();
}
