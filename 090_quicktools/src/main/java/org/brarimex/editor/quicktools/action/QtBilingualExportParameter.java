/*
 * Carries the bilingual export action's input: the file ids, glossary ids, export location, custom
 * instruction location and an options object, all held by reference.
 */
package org.brarimex.editor.quicktools.action;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtBilingualExportParameter extends AbstractProgressActionParameter {

  /**
   * Stored as given; its relation to the location option inside the options object is not enforced
   * here.
   */
  private String _bilingualExportLocation;

  private QtBilingualExportOptions _bilingualExportOptions;

  private String _customInstructionLocation;

  /**
   * Both id lists keep the caller's list objects, so later changes to those lists are visible
   * through the getters.
   */
  private List<String> _fileIds;

  private List<String> _glossaryIds;

  public String getBilingualExportLocation() {
    return _bilingualExportLocation;
  }

  public QtBilingualExportOptions getBilingualExportOptions() {
    return _bilingualExportOptions;
  }

  public String getCustomInstructionLocation() {
    return _customInstructionLocation;
  }

  public List<String> getFileIds() {
    return _fileIds;
  }

  public List<String> getGlossaryIds() {
    return _glossaryIds;
  }

  /**
   * Setters overwrite with no checks, so a null location or a null list is accepted.
   */
  public void setBilingualExportLocation(
      final String bilingualExportLocation) {
    _bilingualExportLocation = bilingualExportLocation;
  }

  public void setBilingualExportOptions(
      final QtBilingualExportOptions bilingualExportOptions) {
    _bilingualExportOptions = bilingualExportOptions;
  }

  public void setCustomInstructionLocation(
      final String customInstructionLocation) {
    _customInstructionLocation = customInstructionLocation;
  }

  public void setFileIds(final List<String> fileIds) {
    _fileIds = fileIds;
  }

  public void setGlossaryIds(final List<String> glossaryIds) {
    _glossaryIds = glossaryIds;
  }

}
