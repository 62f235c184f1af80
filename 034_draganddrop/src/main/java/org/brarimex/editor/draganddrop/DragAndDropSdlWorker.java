/*
 * Handles drops of SDL project packages, but only in the home perspective. A package is recognized
 * solely by an extension listed in SdltProjectConstants; unlike the glp worker, the file content
 * is not inspected. A single dropped package opens the SDL import dialog by queuing a controller
 * call in the pending pool and running it on the executor. Several dropped paths produce a warning
 * instead.
 */
package org.brarimex.editor.draganddrop;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.actions.commons.WuiContext;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.actions.services.pending.PendingPoolService;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.perspective.WuiPerspective;
import org.brarimex.sdlt.packages.SdltProjectConstants;

public class DragAndDropSdlWorker extends AbstractDragAndDropWorker {

  protected static final String ONLY_ONE_SDL_PACKAGE_FILE_CAN_BE_DND_VIEWABLE =
      Messages.getString("DragAndDropSdlWorker.0");

  /**
   * The pending pool turns the map into the dialog controller's parameter, and the executor
   * receives only the returned pending id.
   */
  private void executeOpenImportProject(WuiContext wuiContext,
      String mlProjectId, String zipFile) {
    InitDialogData initDialogData =
        wuiContext.getInitDialogDataCollector().getInitDialogData(FrequentDialog.IMPORT_SDL_PROJECT);

    Map<String, Object> paramMap = new HashMap<>();
    paramMap.put("initDialogData", initDialogData);
    paramMap.put("packageFilePath", zipFile);
    // mlProjectId is not validated for homeview, so it may be null here.
    paramMap.put("mlProjectId", mlProjectId);

    String commandId = "projImportSdltProjectLoadDialog";
    PendingPoolService pendingPoolService = wuiContext.getPendingPoolService();
    Object parameter = pendingPoolService.createControllerParameter(commandId, paramMap);
    PendingItemHolder pendingItemHolder =
        new PendingItemHolder(commandId, parameter, new NullPreprocessor());
    String pendingId = pendingPoolService.addPendingItem(pendingItemHolder);

    WuiExecutor executor = wuiContext.getWuiElementHolder().getElement(WuiExecutor.class);
    executor.execute(pendingId, ExecutorCallType.CONTROLLER);
    wuiContext.createState(executor);
  }

  /**
   * Returns the first path whose lower-cased extension is in the supported set, or null when none
   * matches.
   */
  private String getSdlPackageFile(String[] filePaths) {
    String sdlPackageFilePath = null;

    for (String filePath : filePaths) {
      // Lower-casing lets an upper-case extension on disk match a lower-case entry in the set.
      String extension = FilenameUtils.getExtension(filePath)
          .toLowerCase();
      if (SdltProjectConstants.SUPPORTED_SDLT_PROJECT_EXTENSIONS.contains(extension)) {
        sdlPackageFilePath = filePath;
        break;
      }
    }

    return sdlPackageFilePath;
  }

  private void openWarningOneSdlFileDialog(WuiContext wuiContext) {
    wuiContext.displaySimpleMessage(WuiMessageDialogParam.DialogType.WARNING,
        WuiMessageDialogParam.WARNING_TITLE_VIEWABLE,
        ONLY_ONE_SDL_PACKAGE_FILE_CAN_BE_DND_VIEWABLE);
  }

  @Override
  protected boolean execute(WuiContext wuiContext,
      WuiPerspective perspective,
      String[] filePaths,
      String mlProjectId,
      String activeTab) {
    // More than one path is refused even when only one of them is a package; the drop still counts
    // as handled.
    if (filePaths.length > 1) {
      openWarningOneSdlFileDialog(wuiContext);
    } else {
      // With one path, the lookup returns that same path, since isFileSupported already matched
      // it.
      executeOpenImportProject(wuiContext, mlProjectId, getSdlPackageFile(filePaths));
    }

    return true;
  }

  @Override
  protected boolean isFileSupported(String[] filePaths) {
    return getSdlPackageFile(filePaths) != null;
  }

  @Override
  protected boolean isPerspectiveSupported(WuiPerspective perspective) {
    boolean perspectiveIsGood;

    // Only homeview is accepted; every other name falls through to default. Switching on a null
    // String would throw NullPointerException.
    switch (perspective.getPerspectiveName()) {
      case "homeview":
        perspectiveIsGood = true;
        break;
      default:
        perspectiveIsGood = false;
        break;
    }

    return perspectiveIsGood;
  }
}
