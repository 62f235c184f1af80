/*
 * Single name accessor shared by named tasks and pools.
 */
package org.brarimex.editor.concurrent;

public interface Named {

	String getName();
}
