/*
 * Groups six temporary holders for translation memory, glossary, blacklist, source files,
 * reference files and filters, all created together in the constructor. Each getter forwards to
 * its holder. The blacklist, glossary, reference-file and filter holders hand back their own
 * mutable maps, so edits made through PcData change their shared state. The constructor is
 * protected, so instances come only from subclasses or from the same package.
 */
package org.brarimex.editor.project.desktop.creation.impl;

import com.google.common.collect.BiMap;

import java.util.Map;

import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;

public class PcData {

	private final PcBlacklistTempData _blacklistData;

	private final PcFilterTempData _filterData;

	private final PcGlossaryTempData _glossaryData;

	private final PcReferenceFileTempData _referenceFileData;

	private final PcSourceFileTempData _sourceFileData;

	private final PcTmTempData _tmData;

	protected PcData() {
		super();
		_tmData = new PcTmTempData();
		_glossaryData = new PcGlossaryTempData();
		_blacklistData = new PcBlacklistTempData();
		_sourceFileData = new PcSourceFileTempData();
		_referenceFileData = new PcReferenceFileTempData();
		_filterData = new PcFilterTempData();
	}

	protected Map<String, BlacklistConnectionDescriptor> getBlacklistTempData() {
		return _blacklistData.getBlacklistTempData();
	}

	/**
	 * Returns the item last passed to setFilterItem, or the one the filter holder created at
	 * construction.
	 */
	protected FiltersProjectConfigurationItem getFilterItem() {
		return _filterData.getFiltersItem();
	}

	/**
	 * A BiMap, so each FilterDescriptor value can be bound to only one key.
	 */
	protected BiMap<String, FilterDescriptor> getFilterTempData() {
		return _filterData.getFilterTempData();
	}

	protected Map<String, GlossaryConnectionDescriptor> getGlossaryTempData() {
		return _glossaryData.getGlossaryTempData();
	}

	protected Map<String, ReferenceFileDescriptor> getReferenceFileTempData() {
		return _referenceFileData.getReferenceFileTempData();
	}

	protected Map<String, SourceFileDescriptor> getSourceFileTempData() {
		return _sourceFileData.getSourceFileTempData();
	}

	protected Map<String, TmConnectionDescriptor> getTmTempData() {
		return _tmData.getTmTempData();
	}

	protected Map<String, String> getTmUrlData() {
		return _tmData.getTmURLData();
	}

	/**
	 * Replaces the filter holder's item, null included; later getFilterItem calls return the new
	 * one.
	 */
	protected void setFilterItem(final FiltersProjectConfigurationItem filterItem) {
		_filterData.setFiltersItem(filterItem);
	}
}
