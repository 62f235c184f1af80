/*
 * Mutable settings holder handed to BilingualExportImportService.bilingualExport, carrying the
 * output location, the TXLF files to export, source and target locales, tag and file-extension
 * choices, and a set of yes/no options. Each field has a plain getter and setter with no
 * validation. Any reference left unset stays null and any flag left unset stays false. Nothing
 * here checks that required values are present or consistent with one another, so the consumer of
 * this object must do that.
 */
package org.brarimex.editor.bilingualexport.services;

import java.io.File;
import java.util.List;

import org.brarimex.editor.glossary.services.GlossarySearchConfiguration;
import org.brarimex.foundation.locale.Locale;

public class BilingualExportConfig {

	/**
	 * Kept as a plain string path rather than a File; nothing checks that it exists or can be
	 * written.
	 */
	private String _bilingualExportLocation;
	private boolean _createReport;
	private String _customInstructionsLocation;
	private boolean _excludeNotes;
	private boolean _exportAllTxlfsToOneReview;
	/**
	 * One of the four BilingualExportType constants, or null until setExportType is called.
	 */
	private BilingualExportType _exportType;
	/**
	 * Null until set; held as given and returned as the same instance.
	 */
	private GlossarySearchConfiguration _glossarySearchConfiguration;
	private boolean _hideMtScore;
	private boolean _includeAppName;
	private boolean _includeInstructions;
	private boolean _includeLegend;
	private boolean _includeThisDocument;
	/**
	 * Null until set. BilingualReviewExtensionType.parse turns a string such as "docx" into one of
	 * these constants.
	 */
	private BilingualReviewExtensionType _outputExtension;
	private boolean _protectDocument;
	/**
	 * String path with no existence check, stored independently of the _createReport flag.
	 */
	private String _reportLocation;
	/**
	 * This is the project's own Locale type from org.brarimex.foundation.locale, not
	 * java.util.Locale.
	 */
	private Locale _sourceLocale;
	/**
	 * Null until set. WFCExportTagType.parse maps option strings such as "tagContent" to these
	 * constants.
	 */
	private WFCExportTagType _tagExportType;
	private Locale _targetLocale;
	private boolean _trackChanges;
	/**
	 * setTxlfFiles stores the caller's list reference itself, so later changes to that list show
	 * through getTxlfFiles, and a null list stays null.
	 */
	private List<File> _txlfFiles;

	public String getBilingualExportLocation() {
		return _bilingualExportLocation;
	}

	public String getCustomInstructionsLocation() {
		return _customInstructionsLocation;
	}

	public BilingualExportType getExportType() {
		return _exportType;
	}

	public GlossarySearchConfiguration getGlossarySearchConfiguration() {
		return _glossarySearchConfiguration;
	}

	public BilingualReviewExtensionType getOutputExtension() {
		return _outputExtension;
	}

	public String getReportLocation() {
		return _reportLocation;
	}

	public Locale getSourceLocale() {
		return _sourceLocale;
	}

	public WFCExportTagType getTagExportType() {
		return _tagExportType;
	}

	public Locale getTargetLocale() {
		return _targetLocale;
	}

	public List<File> getTxlfFiles() {
		return _txlfFiles;
	}

	public boolean isCreateReport() {
		return _createReport;
	}

	public boolean isExcludeNotes() {
		return _excludeNotes;
	}

	public boolean isExportAllTxlfsToOneReview() {
		return _exportAllTxlfsToOneReview;
	}

	public boolean isHideMtScore() {
		return _hideMtScore;
	}

	public boolean isIncludeAppName() {
		return _includeAppName;
	}

	public boolean isIncludeInstructions() {
		return _includeInstructions;
	}

	public boolean isIncludeLegend() {
		return _includeLegend;
	}

	public boolean isIncludeThisDocument() {
		return _includeThisDocument;
	}

	public boolean isProtectDocument() {
		return _protectDocument;
	}

	public boolean isTrackChanges() {
		return _trackChanges;
	}

	public void setBilingualExportLocation(String bilingualExportLocation) {
		_bilingualExportLocation = bilingualExportLocation;
	}

	public void setCreateReport(boolean createReport) {
		_createReport = createReport;
	}

	public void setCustomInstructionsLocation(String customInstructionsLocation) {
		_customInstructionsLocation = customInstructionsLocation;
	}

	public void setExcludeNotes(boolean excludeNotes) {
		_excludeNotes = excludeNotes;
	}

	public void setExportAllTxlfsToOneReview(boolean exportAllTxlfsToOneReview) {
		_exportAllTxlfsToOneReview = exportAllTxlfsToOneReview;
	}

	public void setExportType(BilingualExportType exportType) {
		_exportType = exportType;
	}

	public void setGlossarySearchConfiguration(GlossarySearchConfiguration glossarySearchConfiguration) {
		_glossarySearchConfiguration = glossarySearchConfiguration;
	}

	public void setHideMtScore(boolean hideMtScore) {
		_hideMtScore = hideMtScore;
	}

	public void setIncludeAppName(boolean includeAppName) {
		_includeAppName = includeAppName;
	}

	public void setIncludeInstructions(boolean includeInstructions) {
		_includeInstructions = includeInstructions;
	}

	public void setIncludeLegend(boolean includeLegend) {
		_includeLegend = includeLegend;
	}

	public void setIncludeThisDocument(boolean includeThisDocument) {
		_includeThisDocument = includeThisDocument;
	}

	public void setOutputExtension(BilingualReviewExtensionType outputExtension) {
		_outputExtension = outputExtension;
	}

	public void setProtectDocument(boolean protectDocument) {
		_protectDocument = protectDocument;
	}

	public void setReportLocation(String reportLocation) {
		_reportLocation = reportLocation;
	}

	public void setSourceLocale(Locale sourceLocale) {
		_sourceLocale = sourceLocale;
	}

	public void setTagExportType(WFCExportTagType tagExportType) {
		_tagExportType = tagExportType;
	}

	public void setTargetLocale(Locale targetLocale) {
		_targetLocale = targetLocale;
	}

	public void setTrackChanges(boolean trackChanges) {
		_trackChanges = trackChanges;
	}

	public void setTxlfFiles(List<File> txlfFiles) {
		_txlfFiles = txlfFiles;
	}

}
