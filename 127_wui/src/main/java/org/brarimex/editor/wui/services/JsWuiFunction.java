/*
 * Two function kinds, each with a fixed order number independent of declaration position.
 */
package org.brarimex.editor.wui.services;

public enum JsWuiFunction {
	/**
	 * MAIN orders first (0) though declared second.
	 */
	BACKGROUND(1), MAIN(0);

	private final int _orderOrdinal;

	private JsWuiFunction(final int orderOrdinal) {
		_orderOrdinal = orderOrdinal;
	}

	public int getOrderOrdinal() {
		return _orderOrdinal;
	}

	@Override
	public String toString() {
		return name();
	}
}
