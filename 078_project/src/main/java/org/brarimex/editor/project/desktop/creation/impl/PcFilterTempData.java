/*
 * Keeps the filter settings being assembled. These are a replaceable configuration item, which
 * starts as a newly constructed one, and a bidirectional map from string keys to filter
 * descriptors.
 */
package org.brarimex.editor.project.desktop.creation.impl;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;

public class PcFilterTempData {

	private FiltersProjectConfigurationItem _filtersItem;

	private final BiMap<String, FilterDescriptor> _filterTempData;

	public PcFilterTempData() {
		super();
		// HashBiMap rejects a put whose descriptor is already bound to another key. Two keys
		// therefore cannot share equal names unless forcePut is used.
		_filterTempData = HashBiMap.create();
		_filtersItem = new FiltersProjectConfigurationItem();
	}

	public FiltersProjectConfigurationItem getFiltersItem() {
		return _filtersItem;
	}

	public BiMap<String, FilterDescriptor> getFilterTempData() {
		return _filterTempData;
	}

	public void setFiltersItem(final FiltersProjectConfigurationItem filtersItem) {
		_filtersItem = filtersItem;
	}

}
