/*
 * Holds the cached state and the read and peek validity flags that ComplexCacheableElement keeps
 * per element class in the temporary context; plain accessors with no checks or defaults beyond
 * null and false.
 */
package org.brarimex.editor.wui.commons.elements;

import org.brarimex.editor.wui.services.WuiState;

public abstract class CacheableElementContext {

	private WuiState _cachedState;

	private boolean _validPeak;

	private boolean _validRead;

	public WuiState getCachedState() {

		return _cachedState;
	}

	public boolean isValidPeak() {

		return _validPeak;
	}

	public boolean isValidRead() {

		return _validRead;
	}

	public void setCachedState(WuiState cachedState) {

		_cachedState = cachedState;
	}

	public void setValidPeak(boolean validPeak) {

		_validPeak = validPeak;
	}

	public void setValidRead(boolean validRead) {

		_validRead = validRead;
	}

}
