/*
 * Mutable settings for BilingualExportImportService.bilingualImport: the review files to read, the
 * TXLF files, and flags for accepting tracked changes, creating a merged file and writing a
 * report. Unset flags default to false and unset references to null, and nothing here validates
 * them.
 */
package org.brarimex.editor.bilingualexport.services;

import java.io.File;
import java.util.List;

public class BilingualImportConfig {

	private boolean _acceptTrackedChanges;
	private boolean _createMergedFile;
	private boolean _createReport;
	/**
	 * Plain string path, null until set, with no check that it exists.
	 */
	private String _reportLocation;
	/**
	 * Both file lists are stored and returned as the same reference, with no copying and no null
	 * or emptiness check.
	 */
	private List<File> _reviewFiles;
	private List<File> _txlfFiles;

	public String getReportLocation() {
		return _reportLocation;
	}

	public List<File> getReviewFiles() {
		return _reviewFiles;
	}

	public List<File> getTxlfFiles() {
		return _txlfFiles;
	}

	public boolean isAcceptTrackedChanges() {
		return _acceptTrackedChanges;
	}

	public boolean isCreateMergedFile() {
		return _createMergedFile;
	}

	public boolean isCreateReport() {
		return _createReport;
	}

	public void setAcceptTrackedChanges(boolean acceptTrackedChanges) {
		_acceptTrackedChanges = acceptTrackedChanges;
	}

	public void setCreateMergedFile(boolean createMergedFile) {
		_createMergedFile = createMergedFile;
	}

	public void setCreateReport(boolean createReport) {
		_createReport = createReport;
	}

	public void setReportLocation(String reportLocation) {
		_reportLocation = reportLocation;
	}

	public void setReviewFiles(List<File> reviewFiles) {
		_reviewFiles = reviewFiles;
	}

	public void setTxlfFiles(List<File> txlfFiles) {
		_txlfFiles = txlfFiles;
	}
}
