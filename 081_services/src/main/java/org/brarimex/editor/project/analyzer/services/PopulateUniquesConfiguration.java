/*
 * Settings handed to ExtractPopulateUniquesService.populate: lists of unique and original file
 * names, a directory name, a report location, a locale pair and a progress monitor. Values are
 * stored as given, with no checks or copies, and start null, or false for the one flag.
 */
package org.brarimex.editor.project.analyzer.services;

import java.util.List;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.foundation.locale.Locale;

public class PopulateUniquesConfiguration {

	private ProcessMonitor _monitor;

	/**
	 * Independent of _uniqueFilesList; nothing here checks that the two lists match in size or
	 * order.
	 */
	private List<String> _originalFilesList;

	private String _populateDirName;

	private String _reportFileLocation;

	/**
	 * Set separately from _reportFileLocation, so the flag can be true while that location is
	 * still null.
	 */
	private boolean _reportNonPopulatedSegments;

	private Locale _source;

	private Locale _target;

	private List<String> _uniqueFilesList;

	public ProcessMonitor getMonitor() {
		return _monitor;
	}

	public List<String> getOriginalFilesList() {
		return _originalFilesList;
	}

	public String getPopulateDirName() {
		return _populateDirName;
	}

	public String getReportFileLocation() {
		return _reportFileLocation;
	}

	public Locale getSource() {
		return _source;
	}

	public Locale getTarget() {
		return _target;
	}

	public List<String> getUniqueFilesList() {
		return _uniqueFilesList;
	}

	public boolean isReportNonPopulatedSegments() {
		return _reportNonPopulatedSegments;
	}

	public void setMonitor(ProcessMonitor monitor) {
		_monitor = monitor;
	}

	public void setOriginalFilesList(List<String> originalFilesList) {
		_originalFilesList = originalFilesList;
	}

	public void setPopulateDirName(String populateDirName) {
		_populateDirName = populateDirName;
	}

	public void setReportFileLocation(String reportFileLocation) {
		_reportFileLocation = reportFileLocation;
	}

	public void setReportNonPopulatedSegments(boolean reportNonPopulatedSegments) {
		_reportNonPopulatedSegments = reportNonPopulatedSegments;
	}

	public void setSource(Locale source) {
		_source = source;
	}

	public void setTarget(Locale target) {
		_target = target;
	}

	public void setUniqueFilesList(List<String> uniqueFilesList) {
		_uniqueFilesList = uniqueFilesList;
	}

}
