/*
 * Contract for a service that builds a strategy for an MlProject.
 */
package org.brarimex.editor.project.services.strategy;

import org.brarimex.editor.project.services.MlProject;

public interface ProjectStrategyCreatorService {

	void createStrategy(MlProject project);
}
