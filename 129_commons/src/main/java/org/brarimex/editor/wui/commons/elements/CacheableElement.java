package org.brarimex.editor.wui.commons.elements;

import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.wui.services.WuiState;

/**
 * CacheableElement is an element whose <code>state</code> is cached. Iff
 * element is able to cache state by itself, it simplifies client code - no
 * explicit caching by client needed.<br>
 * CacheableElement would be created often. It should be small.
 */
public abstract class CacheableElement implements WuiElement {

	/**
	 * Subclasses decide where the cache and both validity flags are kept.
	 */
	protected CacheableElement() {

		super();
	}

	/**
	 * Provides <code>WuiState</code> corresponding to this element.<br>
	 * Does not make result dirty for client.
	 *
	 * @return provided <code>WuiState</code>.
	 */
	public synchronized WuiState peekStateView() {

		WuiState result;

		// A peek caches what it builds but never calls postProcessReading, so the element stays
		// dirty for the next read.
		if (isValidPeak()) {
			result = getCachedState();
		} else {
			result = createState();
			setValidPeak(true);
			setCachedState(result);
		}

		return result;
	}

	public synchronized WuiState readStateView() {

		WuiState result;

		if (isValidRead()) {
			result = getCachedState();
		} else {
			result = createState();
			// postProcessReading may change the element, so when it returns true both flags are
			// cleared and the result is not cached; the next peek or read builds it again.
			boolean changed = postProcessReading();
			setValidRead(!changed);
			setValidPeak(!changed);
			if (isValidRead()) {
				setCachedState(result);
			}
		}

		return result;
	}

	/**
	 * Creates <code>WuiState</code> from underlying element.
	 *
	 * @return created <code>WuiState</code>.
	 */
	protected abstract WuiState createState();

	/**
	 * Returns <code>WuiState</code> assigned to this element or
	 * <code>null</code> if <code>WuiState</code> was not yet created.
	 *
	 * @return <code>WuiState</code> assigned to this element.
	 */
	protected abstract WuiState getCachedState();

	/**
	 * Invalidates cached state, peak state, etc. Should be called if
	 * underlying element getting changed in some way.
	 */
	protected void invalidateState() {

		setValidRead(false);
		setValidPeak(false);
	}

	/**
	 * Current state for "peak" calls:
	 * <li><code>true</code> signals that current state is actual, may be
	 * passed as is to UI without any post-processing,</li>
	 * <li><code>false</code> otherwise, indicates that state invalid even now.</li>
	 * <p>
	 * Note: if <code>validRead</code> is <code>true</code<br>, it should be
	 * <code>true</code> too.
	 *
	 * @return current state for "peak" state.
	 */
	protected abstract boolean isValidPeak();

	/**
	 * Current state:
	 * <li><code>true</code> signals that current state is actual, may be
	 * passed as is to UI without any post-processing,</li>
	 * <li><code>false</code> otherwise, indicates that state invalid even if
	 * created a moment ago.</li>
	 * <p>
	 * Note: if <code>validRead</code> is <code>true</code<br>, it should be
	 * <code>true</code> too.
	 *
	 * @return current state.
	 */
	protected abstract boolean isValidRead();

	/**
	 * Performs post-process operations when <code>WuiState</code> created.
	 * Returns <code>true</code> if created state should be re-read, to pick
	 * any changes in underlying element made in this method.<br>
	 * Returns <code>false</code> if <code>WuiState</code> is valid and may be
	 * cached.
	 *
	 * @return <code>true</code> iff created <code>WuiState</code> should be
	 *         re-read, <code>false</code> if <code>WuiState</code> is valid
	 *         and may be cached.
	 */
	protected abstract boolean postProcessReading();

	/**
	 * Caches given <code>WuiState</code>, if caching allowed by
	 * implementation.
	 *
	 * @param wuiState
	 *            <code>WuiState</code> to save.
	 */
	protected abstract void setCachedState(WuiState wuiState);

	/**
	 * Sets "peak" state to <code>validPeak</code>:
	 * <li><code>true</code> signals that current state is actual, may be
	 * passed as is to UI without any post-processing,</li>
	 * <li><code>false</code> otherwise, indicates that state invalid even now.</li>
	 * <p>
	 * Note: should not set <code>validPeak</code> to <code>true</code> if
	 * <code>validRead</code> is <code>false</code> or will be changed to
	 * <code>false</code> soon.
	 *
	 * @param validPeak
	 *            validity of "peak" state.
	 */
	protected abstract void setValidPeak(boolean validPeak);

	/**
	 * Sets current state to <code>validRead</code>:
	 * <li><code>true</code> signals that current state is actual, may be
	 * passed as is to UI without any post-processing,</li>
	 * <li><code>false</code> otherwise, indicates that state invalid even if
	 * created a moment ago.</li>
	 * <p>
	 * Note: when set <code>validRead</code> to <code>false</code> - also
	 * better set <code>validPeak</code> to <code>false</code>.
	 *
	 * @param validRead
	 *            validity of current state.
	 */
	protected abstract void setValidRead(boolean validRead);
}
