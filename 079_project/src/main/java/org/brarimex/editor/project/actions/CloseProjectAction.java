/*
 * Closes the current project, or first has its opened XLIFF documents closed. When the registry
 * lists no opened documents, longProcess closes the project through the project manager, removes
 * it if its shared options ask for removal on close, switches the UI to the home perspective,
 * resets the grids and updates the window title. Otherwise it starts a CloseOpenedXliffsSequencer
 * with saving on close, which later queues this same command and parameter again. The registry and
 * window-manager holder arrive through the add/remove methods.
 */
package org.brarimex.editor.project.actions;

import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.browserwindow.services.WindowManagerServicesHolder;
import org.brarimex.editor.browserwindow.services.WindowTitle;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.project.actions.commons.AbstractProjectAction;
import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;
import org.brarimex.editor.project.manager.services.MlProjectsValidity;
import org.brarimex.editor.project.manager.services.ProjectManagerServiceException;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.HomeGrid;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.perspective.HomePerspective;
import org.brarimex.editor.wui.elements.perspective.ProjectPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspectiveCollector;
import org.brarimex.editor.xliff.services.OpenedXliffRegistryService;

public class CloseProjectAction extends AbstractProjectAction {

  private OpenedXliffRegistryService _openedXliffRegistry;
  private WindowManagerServicesHolder _windowManagerServicesHolder;

  @Override
  public Class<?> getParameterClass() {
    return CloseProjectActionParameter.class;
  }

  /**
   * Synchronized getters and setters publish the injected services across threads; either may be
   * null after its remove method runs.
   */
  private synchronized OpenedXliffRegistryService getOpenedXliffRegistry() {
    return _openedXliffRegistry;
  }

  private synchronized WindowManagerServicesHolder getWindowManagerServicesHolder() {
    return _windowManagerServicesHolder;
  }

  /**
   * Looks the project up again by id after closing and removes it only when removeOnClose is set
   * in its shared data options.
   */
  private void processRemoveProjectAfterClose(final CloseProjectActionParameter parameter) {
    final MlProject mlProject = getProjectManager().getMlProject(parameter.getMlProjectId());
    if (shouldRemoveOnClose(mlProject)) {
      getProjectManager().removeMlProject(mlProject);
    }
  }

  /**
   * Clears the opened project from both grids and reloads the home grid with projects of every
   * validity; it runs after removal, so a removed project no longer appears in the list.
   */
  private void refreshGrids() {
    final ProjectGrid projectGrid =
        getWuiElementHolder().getElement(ProjectGrid.class);
    projectGrid.setMlProject(null);
    final HomeGrid homeGrid = getWuiElementHolder().getElement(HomeGrid.class);
    homeGrid.setOpenedMlProjectId(null);
    homeGrid.updateGrid(getProjectManager().getMlProjects(MlProjectsValidity.ALL));
    createState(homeGrid);
  }

  /**
   * Makes the home perspective active and disables switching to the project perspective, since no
   * project stays open.
   */
  private void refreshPerspectives() {
    final WuiPerspectiveCollector perspectiveCollector = getWuiElementHolder()
        .getElement(WuiPerspectiveCollector.class);
    final HomePerspective homePerspective = perspectiveCollector
        .getPerspective(HomePerspective.class);
    perspectiveCollector.setActivePerspective(homePerspective);
    final ProjectPerspective projectPerspective = perspectiveCollector
        .getPerspective(ProjectPerspective.class);
    perspectiveCollector.setPerspectiveAvailabilityForSwitch(projectPerspective, false);
    createState(perspectiveCollector);
  }

  private synchronized void setOpenedXliffRegistry(
      final OpenedXliffRegistryService openedXliffRegistry) {
    _openedXliffRegistry = openedXliffRegistry;
  }

  private synchronized void setWindowManagerServicesHolder(
      final WindowManagerServicesHolder windowManagerServicesHolder) {
    _windowManagerServicesHolder = windowManagerServicesHolder;
  }

  private boolean shouldRemoveOnClose(final MlProject mlProject) {
    final MlSharedDataConfigurationItem mlSharedData = mlProject.getProjectConfigurationItem(MlSharedDataConfigurationItem.class);
    return (mlSharedData.getMlProjectOptions().isRemoveOnClose());
  }

  private void updateWindowTitle() {
    // Does nothing when no window manager service is present.
    getWindowManagerServicesHolder().getOptionalService().ifPresent(
        wm -> wm.updateTitle(WindowTitle.PROJECT_LIST_TITLE));
  }

  /**
   * Accepts only the closeProject command id and stores it; getCommandId later hands it to the
   * sequencer, which accepts closeProject as a caller.
   */
  @Override
  protected void activate(final Map<String, Object> map) {
    validateCommandId("closeProject", map);
    saveCommandId(map);
  }

  protected void addOpenedXliffRegistryService(final OpenedXliffRegistryService service) {
    setOpenedXliffRegistry(service);
  }

  protected void addWindowManagerServicesHolder(final WindowManagerServicesHolder service) {
    setWindowManagerServicesHolder(service);
  }

  @Override
  protected void checkParameter(final AbstractProjectActionParameter parameter)
      throws ActionServiceException {
    // nothing to do
  }

  @Override
  protected void longProcess(final ProgressActionData progressActionData) throws ActionServiceException {
    final CloseProjectActionParameter parameter = (CloseProjectActionParameter) progressActionData
        .getActionParam();

    notifyStart(progressActionData);

    final ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
    final List<String> openedDocIds = getOpenedXliffRegistry().getOpenedDocIds();
    // Example: with doc ids ["a","b"] opened, the else branch runs and nothing is closed here;
    // only with an empty list is the project actually closed in this call.
    if (openedDocIds.isEmpty()) {
      try {
        getProjectManager().closeMlProject(parameter.getMlProjectId(), monitor);
      } catch (ProjectManagerServiceException e) {
        // Project manager failures are rethrown as ActionServiceException before any removal or UI
        // refresh happens.
        throw new ActionServiceException(e);
      }
      processRemoveProjectAfterClose(parameter);

      refreshPerspectives();
      refreshGrids();
      updateWindowTitle();
    } else {
      prepareSequence(
          progressActionData,
          new CloseOpenedXliffsSequencer(getCommandId(), parameter, openedDocIds, true));
    }
    // Reached in both branches, so the monitor is finished even when only the sequence was
    // prepared.
    monitor.finished();
  }

  protected void removeOpenedXliffRegistryService(final OpenedXliffRegistryService service) {
    // Clears the reference only when the departing service is the one held, so unbinding a
    // different instance leaves the current one in place.
    if (service.equals(getOpenedXliffRegistry())) {
      setOpenedXliffRegistry(null);
    }
  }

  protected void removeWindowManagerServicesHolder(final WindowManagerServicesHolder service) {
    if (service.equals(getWindowManagerServicesHolder())) {
      setWindowManagerServicesHolder(null);
    }
  }
}
