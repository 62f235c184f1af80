/*
 * Checks a project's resources against a configuration, with a ProcessMonitor, and returns the
 * invalid resources grouped by kind; one overload takes a BlProject and the other an MlProject.
 */
package org.brarimex.editor.project.services.validation;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;

public interface ProjectResourceValidator {
	ProjectResourceValidationResult checkProjectResources(BlProject project, ProjectResourceValidatorConfiguration configuration, ProcessMonitor processMonitor);

	ProjectResourceValidationResult checkProjectResources(MlProject project, ProjectResourceValidatorConfiguration configuration, ProcessMonitor processMonitor);

}
