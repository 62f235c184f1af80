/*
 * Holds a mutable map, empty at first, from string keys to reference file descriptors. The getter
 * returns the map itself, so changes made by callers persist.
 */
package org.brarimex.editor.project.desktop.creation.impl;

import java.util.HashMap;
import java.util.Map;

public class PcReferenceFileTempData {

	private final Map<String, ReferenceFileDescriptor> _referenceFileTempData;

	public PcReferenceFileTempData() {
		super();
		_referenceFileTempData = new HashMap<>();
	}

	public Map<String, ReferenceFileDescriptor> getReferenceFileTempData() {
		return _referenceFileTempData;
	}

}
