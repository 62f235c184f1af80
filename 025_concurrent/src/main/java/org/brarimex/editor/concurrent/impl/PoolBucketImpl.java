/*
 * Keeps registered pools in an ArrayList in insertion order, accepting duplicates and null. Each
 * read hands out a copy, so callers cannot change the internal list.
 */
package org.brarimex.editor.concurrent.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.brarimex.editor.concurrent.ObservedPool;

public class PoolBucketImpl implements AppendablePoolBucket {

	private final List<ObservedPool> _pools = new ArrayList<ObservedPool>();

	public void addPool(ObservedPool observedPool) {
		getPoolsInternal().add(observedPool);
	}

	public Collection<ObservedPool> getPools() {
		return new ArrayList<ObservedPool>(getPoolsInternal());
	}

	private List<ObservedPool> getPoolsInternal() {
		return _pools;
	}
}
