/*
 * Callable with a name, which ThreadPoolImpl keeps on the task it creates.
 */
package org.brarimex.editor.concurrent;

import java.util.concurrent.Callable;

public interface CustomizedCallable<V> extends Callable<V>, Named {
}
