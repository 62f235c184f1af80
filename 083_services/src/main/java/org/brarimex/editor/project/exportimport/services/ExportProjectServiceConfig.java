/*
 * Mutable settings bean passed to ExportProjectService.export. It holds boolean flags that choose
 * the parts to export, a target directory, a file prefix, the project, a per-locale map of
 * language settings, a map of replacement files and a progress monitor. Callers fill it through
 * setters before the call. Nothing is validated here, so unset object fields stay null and unset
 * flags stay false. The monitor is the only field with a default.
 */
package org.brarimex.editor.project.exportimport.services;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.foundation.locale.Locale;

public class ExportProjectServiceConfig {

  /**
   * Per-language settings, keyed by Locale in the language config map. It holds a prefix string
   * and the list of xliff ids chosen for that language; both start null.
   */
  public static class SingleLanguageConfig {

    private String _languagePrefix;
    private List<String> _xliffIdsToExport;

    public String getLanguagePrefix() {
      return _languagePrefix;
    }

    public List<String> getXliffIdsToExport() {
      return _xliffIdsToExport;
    }

    public void setLanguagePrefix(String languagePrefix) {
      this._languagePrefix = languagePrefix;
    }

    public void setXliffIdsToExport(List<String> xliffIdsToExport) {
      this._xliffIdsToExport = xliffIdsToExport;
    }
  }

  /**
   * Every boolean flag below is false until its setter is called with true.
   */
  private boolean _asMlProject;
  private boolean _exportBlacklist;
  private File _exportDirectory;
  private boolean _exportGloss;
  private boolean _exportPenalizer;
  private boolean _exportRefFiles;
  private boolean _exportSourceFiles;
  private boolean _exportTm;
  private boolean _exportTmOptions;
  private boolean _exportTranscheck;
  private boolean _exportXliff;
  private String _filePrefix;
  /**
   * Stored and returned as the caller's own map, so entries the caller adds or removes after
   * setting it stay visible through the getter.
   */
  private Map<Locale, SingleLanguageConfig> _languageConfigMap;
  private MlProject _mlProject;
  private ProcessMonitor _monitor;
  /**
   * A File-to-File map held by reference like the language map; this class attaches no meaning to
   * its pairs and does not check them.
   */
  private Map<File, File> _replacementFiles;

  /**
   * Installs a DummyProcessMonitor, so getMonitor returns a non-null monitor unless setMonitor is
   * later called with null, which replaces the default without any check.
   */
  public ExportProjectServiceConfig() {
    setMonitor(new DummyProcessMonitor());
  }

  public File getExportDirectory() {
    return _exportDirectory;
  }

  public String getFilePrefix() {
    return _filePrefix;
  }

  public Map<Locale, SingleLanguageConfig> getLanguageConfigMap() {
    return _languageConfigMap;
  }

  public MlProject getMlProject() {
    return _mlProject;
  }

  public ProcessMonitor getMonitor() {
    return _monitor;
  }

  public Map<File, File> getReplacementFiles() {
    return _replacementFiles;
  }

  public boolean isAsMlProject() {
    return _asMlProject;
  }

  public boolean isExportBlacklist() {
    return _exportBlacklist;
  }

  public boolean isExportGloss() {
    return _exportGloss;
  }

  public boolean isExportPenalizer() {
    return _exportPenalizer;
  }

  public boolean isExportRefFiles() {
    return _exportRefFiles;
  }

  public boolean isExportSourceFiles() {
    return _exportSourceFiles;
  }

  public boolean isExportTm() {
    return _exportTm;
  }

  public boolean isExportTmOptions() {
    return _exportTmOptions;
  }

  public boolean isExportTranscheck() {
    return _exportTranscheck;
  }

  public boolean isExportXliff() {
    return _exportXliff;
  }

  public void setAsMlProject(boolean asMlProject) {
    this._asMlProject = asMlProject;
  }

  public void setExportBlacklist(boolean exportBlacklist) {
    this._exportBlacklist = exportBlacklist;
  }

  /**
   * The value is stored as given, with no check that it exists or is a directory.
   */
  public void setExportDirectory(File exportLocation) {
    this._exportDirectory = exportLocation;
  }

  public void setExportGloss(boolean exportGloss) {
    this._exportGloss = exportGloss;
  }

  public void setExportPenalizer(boolean exportPenalizer) {
    this._exportPenalizer = exportPenalizer;
  }

  public void setExportRefFiles(boolean exportRefFiles) {
    this._exportRefFiles = exportRefFiles;
  }

  public void setExportSourceFiles(boolean exportSourceFiles) {
    this._exportSourceFiles = exportSourceFiles;
  }

  public void setExportTm(boolean exportTm) {
    this._exportTm = exportTm;
  }

  public void setExportTmOptions(boolean exportTmOptions) {
    this._exportTmOptions = exportTmOptions;
  }

  public void setExportTranscheck(boolean exportTranscheck) {
    this._exportTranscheck = exportTranscheck;
  }

  public void setExportXliff(boolean exportXliff) {
    this._exportXliff = exportXliff;
  }

  public void setFilePrefix(String filePrefix) {
    this._filePrefix = filePrefix;
  }

  public void setLanguageConfigMap(Map<Locale, SingleLanguageConfig> languageConfigMap) {
    this._languageConfigMap = languageConfigMap;
  }

  public void setMlProject(MlProject mlProject) {
    this._mlProject = mlProject;
  }

  public void setMonitor(ProcessMonitor monitor) {
    this._monitor = monitor;
  }

  public void setReplacementFiles(Map<File, File> replacementFiles) {
    this._replacementFiles = replacementFiles;
  }
}
