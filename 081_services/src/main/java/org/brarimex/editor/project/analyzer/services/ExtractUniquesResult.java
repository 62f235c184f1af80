/*
 * Result returned by ExtractPopulateUniquesService.extract: three counters, all 0 until set, plus
 * a map of errors keyed by string.
 */
package org.brarimex.editor.project.analyzer.services;

import java.util.HashMap;
import java.util.Map;

public class ExtractUniquesResult {

	/**
	 * Created once and never replaced, so getErrors hands out the same live map that addErrors
	 * fills.
	 */
	private final Map<String, Throwable> _errors = new HashMap<>();

	private int _ignoredCount;

	private int _repetitionCount;

	private int _segmentCount;

	/**
	 * putAll overwrites an existing key with the later Throwable, and a null argument throws
	 * NullPointerException.
	 */
	public void addErrors(Map<String, Throwable> errors) {
		getErrors().putAll(errors);
	}

	public Map<String, Throwable> getErrors() {
		return _errors;
	}

	public int getIgnoredCount() {
		return _ignoredCount;
	}

	public int getRepetitionCount() {
		return _repetitionCount;
	}

	public int getSegmentCount() {
		return _segmentCount;
	}

	public final void setIgnoredCount(int ignoredCount) {
		_ignoredCount = ignoredCount;
	}

	public final void setRepetitionCount(int repetitionCount) {
		_repetitionCount = repetitionCount;
	}

	public final void setSegmentCount(int segmentCount) {
		_segmentCount = segmentCount;
	}

}
