/*
 * Holds the inputs of a background quick-tools analysis as a mutable bean: the analysis options,
 * lists of file and TM ids, dialog init data, source and target strings, and report and XLIFF file
 * locations. Each setter stores its argument as given and each getter returns that same reference,
 * so fields never set read as null and no value is checked or converted here.
 */
package org.brarimex.editor.quicktools.action;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class BackgroundQtAnalyzeParameter extends AbstractProgressActionParameter {

	private QtAnalyzeOptions _analyzeOptions;

	/**
	 * The list reference itself is kept, so changes the caller makes to it after setFileIds are
	 * visible through getFileIds.
	 */
	private List<String> _fileIds;

	private InitDialogData _initDialogData;

	private String _reportLocation;

	private String _source;

	private String _target;

	/**
	 * Kept by reference like the file ids, so the caller and this parameter share one list.
	 */
	private List<String> _tmIds;

	private String _xliffFileLocation;

	public QtAnalyzeOptions getAnalyzeOptions() {
		return _analyzeOptions;
	}

	public List<String> getFileIds() {
		return _fileIds;
	}

	public InitDialogData getInitDialogData() {
		return _initDialogData;
	}

	public String getReportLocation() {
		return _reportLocation;
	}

	public String getSource() {
		return _source;
	}

	public String getTarget() {
		return _target;
	}

	public List<String> getTmIds() {
		return _tmIds;
	}

	public String getXliffFileLocation() {
		return _xliffFileLocation;
	}

	public void setAnalyzeOptions(QtAnalyzeOptions analyzeOptions) {
		_analyzeOptions = analyzeOptions;
	}

	public void setFileIds(List<String> fileIds) {
		_fileIds = fileIds;
	}

	public void setInitDialogData(InitDialogData initDialogData) {
		_initDialogData = initDialogData;
	}

	public void setReportLocation(String reportLocation) {
		_reportLocation = reportLocation;
	}

	public void setSource(String source) {
		_source = source;
	}

	public void setTarget(String target) {
		_target = target;
	}

	public void setTmIds(List<String> tmIds) {
		_tmIds = tmIds;
	}

	public void setXliffFileLocation(String xliffFileLocation) {
		_xliffFileLocation = xliffFileLocation;
	}
}
