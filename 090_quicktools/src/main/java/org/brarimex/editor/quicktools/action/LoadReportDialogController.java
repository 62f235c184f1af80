/*
 * Handles the "loadReportDialog" command. It builds the dialog data from the report path map
 * through ReportHtmlHelper, adds an optional title, and then opens, updates and records the report
 * dialog. Unlike LoadReportController, it previews nothing and opens the dialog even when
 * InitDialogData is absent.
 */
package org.brarimex.editor.quicktools.action;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.report.services.commons.ReportHtmlHelper;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;

public class LoadReportDialogController extends AbstractWuiController {

  private static final String REPORT_TITLE = "reportTitle";

  @Override
  public Class<?> getParameterClass() {
    return LoadReportDialogParameter.class;
  }

  @Override
  protected void activate(Map<String, Object> map) {
    validateCommandId("loadReportDialog", map);
    saveCommandId(map);

  }

  @Override
  protected ModelAndView internalHandle(Object parameter) {
    LoadReportDialogParameter param = (LoadReportDialogParameter) parameter;
    InitDialogData initDialogData = param.getInitDialogData();
    Map<String, Object> updateDialogMap =
        ReportHtmlHelper.prepareReportsHtml(param.getReportPaths());

    String reportTitle = param.getReportTitle();
    // A title that StringUtils.isEmpty rejects adds no "reportTitle" entry, so the helper's map is
    // used exactly as built.
    if (!StringUtils.isEmpty(reportTitle)) {
      updateDialogMap.put(REPORT_TITLE, reportTitle);
    }

    WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
    openDialog(dialog, initDialogData);

    updateDialog(dialog, updateDialogMap, initDialogData);
    createState(dialog);

    return new ModelAndView(new HashMap<>(), "simpleWuiView");
  }

}
