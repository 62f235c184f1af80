/*
 * Project feature strategy that edits a list of preference item keys.
 */
package org.brarimex.editor.preferences.strategy;

import java.util.List;

import org.brarimex.editor.project.services.strategy.ProjectFeatureStrategy;

public interface PreferenceStrategy extends ProjectFeatureStrategy {

	void hideBlocks(List<String> preferenceItemKeys);
}
