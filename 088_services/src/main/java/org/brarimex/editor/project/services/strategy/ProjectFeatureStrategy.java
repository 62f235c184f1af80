/*
 * Declares a project-specific subtype of FeatureStrategy that adds no members.
 */
package org.brarimex.editor.project.services.strategy;

import org.brarimex.editor.strategies.services.FeatureStrategy;

public interface ProjectFeatureStrategy extends FeatureStrategy {

}
