/*
 * Input settings handed to ExtractPopulateUniquesService.extract, filled through setters and read
 * back through the matching getters. Nothing is checked or copied: the Bilingment list and the
 * monitor stay the caller's own references, booleans start false, both int settings start at 0,
 * and strings and locales start null until set.
 */
package org.brarimex.editor.project.analyzer.services;

import java.util.List;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.foundation.locale.Locale;

public class ExtractUniquesConfiguration {

	/**
	 * Separate from _reportBaseName; setting one leaves the other null.
	 */
	private String _baseName;

	private String _reportBaseName;

	/**
	 * The caller's list itself, so elements added or removed after setBilingments also show up
	 * through getBilingments.
	 */
	private List<Bilingment> _bilingments;

	private boolean _excludeContextTmMatches;

	private boolean _excludeExactTmMatches;

	private boolean _excludeLockedSegments;

	private ProcessMonitor _monitor;

	private boolean _oneUniquesFilePerTxlf;

	/**
	 * Any int is accepted here, including zero or negative values; this class applies no bounds.
	 */
	private int _repetitionsThreshold;

	/**
	 * Like the threshold, a plain int with no range check that reads 0 on a fresh object.
	 */
	private int _segmentsNumber;

	private Locale _sourceLocale;

	private Locale _targetLocale;

	public String getBaseName() {
		return _baseName;
	}

	public List<Bilingment> getBilingments() {
		return _bilingments;
	}

	public ProcessMonitor getMonitor() {
		return _monitor;
	}

	public int getRepetitionsThreshold() {
		return _repetitionsThreshold;
	}

	public String getReportBaseName() {
		return _reportBaseName;
	}

	public int getSegmentsNumber() {
		return _segmentsNumber;
	}

	public Locale getSourceLocale() {
		return _sourceLocale;
	}

	public Locale getTargetLocale() {
		return _targetLocale;
	}

	public boolean isExcludeContextTmMatches() {
		return _excludeContextTmMatches;
	}

	public boolean isExcludeExactTmMatches() {
		return _excludeExactTmMatches;
	}

	public boolean isExcludeLockedSegments() {
		return _excludeLockedSegments;
	}

	public boolean isOneUniquesFilePerTxlf() {
		return _oneUniquesFilePerTxlf;
	}

	public void setBaseName(String baseName) {
		_baseName = baseName;
	}

	public void setBilingments(List<Bilingment> bilingments) {
		_bilingments = bilingments;
	}

	public void setExcludeContextTmMatches(boolean excludeContextTmMatches) {
		_excludeContextTmMatches = excludeContextTmMatches;
	}

	public void setExcludeExactTmMatches(boolean excludeExactTmMatches) {
		_excludeExactTmMatches = excludeExactTmMatches;
	}

	public void setExcludeLockedSegments(boolean excludeLockedSegments) {
		_excludeLockedSegments = excludeLockedSegments;
	}

	public void setMonitor(ProcessMonitor monitor) {
		_monitor = monitor;
	}

	public void setOneUniquesFilePerTxlf(boolean oneUniquesFilePerTxlf) {
		_oneUniquesFilePerTxlf = oneUniquesFilePerTxlf;
	}

	public void setRepetitionsThreshold(int repetitionsThreshold) {
		_repetitionsThreshold = repetitionsThreshold;
	}

	public void setReportBaseName(String reportBaseName) {
		_reportBaseName = reportBaseName;
	}

	public void setSegmentsNumber(int segmentsNumber) {
		_segmentsNumber = segmentsNumber;
	}

	public void setSourceLocale(Locale sourceLocale) {
		_sourceLocale = sourceLocale;
	}

	public void setTargetLocale(Locale targetLocale) {
		_targetLocale = targetLocale;
	}

}
