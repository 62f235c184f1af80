package org.brarimex.editor.wui.commons.services.impl;

import org.brarimex.editor.wui.commons.elements.CacheableElement;
import org.brarimex.editor.wui.services.WuiState;

/**
 * Simple implementation of the cacheable class.
 * <p>
 * This class uses simple instance fields to cache the state of an instance.
 * Thus, it is not suitable to use with singletons.
 */
abstract public class SimpleCacheableElement extends CacheableElement {

	/** Cached WUI state serving as a reported state. */
	private WuiState _cachedState;

	/** Indicates whether the cached peak state is valid. */
	private boolean _validPeak;

	/** Indicates whether the cached read state is valid. */
	private boolean _validRead;

	/**
	 * Creates a new simple cacheable element.
	 */
	protected SimpleCacheableElement() {
	}

	/**
	 * See description in the super class.
	 */
	@Override
	protected WuiState getCachedState() {
		// Values live in instance fields, so each instance has its own cache; sharing one instance
		// across requests shares this cache too.
		return _cachedState;
	}

	/**
	 * See description in the super class.
	 */
	@Override
	protected boolean isValidPeak() {
		return _validPeak;
	}

	/**
	 * See description in the super class.
	 */
	@Override
	final protected boolean isValidRead() {
		// Unlike the other accessors this one is final, so subclasses cannot change how read
		// validity is reported.
		return _validRead;
	}

	/**
	 * See description in the super class.
	 */
	@Override
	protected void setCachedState(WuiState cachedState) {
		// The state and the two validity flags are set separately; the caller keeps them
		// consistent with each other.
		_cachedState = cachedState;
	}

	/**
	 * See description in the super class.
	 */
	@Override
	protected void setValidPeak(boolean validPeak) {
		_validPeak = validPeak;
	}

	/**
	 * See description in the super class.
	 */
	@Override
	protected void setValidRead(boolean validRead) {
		_validRead = validRead;
	}
}
