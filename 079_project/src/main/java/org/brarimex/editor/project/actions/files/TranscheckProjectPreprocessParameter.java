/*
 * Bean that carries the options for a project check run: the files, glossaries and blacklists to
 * use, three skip flags, the report's location and name and a dialog id, on top of what
 * SaveDirtyFilesParameter holds.
 */
package org.brarimex.editor.project.actions.files;

import org.brarimex.editor.project.services.model.GridItem;

public class TranscheckProjectPreprocessParameter extends SaveDirtyFilesParameter {

	private boolean _skipBlacklistCheck;
	private boolean _skipTerminologyCheck;
	/**
	 * The GridItem[] setters store the caller's array as is and the getters return that same
	 * array, so changing the array after setting it changes what later readers see.
	 */
	private GridItem[] _blacklists;
	private String _dialogId;
	private GridItem[] _files;
	private GridItem[] _glossaries;
	private String _reportLocation;
	private String _reportName;
	private boolean _skipMissingDictionaries;

	public GridItem[] getBlacklists() {
		return _blacklists;
	}

	public String getDialogId() {
		return _dialogId;
	}

	public GridItem[] getFiles() {
		return _files;
	}

	public GridItem[] getGlossaries() {
		return _glossaries;
	}

	public String getReportLocation() {
		return _reportLocation;
	}

	public String getReportName() {
		return _reportName;
	}

	public boolean isSkipBlacklistCheck() {
		return _skipBlacklistCheck;
	}

	public boolean isSkipMissingDictionaries() {
		return _skipMissingDictionaries;
	}

	public boolean isSkipTerminologyCheck() {
		return _skipTerminologyCheck;
	}

	public void setBlacklists(GridItem[] blacklists) {
		_blacklists = blacklists;
	}

	public void setDialogId(String dialogId) {
		_dialogId = dialogId;
	}

	public void setFiles(GridItem[] files) {
		_files = files;
	}

	public void setGlossaries(GridItem[] glossaries) {
		_glossaries = glossaries;
	}

	/**
	 * The argument is named as a folder but is stored unchanged as the report location.
	 */
	public void setReportLocation(String reportFolder) {
		_reportLocation = reportFolder;
	}

	public void setReportName(String reportName) {
		_reportName = reportName;
	}

	public void setSkipBlacklistCheck(boolean skipBlacklistCheck) {
		_skipBlacklistCheck = skipBlacklistCheck;
	}

	public void setSkipMissingDictionaries(boolean skipMissingDictionaries) {
		_skipMissingDictionaries = skipMissingDictionaries;
	}

	public void setSkipTerminologyCheck(boolean skipTerminologyCheck) {
		_skipTerminologyCheck = skipTerminologyCheck;
	}
}
