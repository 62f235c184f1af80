/*
 * Empty marker interface at the root of the strategy type hierarchy.
 */
package org.brarimex.editor.strategies.services;

public interface FeatureStrategy {}
