/*
 * Holds a mutable map, empty at first, from string keys to glossary connection descriptors.
 */
package org.brarimex.editor.project.desktop.creation.impl;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;

public class PcGlossaryTempData {

	private final Map<String, GlossaryConnectionDescriptor> _glossaryTempData;

	public PcGlossaryTempData() {
		super();
		_glossaryTempData = new HashMap<>();
	}

	/**
	 * Returns the map itself, so changes made by callers persist here.
	 */
	public Map<String, GlossaryConnectionDescriptor> getGlossaryTempData() {
		return _glossaryTempData;
	}

}
