package org.brarimex.editor.bilingment.multi.impl;

/**
 * Holds, manipulates and provides an int value. Instances of this class not
 * thread-safe
 */
public class IntResult {
	private int _result;

	public IntResult(int result) {
		_result = result;
	}

	/**
	 * Returns the running total after the increment, so callers can add and read in one step; int
	 * overflow wraps silently.
	 */
	public int add(int increment) {

		_result += increment;

		return _result;
	}

	public int getResult() {
		return _result;
	}

	public void setResult(int result) {
		_result = result;
	}
}
