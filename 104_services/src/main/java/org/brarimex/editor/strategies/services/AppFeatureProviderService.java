/*
 * Contract for fetching feature strategies by class and listing the classes available.
 */
package org.brarimex.editor.strategies.services;

import java.util.Set;

public interface AppFeatureProviderService {

	public Set<Class<? extends AppFeatureStrategy>> getStrategyClasses();

	public <T extends AppFeatureStrategy> T provideAppFeatureStrategy(Class<T> clazz);

}
