/*
 * Mutable holder for the inputs that CombinedReportOrchestrator.runNextGenTranscheck takes: the
 * TXLF files, terminology URLs, numeric config id and progress monitor. Values come from the
 * four-argument constructor or from the setters, and the getters return exactly what was stored.
 */
package org.brarimex.editor.concentric.services;

import java.io.File;
import java.util.List;

import org.brarimex.editor.commons.process.ProcessMonitor;

/**
 * Configuration for NextGen report generation.
 */
public class NextGenReportConfig {

	private ProcessMonitor _monitor;

	private int _nextGenConfigId;

	private List<String> _terminologyUrls;

	private List<File> _txlfFiles;

	/**
	 * Leaves both lists and the monitor null and the config id 0 until the setters are called.
	 */
	public NextGenReportConfig() {
	}

	public NextGenReportConfig(List<File> txlfFiles, List<String> terminologyUrls,
			int nextGenConfigId, ProcessMonitor monitor) {

		// The lists are kept as given, so later changes by the caller show through the getters.
		_txlfFiles = txlfFiles;
		_terminologyUrls = terminologyUrls;
		_nextGenConfigId = nextGenConfigId;
		_monitor = monitor;
	}

	public ProcessMonitor getMonitor() {
		return _monitor;
	}

	public int getNextGenConfigId() {
		return _nextGenConfigId;
	}

	public List<String> getTerminologyUrls() {
		return _terminologyUrls;
	}

	public List<File> getTxlfFiles() {
		return _txlfFiles;
	}

	public void setMonitor(ProcessMonitor monitor) {
		_monitor = monitor;
	}

	public void setNextGenConfigId(int nextGenConfigId) {
		_nextGenConfigId = nextGenConfigId;
	}

	public void setTerminologyUrls(List<String> terminologyUrls) {
		_terminologyUrls = terminologyUrls;
	}

	public void setTxlfFiles(List<File> txlfFiles) {
		_txlfFiles = txlfFiles;
	}
}
