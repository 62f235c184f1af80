/*
 * Handles drops of a glp package in the home and project perspectives. A path is accepted when its
 * extension is glp in any letter case and its content is detected as a zip. With exactly one
 * dropped path, the worker queues an import-project dialog through the pending pool and runs it on
 * the executor; with more paths it shows a warning instead. In both cases execute reports the drop
 * as handled.
 */
package org.brarimex.editor.draganddrop;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.actions.commons.WuiContext;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.actions.services.pending.PendingPoolService;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.contentvalidation.ContentTypeDetector;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.perspective.WuiPerspective;

public class DragAndDropGlpWorker extends AbstractDragAndDropWorker {

  protected static final String ONLY_ONE_GLP_FILE_CAN_BE_DND_VIEWABLE =
      Messages.getString("DragAndDropGlpWorker.0");

  /**
   * The parameters are registered in the pending pool, and only the returned pending id is handed
   * to the executor, which runs it as a controller call.
   */
  private void executeOpenImportProject(WuiContext wuiContext,
      String mlProjectId, String zipFile) {
    InitDialogData initDialogData =
        wuiContext.getInitDialogDataCollector().getInitDialogData(FrequentDialog.IMPORT_PROJECT);

    Map<String, Object> paramMap = new HashMap<>();
    paramMap.put("initDialogData", initDialogData);
    paramMap.put("packageFilePath", zipFile);
    // mlProjectId may be null when dropping in homeview, because checkParams requires it only for
    // projectview.
    paramMap.put("mlProjectId", mlProjectId);

    String commandId = "projImportProjectLoadDialog";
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
   * Returns the first path that is named *.glp and whose content is a zip, or null if there is
   * none. A file named x.glp that is not a zip is skipped.
   */
  private String getGlpFile(String[] filePaths) {
    String glpFilePath = null;

    ContentTypeDetector contentTypeDetector = new ContentTypeDetector();
    for (String filePath : filePaths) {
      if ("glp".equalsIgnoreCase(FilenameUtils.getExtension(filePath))
          && contentTypeDetector.isZipFile(new File(filePath))) {
        glpFilePath = filePath;
        break;
      }
    }

    return glpFilePath;
  }

  private void openWarningOneGlpFileDialog(WuiContext wuiContext) {
    wuiContext.displaySimpleMessage(WuiMessageDialogParam.DialogType.WARNING,
        WuiMessageDialogParam.WARNING_TITLE_VIEWABLE,
        ONLY_ONE_GLP_FILE_CAN_BE_DND_VIEWABLE);
  }

  @Override
  protected boolean execute(WuiContext wuiContext,
      WuiPerspective perspective,
      String[] filePaths,
      String mlProjectId,
      String activeTab) {
    // Computed before the length check. With a single path this is that path, because
    // isFileSupported already found a match.
    String zipFile = getGlpFile(filePaths);
    // A multi-path drop that contains one glp file is answered with a warning even if the other
    // paths are unrelated, and it still counts as handled, so no later worker runs.
    if (filePaths.length > 1) {
      openWarningOneGlpFileDialog(wuiContext);
    } else {
      executeOpenImportProject(wuiContext, mlProjectId, zipFile);
    }

    return true;
  }

  @Override
  protected boolean isFileSupported(String[] filePaths) {
    // Reads file content for glp-named paths until one is a zip, so this check touches the file
    // system.
    return getGlpFile(filePaths) != null;
  }

  @Override
  protected boolean isPerspectiveSupported(WuiPerspective perspective) {
    String perspectiveName = perspective.getPerspectiveName();
    boolean perspectiveIsGood;

    if (!"homeview".equals(perspectiveName) && !"projectview".equals(perspectiveName)) {
      perspectiveIsGood = false;
    } else {
      perspectiveIsGood = true;
    }
    return perspectiveIsGood;
  }
}
