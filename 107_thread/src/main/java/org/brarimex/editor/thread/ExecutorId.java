package org.brarimex.editor.thread;

/**
 * The ordinal is the executor's index in the pool array built by Executors.
 */
public enum ExecutorId {

	/**
	 * Values must be distinct and below the count of constants, or the pool array index goes out
	 * of bounds.
	 */
	MULTIPURPOSE(0);

	private final int _orderOrdinal;

	private ExecutorId(final int orderOrdinal) {
		_orderOrdinal = orderOrdinal;
	}

	public int getOrderOrdinal() {
		return _orderOrdinal;
	}
}
