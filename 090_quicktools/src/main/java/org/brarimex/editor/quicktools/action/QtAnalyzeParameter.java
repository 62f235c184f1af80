/*
 * Carries the analyze action's input: the selected file ids, the TM ids, the option set, the
 * report location and the init dialog data, each held by reference with plain accessors.
 */
package org.brarimex.editor.quicktools.action;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class QtAnalyzeParameter extends AbstractProgressActionParameter {

  /**
   * Null until set; the options object is shared with whoever passed it in.
   */
  private QtAnalyzeOptions _analyzeOptions;

  /**
   * Both id lists are stored as the caller's own list objects, so later changes to those lists
   * show through here.
   */
  private List<String> _fileIds;

  private InitDialogData _initDialogData;

  private String _reportLocation;

  private List<String> _tmIds;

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

  public List<String> getTmIds() {
    return _tmIds;
  }

  public void setAnalyzeOptions(final QtAnalyzeOptions analyzeOptions) {
    _analyzeOptions = analyzeOptions;
  }

  public void setFileIds(final List<String> fileIds) {
    _fileIds = fileIds;
  }

  public void setInitDialogData(final InitDialogData initDialogData) {
    _initDialogData = initDialogData;
  }

  /**
   * Stored as given, with no path checks; it stays separate from the report location option inside
   * QtAnalyzeOptions.
   */
  public void setReportLocation(final String reportLocation) {
    _reportLocation = reportLocation;
  }

  public void setTmIds(final List<String> tmIds) {
    _tmIds = tmIds;
  }

}
