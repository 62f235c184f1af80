/*
 * Sends the user to the glossary-and-blacklist tab of the project perspective. longProcess first
 * closes the terminology list dialog if it is open. It then compares the active perspective with
 * the project perspective from the perspective collector. Only when they differ does it register a
 * "switchPerspectives" pending item and hand that item's id to the executor to run as an action.
 * Each WUI element it changes (dialog, executor) is passed to createState afterwards, and
 * checkParameter accepts any parameter.
 */
package org.brarimex.editor.glossary.actions;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.ProjectTab;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.elements.perspective.ProjectPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspectiveCollector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManageProjectGlossariesAction extends AbstractWuiAction {

  private static final Logger LOG = LoggerFactory.getLogger(ManageProjectGlossariesAction.class);

  @Override
  public Class<?> getParameterClass() {
    return ManageProjectGlossariesParameter.class;
  }

  /**
   * Gets the terminology list dialog's id from the init dialog data collector and closes it only
   * if the dialog element reports it open, so createState is called only when something changed.
   */
  private void closeListTerminologiesDialog() {
    WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

    InitDialogData initDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.TERMINOLOGY_LIST);

    String dialogId = initDialogData.getDialogId();

    if (dialog.isDialogOpened(dialogId)) {
      dialog.closeDialog(dialogId);
      createState(dialog);
    }
  }

  /**
   * Queues the switch instead of switching directly. The perspective name and tab value go into a
   * map, the pending pool turns the map into a parameter for the "switchPerspectives" action, and
   * the returned pending id is what the executor runs.
   */
  private void switchPerspective(WuiPerspective projectPerspective, ProjectTab projectTab) {
    WuiExecutor executor = getWuiElementHolder().getElement(WuiExecutor.class);

    Map<String, Object> dataMap = new HashMap<String, Object>();
    dataMap.put("perspectiveId", projectPerspective.getPerspectiveName());
    dataMap.put("projectTab", projectTab.getValue());

    Object pendingParameter = getPendingPoolService().createActionParameter("switchPerspectives", dataMap);

    String pendingId = getPendingPoolService()
      .addPendingItem(new PendingItemHolder("switchPerspectives", pendingParameter, new NullPreprocessor()));

    executor.execute(pendingId, ExecutorCallType.ACTION);

    createState(executor);
  }

  @Override
  protected void checkParameter(Object parameter) throws ActionServiceException {
  }

  @Override
  protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
    closeListTerminologiesDialog();

    WuiPerspectiveCollector perspectiveCollector = getWuiElementHolder()
      .getElement(WuiPerspectiveCollector.class);

    WuiPerspective activePerspective = perspectiveCollector.getActivePerspective();
    WuiPerspective projectPerspective = perspectiveCollector.getPerspective(ProjectPerspective.class);

    // This is a reference comparison, so the switch is skipped only when both collector calls
    // return the same perspective object.
    if (activePerspective != projectPerspective) {
      ProjectTab projectTab = ProjectTab.GLOSSARY_AND_BLACKLIST_GRID;

      switchPerspective(projectPerspective, projectTab);
    }
    else {
      // Reached when the project perspective is already active; nothing is queued.
      LOG.error("Active perspective is already CPV. No need to switch!");
    }
  }
}
