/*
 * Carries the input for LoadReportDialogController: the dialog setup data, a map of report paths
 * passed unchanged to ReportHtmlHelper.prepareReportsHtml, and an optional title.
 */
package org.brarimex.editor.quicktools.action;

import java.util.Map;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class LoadReportDialogParameter extends AbstractWuiControllerParameter {

  private InitDialogData _initDialogData;
  private Map<String, String> _reportPaths;

  /**
   * Optional; the controller adds it to the dialog data only when it is not empty.
   */
  private String _reportTitle;

  public InitDialogData getInitDialogData() {
    return _initDialogData;
  }

  public Map<String, String> getReportPaths() {
    return _reportPaths;
  }

  public String getReportTitle() {
    return _reportTitle;
  }

  public void setInitDialogData(InitDialogData initDialogData) {
    this._initDialogData = initDialogData;
  }

  public void setReportPaths(Map<String, String> reportPaths) {
    this._reportPaths = reportPaths;
  }

  public void setReportTitle(String reportTitle) {
    _reportTitle = reportTitle;
  }

}
