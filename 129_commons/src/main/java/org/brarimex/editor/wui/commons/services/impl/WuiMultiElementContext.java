package org.brarimex.editor.wui.commons.services.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.wui.services.WuiSubElement;

/**
 * This class is a container class holding data for the
 * {@link AbstractWuiMultiElement} class.
 * 
 * @param <T>
 *            Type of sub-elements
 */
public class WuiMultiElementContext<T extends WuiSubElement> {

	/** ID of the active element. May be null. */
	private String _activeId;

	/**
	 * Collection of sub-elements. This is a map between the ID of the elements
	 * and the elements themselves. The collection is never null.
	 */
	private Map<String, T> _subElementsMap;

	/**
	 * Creates a new context.
	 */
	public WuiMultiElementContext() {
		// A new context starts with no active sub-element.
		setActiveId(null);
		// The map is synchronized so single map calls are atomic; a check-then-put sequence such
		// as in createSubElement is still not atomic as a whole.
		setSubElementsMap(Collections
				.synchronizedMap(new HashMap<String, T>()));
	}

	/**
	 * Gets the ID of the active sub-element.
	 * 
	 * @return The ID of the active element or null if there is no active
	 *         element.
	 */
	public String getActiveId() {
		return _activeId;
	}

	/**
	 * Gets the collection of sub-elements.
	 * 
	 * @return A map between IDs and sub-elements. The map is never null.
	 */
	public Map<String, T> getSubElementsMap() {
		return _subElementsMap;
	}

	/**
	 * Sets the ID of the active sub-element.
	 * 
	 * @param activeId
	 *            ID of the active sub-element. May be null.
	 */
	public void setActiveId(String activeId) {
		// The id is not checked against the map here; AbstractWuiMultiElement validates it before
		// calling.
		_activeId = activeId;
	}

	/**
	 * Sets the sub-elements map.
	 * 
	 * @param subElementsMap
	 *            Map of sub-elements. The map should never be null (if it is,
	 *            then {@link #getSubElementsMap()} will return null).
	 */
	private void setSubElementsMap(Map<String, T> subElementsMap) {
		// Only the constructor calls this, which is what keeps the map non-null.
		_subElementsMap = subElementsMap;
	}
}
