/*
 * Holds the options for a source content check: the progress monitor, the filter configuration
 * item and four switches for picking file dates and sizes and for skipping XLIFF or non-XLIFF
 * files. The monitor can be set only through the constructor, while the filter item and the
 * switches stay writable afterwards.
 */
package org.brarimex.editor.xliff.services;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;

public class SourceContentCheckerConfig {
	private FiltersProjectConfigurationItem _filterItem;
	private ProcessMonitor _monitor;
	private boolean _pickDateModified;
	private boolean _pickFileSize;
	private boolean _skipNonXliff;
	private boolean _skipXliff;
	
	/**
	 * All four switches start false, since no constructor step sets them.
	 */
	public SourceContentCheckerConfig(ProcessMonitor monitor, FiltersProjectConfigurationItem filterItem) {
		this.setMonitor(monitor);		
		this.setFilterItem(filterItem);
	}

	public FiltersProjectConfigurationItem getFilterItem() {
		return _filterItem;
	}

	public ProcessMonitor getMonitor() {
		return _monitor;
	}

	public boolean isPickDateModified() {
		return _pickDateModified;
	}

	public boolean isPickFileSize() {
		return _pickFileSize;
	}

	public boolean isSkipNonXliff() {
		return _skipNonXliff;
	}

	public boolean isSkipXliff() {
		return _skipXliff;
	}

	public void setFilterItem(FiltersProjectConfigurationItem filterItem) {
		_filterItem = filterItem;
	}

	public void setPickDateModified(boolean pickDateModified) {
		_pickDateModified = pickDateModified;
	}

	public void setPickFileSize(boolean pickFileSize) {
		_pickFileSize = pickFileSize;
	}

	public void setSkipNonXliff(boolean skipNonXliff) {
		_skipNonXliff = skipNonXliff;
	}

	public void setSkipXliff(boolean skipXliff) {
		_skipXliff = skipXliff;
	}
	
	/**
	 * Private, so the monitor given to the constructor stays for the object's lifetime.
	 */
	private void setMonitor(ProcessMonitor monitor) {
		_monitor = monitor;
	}
}
