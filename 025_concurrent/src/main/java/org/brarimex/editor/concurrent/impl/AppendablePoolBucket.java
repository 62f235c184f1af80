/*
 * Pool bucket that also accepts new pools; ThreadPoolCreatorImpl registers the pools it creates
 * through addPool.
 */
package org.brarimex.editor.concurrent.impl;

import org.brarimex.editor.concurrent.ObservedPool;
import org.brarimex.editor.concurrent.ObservedPoolBucket;

public interface AppendablePoolBucket extends ObservedPoolBucket {

	void addPool(ObservedPool observedPool);

}
