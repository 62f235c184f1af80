/*
 * Per-file result record of a source content check. The file is fixed at construction. The
 * detected filter, pretty names, size, date, error text and supported flag are filled in later
 * through setters. DIR and NOT_SUPPORTED are texts read from Messages by key when the class
 * initialises.
 */
package org.brarimex.editor.xliff.services;

import java.io.File;

import org.brarimex.filters3.filterservice.ContentDetectorInfo;
import org.brarimex.filters3.filterservice.FilterService;

public class SourceContentCheckerInfo {
	public static final String DIR = Messages.getString("SourceContentCheckerInfo.0");
	
	public static final String NOT_SUPPORTED = Messages.getString("SourceContentCheckerInfo.1");
	
	/**
	 * Stored as text, like the file size, so any formatting has to happen before the value is set.
	 */
	private String _dateModified;
	private String _errorMessage;
	/**
	 * Final, so a record refers to the file given to its constructor for its whole life.
	 */
	private final File _file;
	private String _fileSize;
	private ContentDetectorInfo<FilterService> _filter;
	
	private String _filterConfigurationPrettyName;
	private String _filterTypePrettyName;
	private boolean _supported;

	/**
	 * Sets error, filter and configuration name to null and supported to false explicitly; date,
	 * size and type name keep the field default of null, so every optional value reads as null
	 * until it is set.
	 */
	public SourceContentCheckerInfo(File file) {
		this.setErrorMessage(null);
		this.setFilter(null);
		this.setSupported(false);
		
		_file = file; 
		
		this.setFilterConfigurationPrettyName(null);
	}
	
	public String getDateModified() {
		return _dateModified;
	}

	public String getErrorMessage() {
		return _errorMessage;
	}

	public File getFile() {
		return _file;
	}

	public String getFileSize() {
		return _fileSize;
	}

	public ContentDetectorInfo<FilterService> getFilter() {
		return _filter;
	}

	public String getFilterConfigurationPrettyName() {
		return _filterConfigurationPrettyName;
	}

	public String getFilterTypePrettyName() {
		return _filterTypePrettyName;
	}
	
	public boolean isSupported() {
		return _supported;
	}

	public void setDateModified(String dateModified) {
		_dateModified = dateModified;
	}

	public void setErrorMessage(String errorMessage) {
		_errorMessage = errorMessage;
	}

	public void setFileSize(String fileSize) {
		_fileSize = fileSize;
	}

	public void setFilter(ContentDetectorInfo<FilterService> filter) {
		_filter = filter;
	}
	
	public void setFilterConfigurationPrettyName(String filterConfigurationPrettyName) {
		_filterConfigurationPrettyName = filterConfigurationPrettyName;
	}

	public void setFilterTypePrettyName(String filterTypePrettyName) {
		_filterTypePrettyName = filterTypePrettyName;
	}
	
	public void setSupported(boolean supported) {
		_supported = supported;
	}
}
