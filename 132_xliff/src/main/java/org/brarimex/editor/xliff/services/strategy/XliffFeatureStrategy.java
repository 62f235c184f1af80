package org.brarimex.editor.xliff.services.strategy;

import org.brarimex.editor.strategies.services.FeatureStrategy;

/**
 * Marker interface for all strategies that are used in the xliff module.
 */
public interface XliffFeatureStrategy extends FeatureStrategy {

}
