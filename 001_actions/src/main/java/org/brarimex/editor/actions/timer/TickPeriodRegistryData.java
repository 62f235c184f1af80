/*
 * Holds one map from string keys to long tick periods, built in the constructor as a synchronized
 * HashMap that the private setter keeps from being replaced.
 */
package org.brarimex.editor.actions.timer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TickPeriodRegistryData {

	private Map<String, Long> _tickPeriods;

	public TickPeriodRegistryData() {
		setTickPeriods(Collections.synchronizedMap(new HashMap<String, Long>()));
	}

	/**
	 * Callers get the live synchronized map, so iterating over it needs a synchronized block on
	 * the map itself.
	 */
	public Map<String, Long> getTickPeriods() {
		return _tickPeriods;
	}

	private void setTickPeriods(Map<String, Long> tickPeriods) {
		_tickPeriods = tickPeriods;
	}

}
