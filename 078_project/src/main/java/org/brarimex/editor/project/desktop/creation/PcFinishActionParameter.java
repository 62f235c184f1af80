/*
 * A mutable bean carrying what the finish action needs to create a project. It holds the name and
 * path, the source locale and target locales as code strings, three option flags, an ML project
 * id, and arrays of per-item parameters for source files, reference files, TMs, glossaries and
 * blacklists. It extends AbstractProgressActionParameter. The flags default to false and the
 * references default to null until they are set. Arrays are stored and returned as the same
 * objects, so the caller and this holder share them.
 */
package org.brarimex.editor.project.desktop.creation;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;
import org.brarimex.editor.project.desktop.creation.ui.model.PcBlacklistDataParameter;
import org.brarimex.editor.project.desktop.creation.ui.model.PcGlossaryDataParameter;
import org.brarimex.editor.project.desktop.creation.ui.model.PcReferenceFileDataParameter;
import org.brarimex.editor.project.desktop.creation.ui.model.PcSourceFileDataParameter;
import org.brarimex.editor.project.desktop.creation.ui.model.PcTmDataParameter;

public class PcFinishActionParameter extends AbstractProgressActionParameter {

  /**
   * The flags are primitive, unlike the builder's boxed options, so an unset flag reads as false
   * and cannot be told apart from an explicit false.
   */
  private boolean _analyze;
  private PcBlacklistDataParameter[] _blacklists;
  private PcGlossaryDataParameter[] _glossaries;
  /**
   * Stays null unless setMlProjectId is called.
   */
  private String _mlProjectId;
  private boolean _pretranslate;
  private boolean _primaryMtOnNoMatchSegment;
  private String _projectName;
  private String _projectPath;
  /**
   * Locales are held as code strings, the same form PcDialogDataBuilder.build() sends for the
   * project locales.
   */
  private String _projectSourceLocale;
  private String[] _projectTargetLocales;
  private PcReferenceFileDataParameter[] _referenceFiles;
  private PcSourceFileDataParameter[] _sourceFiles;
  private PcTmDataParameter[] _tms;

  /**
   * The array getters return the stored array itself, so changes made by a caller are visible
   * through this object.
   */
  public PcBlacklistDataParameter[] getBlacklists() {
    return _blacklists;
  }

  public PcGlossaryDataParameter[] getGlossaries() {
    return _glossaries;
  }

  public String getMlProjectId() {
    return _mlProjectId;
  }

  public String getProjectName() {
    return _projectName;
  }

  public String getProjectPath() {
    return _projectPath;
  }

  public String getProjectSourceLocale() {
    return _projectSourceLocale;
  }

  public String[] getProjectTargetLocales() {
    return _projectTargetLocales;
  }

  public PcReferenceFileDataParameter[] getReferenceFiles() {
    return _referenceFiles;
  }

  public PcSourceFileDataParameter[] getSourceFiles() {
    return _sourceFiles;
  }

  public PcTmDataParameter[] getTms() {
    return _tms;
  }

  public boolean isAnalyze() {
    return _analyze;
  }

  public boolean isPretranslate() {
    return _pretranslate;
  }

  public boolean isPrimaryMtOnNoMatchSegment() {
    return _primaryMtOnNoMatchSegment;
  }

  public void setAnalyze(boolean analyze) {
    _analyze = analyze;
  }

  public void setBlacklists(PcBlacklistDataParameter[] blacklists) {
    _blacklists = blacklists;
  }

  public void setGlossaries(PcGlossaryDataParameter[] glossaries) {
    _glossaries = glossaries;
  }

  public void setMlProjectId(String mlProjectId) {
    _mlProjectId = mlProjectId;
  }

  public void setPretranslate(boolean pretranslate) {
    _pretranslate = pretranslate;
  }

  public void setPrimaryMtOnNoMatchSegment(boolean primaryMtOnNoMatchSegment) {
    _primaryMtOnNoMatchSegment = primaryMtOnNoMatchSegment;
  }

  public void setProjectName(String projectName) {
    _projectName = projectName;
  }

  public void setProjectPath(String projectPath) {
    _projectPath = projectPath;
  }

  public void setProjectSourceLocale(String projectSourceLocale) {
    _projectSourceLocale = projectSourceLocale;
  }

  /**
   * The given array is kept by reference with no copy and no null check.
   */
  public void setProjectTargetLocales(String[] projectTargetLocales) {
    _projectTargetLocales = projectTargetLocales;
  }

  public void setReferenceFiles(PcReferenceFileDataParameter[] referenceFiles) {
    _referenceFiles = referenceFiles;
  }

  public void setSourceFiles(PcSourceFileDataParameter[] sourceFiles) {
    _sourceFiles = sourceFiles;
  }

  public void setTms(PcTmDataParameter[] tms) {
    _tms = tms;
  }
}
