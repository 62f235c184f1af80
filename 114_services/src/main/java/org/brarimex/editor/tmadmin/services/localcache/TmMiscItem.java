/*
 * Serializable holder for per-segment data in the TM admin local cache: a numeric id plus a map of
 * named attributes. A new item starts with the id DEFAULT_ID and an empty map.
 */
package org.brarimex.editor.tmadmin.services.localcache;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TmMiscItem implements Serializable {

	/**
	 * The constructor reads this on each call, so a new item gets -1 unless the static has been
	 * reassigned.
	 */
	public static long DEFAULT_ID = -1;

	private static final long serialVersionUID = 3983697092241471342L;

	/**
	 * Backed by a HashMap, so a second put with the same name overwrites the first value.
	 */
	private final Map<String, Object> _attributes;

	private long _id;

	public TmMiscItem() {
		_id = DEFAULT_ID;
		_attributes = new HashMap<>();
	}

	public void addAttribute(String name, Object value) {
		_attributes.put(name, value);
	}

	public void clearAttributes() {
		_attributes.clear();
	}

	public Object getAttribute(String name) {
		return _attributes.get(name);
	}

	/**
	 * Returns the live map, not a copy, so changes made through it alter this item.
	 */
	public Map<String, Object> getAttributes() {
		return _attributes;
	}

	public long getId() {
		return _id;
	}

	public void removeAttribute(String name) {
		_attributes.remove(name);
	}

	public void setId(long id) {
		_id = id;
	}
}
