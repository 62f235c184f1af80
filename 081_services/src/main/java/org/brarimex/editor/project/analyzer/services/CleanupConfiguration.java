/*
 * Mutable holder for the options of one cleanup run, passed from the code that fills it to the
 * code that reads it. It has no behaviour beyond one getter and one setter per field. Each setter
 * stores exactly the value it is given, and each getter returns that stored value. List and object
 * fields are therefore shared by reference with the caller, so later changes on either side are
 * seen by the other. Nothing is validated or defaulted: every boolean starts false and every
 * reference starts null until its setter runs, and no call order is enforced.
 */
package org.brarimex.editor.project.analyzer.services;

import java.util.List;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.project.report.services.commons.ReportFileType;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;
import org.brarimex.tm3.api.configuration.attributes.CleanupAttributes;
import org.brarimex.tm3.api.configuration.attributes.FilenameValue;

public class CleanupConfiguration {

	private CleanupAttributes _cleanupAttributes;

	/**
	 * Held as a plain String for the life of the object; neither accessor transforms it.
	 */
	private String _cleanUpPassword;

	/**
	 * Set independently of _reportFilePath and _reportType; nothing here checks that a path or
	 * type is present when this flag is true, so readers must handle null for both.
	 */
	private boolean _createReport;

	private boolean _createTarget;

	private boolean _encryptConnection;

	/**
	 * Holds Triplet elements; the list is whatever setFileList received, and it may be null on a
	 * fresh object.
	 */
	private List<Triplet> _fileList;

	private FilenameValue _filenameValue;

	private FiltersProjectConfigurationItem _filterItem;

	private ProcessMonitor _monitor;

	private boolean _newCleanupConfigurationEnabled;

	private String _projectAttributeValue;

	private boolean _purgePrivateTUs;

	private String _reportFilePath;

	private ReportFileType _reportType;

	/**
	 * Flag and path are separate fields; turning the flag on does not fill _saveRepFilePath, which
	 * stays null until its own setter runs.
	 */
	private boolean _saveRepFile;

	private String _saveRepFilePath;

	private Locale _source;

	private String _sourceWriteLocaleAcceptance;

	private Locale _target;

	private String _targetWriteLocaleAcceptance;

	/**
	 * Null until setTmOption is called, so a switch on getTmOption() for a fresh object throws
	 * NullPointerException.
	 */
	private TmCleanupOptionEnum _tmOption;

	private List<String> _tms;

	private boolean _writeCRCs;

	/**
	 * Independent of _writeCRCs; setting either one leaves the other as it was, so this list can
	 * be non-empty while the flag is false.
	 */
	private List<String> _writeCRCsExceptions;

	private boolean _writeUneditedAligned;

	/**
	 * Set separately from the _writeUneditedAligned flag; neither setter touches the other field,
	 * so readers decide how the two combine.
	 */
	private List<XliffTargetStateEnum> _writeUneditedAlignedTUsWithState;

	private boolean _writeUneditedAutopropagatedFuzzy;

	private boolean _writeUneditedClientProvided;

	/**
	 * Like the aligned-state list, this is unrelated to its boolean companion
	 * _writeUneditedClientProvided and starts null.
	 */
	private List<XliffTargetStateEnum> _writeUneditedClientProvidedWithState;

	private boolean _writeUneditedContextMatches;

	private boolean _writeUneditedExactMatches;

	private boolean _writeUneditedFuzzyMatches;

	private boolean _writeUneditedMt;

	/**
	 * Read through isXliffNameAttrbute and written through setXliffNameAttribute; the two accessor
	 * names are spelled differently, so search for both when tracing uses of this field.
	 */
	private boolean _xliffNameAttrbute;

	public CleanupAttributes getCleanupAttributes() {
		return _cleanupAttributes;
	}

	public String getCleanUpPassword() {
		return _cleanUpPassword;
	}

	/**
	 * Returns the stored list itself, so adding to or removing from the result changes this
	 * configuration too.
	 */
	public List<Triplet> getFileList() {
		return _fileList;
	}

	public FilenameValue getFilenameValue() {
		return _filenameValue;
	}

	public FiltersProjectConfigurationItem getFilterItem() {
		return _filterItem;
	}

	public ProcessMonitor getMonitor() {
		return _monitor;
	}

	public String getProjectAttributeValue() {
		return _projectAttributeValue;
	}

	public String getReportFilePath() {
		return _reportFilePath;
	}

	public ReportFileType getReportType() {
		return _reportType;
	}

	public String getSaveRepFilePath() {
		return _saveRepFilePath;
	}

	public Locale getSource() {
		return _source;
	}

	public String getSourceWriteLocaleAcceptance() {
		return _sourceWriteLocaleAcceptance;
	}

	public Locale getTarget() {
		return _target;
	}

	public String getTargetWriteLocaleAcceptance() {
		return _targetWriteLocaleAcceptance;
	}

	public TmCleanupOptionEnum getTmOption() {
		return _tmOption;
	}

	public List<String> getTms() {
		return _tms;
	}

	public List<String> getWriteCRCsExceptions() {
		return _writeCRCsExceptions;
	}

	public List<XliffTargetStateEnum> getWriteUneditedAlignedTUsWithState() {
		return _writeUneditedAlignedTUsWithState;
	}

	public List<XliffTargetStateEnum> getWriteUneditedClientProvidedWithState() {
		return _writeUneditedClientProvidedWithState;
	}

	public boolean isCreateReport() {
		return _createReport;
	}

	public boolean isCreateTarget() {
		return _createTarget;
	}

	public boolean isEncryptConnection() {
		return _encryptConnection;
	}

	public boolean isNewCleanupConfigurationEnabled() {
		return _newCleanupConfigurationEnabled;
	}

	public boolean isPurgePrivateTUs() {
		return _purgePrivateTUs;
	}

	public boolean isSaveRepFile() {
		return _saveRepFile;
	}

	public boolean isWriteCRCs() {
		return _writeCRCs;
	}

	public boolean isWriteUneditedAligned() {
		return _writeUneditedAligned;
	}

	public boolean isWriteUneditedAutopropagatedFuzzy() {
		return _writeUneditedAutopropagatedFuzzy;
	}

	public boolean isWriteUneditedClientProvided() {
		return _writeUneditedClientProvided;
	}

	public boolean isWriteUneditedContextMatches() {
		return _writeUneditedContextMatches;
	}

	public boolean isWriteUneditedExactMatches() {
		return _writeUneditedExactMatches;
	}

	public boolean isWriteUneditedFuzzyMatches() {
		return _writeUneditedFuzzyMatches;
	}

	public boolean isWriteUneditedMt() {
		return _writeUneditedMt;
	}

	public boolean isXliffNameAttrbute() {
		return _xliffNameAttrbute;
	}

	public void setCleanupAttributes(CleanupAttributes cleanupAttributes) {
		_cleanupAttributes = cleanupAttributes;
	}

	public void setCleanUpPassword(String cleanUpPassword) {
		_cleanUpPassword = cleanUpPassword;
	}

	public void setCreateReport(boolean createReport) {
		_createReport = createReport;
	}

	public void setCreateTarget(boolean createTarget) {
		_createTarget = createTarget;
	}

	public void setEncryptConnection(boolean encryptConnection) {
		_encryptConnection = encryptConnection;
	}

	/**
	 * Keeps the caller's list rather than a copy; later edits to that list show up in getFileList,
	 * and passing null makes getFileList return null.
	 */
	public void setFileList(List<Triplet> fileList) {
		_fileList = fileList;
	}

	public void setFilenameValue(FilenameValue filenameValue) {
		_filenameValue = filenameValue;
	}

	public void setFilterItem(FiltersProjectConfigurationItem filterItem) {
		_filterItem = filterItem;
	}

	public void setMonitor(ProcessMonitor monitor) {
		_monitor = monitor;
	}

	public void setNewCleanupConfigurationEnabled(boolean newCleanupConfigurationEnabled) {
		_newCleanupConfigurationEnabled = newCleanupConfigurationEnabled;
	}

	/**
	 * The parameter is named attributes, but the value is kept as the single string returned by
	 * getProjectAttributeValue.
	 */
	public void setProjectAttributeValue(String attributes) {
		_projectAttributeValue = attributes;
	}

	public void setPurgePrivateTUs(boolean purgePrivateTUs) {
		_purgePrivateTUs = purgePrivateTUs;
	}

	public void setReportFilePath(String reportFilePath) {
		_reportFilePath = reportFilePath;
	}

	public void setReportType(ReportFileType reportType) {
		_reportType = reportType;

	}

	public void setSaveRepFile(boolean saveRep) {
		_saveRepFile = saveRep;
	}

	public void setSaveRepFilePath(String saveRepPath) {
		_saveRepFilePath = saveRepPath;
	}

	public void setSource(Locale source) {
		_source = source;
	}

	public void setSourceWriteLocaleAcceptance(String sourceWriteLocaleAcceptance) {
		_sourceWriteLocaleAcceptance = sourceWriteLocaleAcceptance;
	}

	public void setTarget(Locale target) {
		_target = target;
	}

	public void setTargetWriteLocaleAcceptance(String targetWriteLocaleAcceptance) {
		_targetWriteLocaleAcceptance = targetWriteLocaleAcceptance;
	}

	public void setTmOption(TmCleanupOptionEnum tmOption) {
		_tmOption = tmOption;
	}

	public void setTms(List<String> tms) {
		_tms = tms;
	}

	public void setWriteCRCs(boolean writeCRCs) {
		_writeCRCs = writeCRCs;
	}

	public void setWriteCRCsExceptions(List<String> writeCRCsExceptions) {
		_writeCRCsExceptions = writeCRCsExceptions;
	}

	public void setWriteUneditedAligned(boolean writeUneditedAligned) {
		_writeUneditedAligned = writeUneditedAligned;
	}

	public void setWriteUneditedAlignedTUsWithState(List<XliffTargetStateEnum> writeUneditedAlignedTUsWithState) {
		_writeUneditedAlignedTUsWithState = writeUneditedAlignedTUsWithState;
	}

	public void setWriteUneditedAutopropagatedFuzzy(boolean writeUneditedAutopropagatedFuzzy) {
		_writeUneditedAutopropagatedFuzzy = writeUneditedAutopropagatedFuzzy;
	}

	public void setWriteUneditedClientProvided(boolean writeUneditedClientProvided) {
		_writeUneditedClientProvided = writeUneditedClientProvided;
	}

	public void setWriteUneditedClientProvidedWithState(
			List<XliffTargetStateEnum> writeUneditedClientProvidedWithState) {
		_writeUneditedClientProvidedWithState = writeUneditedClientProvidedWithState;
	}

	public void setWriteUneditedContextMatches(boolean writeUneditedContextMatches) {
		_writeUneditedContextMatches = writeUneditedContextMatches;
	}

	public void setWriteUneditedExactMatches(boolean writeUneditedExactMatches) {
		_writeUneditedExactMatches = writeUneditedExactMatches;
	}

	public void setWriteUneditedFuzzyMatches(boolean writeUneditedFuzzyMatches) {
		_writeUneditedFuzzyMatches = writeUneditedFuzzyMatches;
	}

	public void setWriteUneditedMt(boolean writeUneditedMt) {
		_writeUneditedMt = writeUneditedMt;
	}

	/**
	 * Pairs with the getter isXliffNameAttrbute; this setter's name uses the other spelling.
	 */
	public void setXliffNameAttribute(boolean xliffNameAttrbute) {
		_xliffNameAttrbute = xliffNameAttrbute;
	}

}
