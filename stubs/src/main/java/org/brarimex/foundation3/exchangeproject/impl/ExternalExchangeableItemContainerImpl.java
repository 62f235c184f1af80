// Stand-in for the maker's foundation library (project packages): the items other libraries add to a package
// (TM profile, penalizer, QA settings, ...), one per class.
package org.brarimex.foundation3.exchangeproject.impl;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ExternalExchangeableItemContainerImpl {

	private final Map<String, Object> _items = new LinkedHashMap<>();

	/** Replaces the item of the same class. */
	public void setExternalItem(Object item) {
		_items.put(item.getClass().getName(), item);
	}

	/** The item of exactly this class, or null. */
	public Object getExternalItem(Class<?> itemClass) {
		return _items.get(itemClass.getName());
	}

	public Collection<Object> getExternalItems() {
		return Collections.unmodifiableCollection(_items.values());
	}
}
