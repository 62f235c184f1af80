/*
 * Keeps a registry that maps a strategy class to one strategy instance. Subclasses register
 * instances through addStrategy, which refuses any instance not assignable to its class key.
 * Callers list the registered keys or fetch a strategy by exact class, getting null and a warning
 * when none is registered.
 */
package org.brarimex.editor.strategies.services;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AppFeatureProvider implements AppFeatureProviderService {

	private static final Logger LOG = LoggerFactory.getLogger(AppFeatureProvider.class);

	private Map<Class<? extends AppFeatureStrategy>, AppFeatureStrategy> _strategies;

	protected AppFeatureProvider() {
		setStrategies(new HashMap<Class<? extends AppFeatureStrategy>, AppFeatureStrategy>());
	}

	@Override
	public Set<Class<? extends AppFeatureStrategy>> getStrategyClasses() {
		// Returns a copy, so callers cannot change the registry through the returned set.
		return new HashSet<>(getStrategies().keySet());
	}

	@Override
	public <T extends AppFeatureStrategy> T provideAppFeatureStrategy(Class<T> clazz) {
		T requestedAppFeatureStrategy = null;

		// The lookup matches the exact key only, so a strategy registered under an interface is
		// not found when a subtype is requested.
		AppFeatureStrategy appFeatureStrategy = getStrategies().get(clazz);

		if (appFeatureStrategy == null) {
			if (LOG.isWarnEnabled()) {
				LOG.warn(String.format("No app strategy found for the class %s", clazz.getName()));
			}
		} else {
			// This unchecked cast holds because addStrategy only stores instances assignable to
			// their key.
			requestedAppFeatureStrategy = (T) appFeatureStrategy;
		}

		return requestedAppFeatureStrategy;
	}

	private Map<Class<? extends AppFeatureStrategy>, AppFeatureStrategy> getStrategies() {
		return _strategies;
	}

	private void setStrategies(Map<Class<? extends AppFeatureStrategy>, AppFeatureStrategy> strategies) {
		_strategies = strategies;
	}

	protected void addStrategy(Class<? extends AppFeatureStrategy> clazz, AppFeatureStrategy strategy) {
		boolean appropriateObj = clazz.isAssignableFrom(strategy.getClass());
		if (appropriateObj) {
			// Replaces any strategy already registered under the same class.
			getStrategies().put(clazz, strategy);
		} else {
			// A mismatched strategy is only logged, so later lookups for that class return null.
			LOG.error("Strategy isn't instance of the specified class {}", clazz.getName());
		}
	}
}
