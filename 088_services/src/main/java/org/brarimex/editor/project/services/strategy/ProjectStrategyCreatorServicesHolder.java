/*
 * Exposes a Set of ProjectStrategyCreatorService instances, so it holds no equal duplicates.
 */
package org.brarimex.editor.project.services.strategy;

import java.util.Set;

public interface ProjectStrategyCreatorServicesHolder {

	Set<ProjectStrategyCreatorService> getServices();
}
