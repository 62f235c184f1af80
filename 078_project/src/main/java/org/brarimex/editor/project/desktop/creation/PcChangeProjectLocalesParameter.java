/*
 * Request bean for PcChangeProjectLocalesController, carrying the new source locale code, the
 * target locale codes, and the blacklists, glossaries, TMs, source files, reference file ids and
 * filter ids already added in the dialog. Each field stays null until its setter runs, and the
 * getters return the stored list references, so changes made through a returned list are visible
 * in the parameter.
 */
package org.brarimex.editor.project.desktop.creation;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.project.desktop.creation.ui.model.PcBlacklistDataParameter;
import org.brarimex.editor.project.desktop.creation.ui.model.PcGlossaryDataParameter;
import org.brarimex.editor.project.desktop.creation.ui.model.PcSourceFileDataParameter;
import org.brarimex.editor.project.desktop.creation.ui.model.PcTmDataParameter;

public class PcChangeProjectLocalesParameter
    extends AbstractWuiControllerParameter {

  /**
   * The controller rejects the request when any of the six already-added lists is still null, so a
   * caller must set all of them, even to empty lists.
   */
  private List<PcBlacklistDataParameter> _alreadyAddedBlacklists;

  private List<String> _alreadyAddedFilterIds;

  private List<PcGlossaryDataParameter> _alreadyAddedGlossaries;

  private List<String> _alreadyAddedReferenceFileIds;

  private List<PcSourceFileDataParameter> _alreadyAddedSourceFiles;

  private List<PcTmDataParameter> _alreadyAddedTms;

  /**
   * Holds a locale code string, which the controller null-checks and validates with
   * Locale.checkLocale before converting it with Locale.makeLocale.
   */
  private String _projectSourceLocale;

  /**
   * Holds one code string per target locale; the controller validates each in order and accepts an
   * empty list.
   */
  private List<String> _projectTargetLocales;

  public List<PcBlacklistDataParameter> getAlreadyAddedBlacklists() {
    return _alreadyAddedBlacklists;
  }

  public List<String> getAlreadyAddedFilterIds() {
    return _alreadyAddedFilterIds;
  }

  public List<PcGlossaryDataParameter> getAlreadyAddedGlossaries() {
    return _alreadyAddedGlossaries;
  }

  public List<String> getAlreadyAddedReferenceFileIds() {
    return _alreadyAddedReferenceFileIds;
  }

  public List<PcSourceFileDataParameter> getAlreadyAddedSourceFiles() {
    return _alreadyAddedSourceFiles;
  }

  public List<PcTmDataParameter> getAlreadyAddedTms() {
    return _alreadyAddedTms;
  }

  public String getProjectSourceLocale() {
    return _projectSourceLocale;
  }

  public List<String> getProjectTargetLocales() {
    return _projectTargetLocales;
  }

  public void setAlreadyAddedBlacklists(
      List<PcBlacklistDataParameter> alreadyAddedBlacklists) {
    _alreadyAddedBlacklists = alreadyAddedBlacklists;
  }

  public void setAlreadyAddedFilterIds(List<String> alreadyAddedFilterIds) {
    _alreadyAddedFilterIds = alreadyAddedFilterIds;
  }

  public void setAlreadyAddedGlossaries(
      List<PcGlossaryDataParameter> alreadyAddedGlossaries) {
    _alreadyAddedGlossaries = alreadyAddedGlossaries;
  }

  public void setAlreadyAddedReferenceFileIds(
      List<String> alreadyAddedReferenceFileIds) {
    _alreadyAddedReferenceFileIds = alreadyAddedReferenceFileIds;
  }

  public void setAlreadyAddedSourceFiles(
      List<PcSourceFileDataParameter> alreadyAddedSourceFiles) {
    _alreadyAddedSourceFiles = alreadyAddedSourceFiles;
  }

  public void setAlreadyAddedTms(List<PcTmDataParameter> alreadyAddedTms) {
    _alreadyAddedTms = alreadyAddedTms;
  }

  public void setProjectSourceLocale(String projectSourceLocale) {
    _projectSourceLocale = projectSourceLocale;
  }

  /**
   * Stores the caller's list without copying it, so later changes the caller makes to that list
   * show up in this parameter.
   */
  public void setProjectTargetLocales(List<String> projectTargetLocales) {
    _projectTargetLocales = projectTargetLocales;
  }
}
