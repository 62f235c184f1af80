/*
 * Marker type for the strategies that providers register and serve.
 */
package org.brarimex.editor.strategies.services;

public interface AppFeatureStrategy extends FeatureStrategy {}
