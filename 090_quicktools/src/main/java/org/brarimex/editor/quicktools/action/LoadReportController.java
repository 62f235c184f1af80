/*
 * Handles the "loadReport" command. It can first open and fill the report dialog, then hands each
 * report path to the HTML previewer with one shared WuiContext, and returns the "simpleWuiView"
 * view with an empty model. The previewer service is set through addHtmlPreviewService and cleared
 * through removeHtmlPreviewService, so internalHandle needs one to be bound when it runs.
 */
package org.brarimex.editor.quicktools.action;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.actions.commons.WuiContext;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.preview.services.HtmlPreviewService;
import org.brarimex.editor.preview.services.PreviewException;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadReportController extends AbstractWuiController {

  private static final String ERROR_CREATING_REPORT_VIEWABLE =
      "An error occurred while creating the Transcheck report.";

  private static final Logger LOG =
      LoggerFactory.getLogger(LoadReportController.class);

  private HtmlPreviewService _htmlPreviewService;

  @Override
  public Class<?> getParameterClass() {
    return LoadReportParameter.class;
  }

  private HtmlPreviewService getHtmlPreviewService() {
    return this._htmlPreviewService;
  }

  /**
   * Does nothing when no InitDialogData was sent, so a request can preview reports without
   * touching the dialog. Otherwise it opens the dialog, applies the report data, and then records
   * the dialog's state.
   */
  private void openSummaryReportDialogIfRequested(
      InitDialogData initDialogData, Map<String, Object> reportDialogData) {
    if (initDialogData != null) {
      WuiDialog dialog =
          getWuiElementHolder().getElement(WuiDialog.class);
      openDialog(dialog, initDialogData);

      updateDialog(dialog, reportDialogData, initDialogData);
      createState(dialog);
    }
  }

  private void setHtmlPreviewService(
      HtmlPreviewService htmlPreviewService) {
    _htmlPreviewService = htmlPreviewService;
  }

  @Override
  protected void activate(Map<String, Object> map) {
    validateCommandId("loadReport", map);
    saveCommandId(map);
  }

  protected void addHtmlPreviewService(
      HtmlPreviewService htmlPreviewService) {
    setHtmlPreviewService(htmlPreviewService);
  }

  @Override
  protected ModelAndView internalHandle(Object parameter) {

    LoadReportParameter param = (LoadReportParameter) parameter;
    openSummaryReportDialogIfRequested(
        param.getInitDialogData(), param.getReportDialogData());

    WuiContext wuiContext = new WuiContext(this);
    try {
      // Paths are previewed in array order. PreviewException can escape the forEach lambda, so it
      // is unchecked, and the first failure stops the loop before any later paths. A null path
      // array makes Arrays.asList throw NullPointerException, which this catch does not handle.
      Arrays.asList(param.getReportPaths()).forEach(
          reportFilePath -> getHtmlPreviewService().provideHtmlPreviewer()
              .previewHtmlFile(reportFilePath, wuiContext));

    } catch (PreviewException e) {
      LOG.error(e.getMessage(), e);
      // The full cause is logged above, while the caller gets only the fixed report-creation
      // message.
      throw new ActionServiceException(ERROR_CREATING_REPORT_VIEWABLE, true);
    }
    return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
  }

  protected void removeHtmlPreviewService(
      HtmlPreviewService htmlPreviewService) {
    // Clears the field only when the service being removed equals the bound one, so removing some
    // other instance keeps the current binding.
    if (htmlPreviewService.equals(getHtmlPreviewService())) {
      setHtmlPreviewService(null);
    }
  }
}
