// Stand-in for the maker's native browser-window framework (bbdaf): the id of a window it keeps.
package org.brarimex.bbdaf.api;

import java.util.concurrent.atomic.AtomicInteger;

public final class WindowId {

	private static final AtomicInteger NEXT = new AtomicInteger(1);

	private final int _id = NEXT.getAndIncrement();

	@Override
	public String toString() {
		return "window-" + _id;
	}
}
