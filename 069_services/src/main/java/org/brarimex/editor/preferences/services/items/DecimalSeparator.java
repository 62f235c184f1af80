/*
 * Pairs each constant with its character: '.' for PERIOD and ',' for COMMA.
 */
package org.brarimex.editor.preferences.services.items;

public enum DecimalSeparator {

	PERIOD('.'), COMMA(',');

	private final char _value;

	private DecimalSeparator(char value) {
		_value = value;
	}

	public char getValue() {
		return _value;
	}
}
