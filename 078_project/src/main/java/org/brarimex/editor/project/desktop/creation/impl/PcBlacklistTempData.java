/*
 * Holds a mutable map, empty at first, from string keys to blacklist connection descriptors.
 */
package org.brarimex.editor.project.desktop.creation.impl;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;

public class PcBlacklistTempData {

	private final Map<String, BlacklistConnectionDescriptor> _blacklistTempData;

	public PcBlacklistTempData() {
		super();
		_blacklistTempData = new HashMap<>();
	}

	/**
	 * Returns the live map rather than a copy, so callers add and remove entries in place.
	 */
	public Map<String, BlacklistConnectionDescriptor> getBlacklistTempData() {
		return _blacklistTempData;
	}

}
