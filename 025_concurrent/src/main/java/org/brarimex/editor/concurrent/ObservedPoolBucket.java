/*
 * Exposes the pools made available for monitoring.
 */
package org.brarimex.editor.concurrent;

import java.util.Collection;

public interface ObservedPoolBucket {

	Collection<ObservedPool> getPools();

}
