package org.brarimex.editor.commons.utils;

/**
 * Mutable holder for an object that may be null.
 */
public class ObjectHolder<T> {

	private T _object;

	public ObjectHolder() {}

	public ObjectHolder(T object) {
		setObject(object);
	}

	public T getObject() {
		return _object;
	}

	public boolean isNotNull() {
		return !isNull();
	}

	public boolean isNull() {
		return getObject() == null;
	}

	/**
	 * Final so the constructor's call cannot be overridden by a subclass.
	 */
	public final void setObject(T object) {
		_object = object;
	}
}
