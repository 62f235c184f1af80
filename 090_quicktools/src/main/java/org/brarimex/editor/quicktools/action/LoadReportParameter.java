/*
 * Carries the input for LoadReportController: the dialog setup data, the data written into that
 * dialog, and the report file paths to preview.
 */
package org.brarimex.editor.quicktools.action;

import java.util.Map;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class LoadReportParameter extends AbstractWuiControllerParameter {

  /**
   * When this is null, the controller opens no dialog and never reads the report dialog data.
   */
  private InitDialogData _initDialogData;
  private Map<String, Object> _reportDialogData;
  /**
   * Each entry is previewed in array order.
   */
  private String[] _reportPaths;

  public InitDialogData getInitDialogData() {
    return _initDialogData;
  }

  public Map<String, Object> getReportDialogData() {
    return _reportDialogData;
  }

  public String[] getReportPaths() {
    return _reportPaths;
  }

  public void setInitDialogData(InitDialogData initDialogData) {
    this._initDialogData = initDialogData;
  }

  public void setReportDialogData(Map<String, Object> reportDialogData) {
    this._reportDialogData = reportDialogData;
  }

  public void setReportPaths(String[] reportPaths) {
    this._reportPaths = reportPaths;
  }
}
