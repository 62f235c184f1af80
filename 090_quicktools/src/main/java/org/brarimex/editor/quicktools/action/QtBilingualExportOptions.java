/*
 * Holds the bilingual export options as plain mutable properties with a getter and setter each.
 * Nothing validates the values or ties one option to another. Booleans start false and strings
 * start null, so an options object with nothing set has every flag off.
 */
package org.brarimex.editor.quicktools.action;

public class QtBilingualExportOptions {

  /**
   * Stored as a free string; nothing here checks it against the export location passed in
   * QtBilingualExportParameter.
   */
  private String _bilingualExportLocationOption;

  private boolean _excludeNotes;

  /**
   * Kept separate from _exportAsOneBilingualFile; both can be true at once, since nothing here
   * rejects that combination.
   */
  private boolean _exportAsDocx;

  private boolean _exportAsOneBilingualFile;

  private boolean _openReportAfterExport;

  private boolean _protectDocument;

  /**
   * Both selected-option strings accept any value, including null.
   */
  private String _selectedOption;

  private String _selectedWFCExportOption;

  private boolean _trackChanges;

  /**
   * This and the next three flags are plain booleans that are off unless set.
   */
  private boolean _appName;

  private boolean _legend;

  private boolean _thisDocument;

  private boolean _instructions;

  /**
   * Returns the stored string directly; it is null until set.
   */
  public String getBilingualExportLocationOption() {
    return _bilingualExportLocationOption;
  }

  public String getSelectedOption() {
    return _selectedOption;
  }

  public String getSelectedWFCExportOption() {
    return _selectedWFCExportOption;
  }

  public boolean isAppName() {
    return _appName;
  }

  public boolean isExcludeNotes() {
    return _excludeNotes;
  }

  public boolean isExportAsDocx() {
    return _exportAsDocx;
  }

  public boolean isExportAsOneBilingualFile() {
    return _exportAsOneBilingualFile;
  }

  public boolean isInstructions() {
    return _instructions;
  }

  public boolean isLegend() {
    return _legend;
  }

  public boolean isOpenReportAfterExport() {
    return _openReportAfterExport;
  }

  public boolean isProtectDocument() {
    return _protectDocument;
  }

  public boolean isThisDocument() {
    return _thisDocument;
  }

  public boolean isTrackChanges() {
    return _trackChanges;
  }

  /**
   * Setters overwrite without checks, and the boolean ones cannot represent an unset state apart
   * from false.
   */
  public void setAppName(final boolean appName) {
    _appName = appName;
  }

  public void setBilingualExportLocationOption(
      final String bilingualExportLocationOption) {
    _bilingualExportLocationOption = bilingualExportLocationOption;
  }

  public void setExcludeNotes(final boolean excludeNotes) {
    _excludeNotes = excludeNotes;
  }

  public void setExportAsDocx(final boolean exportAsDocx) {
    _exportAsDocx = exportAsDocx;
  }

  public void setExportAsOneBilingualFile(
      final boolean exportAsOneBilingualFile) {
    _exportAsOneBilingualFile = exportAsOneBilingualFile;
  }

  public void setInstructions(final boolean instructions) {
    _instructions = instructions;
  }

  public void setLegend(final boolean legend) {
    _legend = legend;
  }

  public void setOpenReportAfterExport(final boolean openReportAfterExport) {
    _openReportAfterExport = openReportAfterExport;
  }

  public void setProtectDocument(final boolean protectDocument) {
    _protectDocument = protectDocument;
  }

  public void setSelectedOption(final String selectedOption) {
    _selectedOption = selectedOption;
  }

  public void setSelectedWFCExportOption(
      final String selectedWFCExportOption) {
    _selectedWFCExportOption = selectedWFCExportOption;
  }

  public void setThisDocument(final boolean thisDocument) {
    _thisDocument = thisDocument;
  }

  public void setTrackChanges(final boolean trackChanges) {
    _trackChanges = trackChanges;
  }

}
