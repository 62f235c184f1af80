/*
 * Contract for handing out a feature strategy given its class type.
 */
package org.brarimex.editor.strategies.services;

public interface AppFeatureStoreStrategyService {


	public <T extends AppFeatureStrategy> T provideAppStrategy(Class<T> clazz);

}
