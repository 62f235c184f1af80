/*
 * Base for callables that carry a fixed name, set once in the constructor and returned by getName.
 */
package org.brarimex.editor.concurrent;

public abstract class AbstractCustomizedCallable<V> implements CustomizedCallable<V> {

	private String _name;

	protected AbstractCustomizedCallable(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

}
