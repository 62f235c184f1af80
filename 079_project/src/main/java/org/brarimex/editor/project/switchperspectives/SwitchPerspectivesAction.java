/*
 * Switches the UI to a requested perspective. checkParameter rejects an empty id. longProcess then
 * resolves the id through the perspective collector and rejects an unknown id, or a project
 * perspective when no project is opened, before preparePerspective activates it. Depending on the
 * perspective type and whether this is its first activation, the code either queues a pending
 * action for the executor or refreshes grid and status bar elements directly, and each touched
 * element is recorded with createState. The find/replace dialog is reopened in the editor
 * perspective and closed elsewhere.
 */
package org.brarimex.editor.project.switchperspectives;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.browserwindow.services.WindowManagerServicesHolder;
import org.brarimex.editor.browserwindow.services.WindowTitle;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.ProjectLayoutConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.FindReplaceElement;
import org.brarimex.editor.wui.elements.HomeGrid;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.ProjectTab;
import org.brarimex.editor.wui.elements.ProjectViewStatusBar;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.wui.elements.perspective.BlacklistAdminPerspective;
import org.brarimex.editor.wui.elements.perspective.EditorPerspective;
import org.brarimex.editor.wui.elements.perspective.HomePerspective;
import org.brarimex.editor.wui.elements.perspective.ProjectPerspective;
import org.brarimex.editor.wui.elements.perspective.QtPerspective;
import org.brarimex.editor.wui.elements.perspective.TermAdminPerspective;
import org.brarimex.editor.wui.elements.perspective.TmAdminPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspectiveCollector;

public class SwitchPerspectivesAction extends AbstractWuiAction {
  /**
   * Exception message used by checkParameter when the perspective id is null or empty.
   */
  protected static final String EMPTY_PERSPECTIVE_ID = "Empty perspectiveId parameter!";

  /**
   * Set by addTranslationStatisticsService and cleared by removeTranslationStatisticsService; read
   * and written only through the synchronized accessors.
   */
  private TranslationStatisticsService _translationStatisticsService;

  /**
   * Set and cleared like the statistics service, through the synchronized accessors;
   * updateWindowTitle reads it.
   */
  private WindowManagerServicesHolder _windowManagerServicesHolder;

  @Override
  public Class<?> getParameterClass() {
    return SwitchPerspectivesParameter.class;
  }

  /**
   * Closes the find/replace dialog only if it is currently open, and records the dialog state only
   * in that case, so no state is emitted when nothing changes.
   */
  private void closeFRDialog() {
    WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

    InitDialogData initDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.FIND_REPLACE);
    String dialogId = initDialogData.getDialogId();
    if (dialog.isDialogOpened(dialogId)) {
      dialog.closeDialog(dialogId);
      createState(dialog);
    }
  }

  private ProjectManagerService getProjectManager() {
    return ContextHolder.getContext().getProjectManager();
  }

  private synchronized TranslationStatisticsService getTranslationStatisticsService() {
    return _translationStatisticsService;
  }

  private synchronized WindowManagerServicesHolder getWindowManagerServicesHolder() {
    return _windowManagerServicesHolder;
  }

  /**
   * Opens the find/replace dialog from its init data only if it is not already open, recording
   * dialog state only when it actually opens.
   */
  private void openFRDialog() {
    WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

    InitDialogData initDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.FIND_REPLACE);
    String dialogId = initDialogData.getDialogId();

    if (!dialog.isDialogOpened(dialogId)) {
      dialog.openDialog(initDialogData);
      createState(dialog);
    }
  }

  /**
   * The editor needs no extra data here; its state is recorded with the id reserved in
   * preparePerspective, the same id later given to the collector state.
   */
  private void prepareEditorPerspective(long reservedId) {
    XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);

    createState(xliffEditor, false, reservedId);
  }

  /**
   * The project id is set only for a non-null project; the caller passes a project only when one
   * is opened.
   */
  private void prepareHomeGridRefreshData(MlProject openedMlProject) {
    HomeGrid homeGrid = getWuiElementHolder().getElement(HomeGrid.class);
    if (openedMlProject != null) {
      homeGrid.setOpenedMlProjectId(openedMlProject.getProjectId());
    }

    createState(homeGrid);
  }

  /**
   * Order matters: the perspective is activated first, which also reports whether this is its
   * first activation; then an id is reserved, the per-type element states are created, the
   * collector state follows, and the dialog is handled last.
   */
  private void preparePerspective(WuiPerspectiveCollector perspectiveCollector, WuiPerspective perspective,
      String projectTab) {
    boolean firstActivation = perspectiveCollector.setActivePerspective(perspective);
    MlProject openedMlProject = getProjectManager().getOpenedMlProject();

    // Reserved before any element state is created, so the editor branch and the final collector
    // state share it.
    long reservedId = reserveId();

    // Quick tools elements are built only on first activation, through a queued pending action;
    // later switches only update the title.
    if (perspective instanceof QtPerspective) {
      if (firstActivation) {
        prepareQtElements();
      }
      updateWindowTitle(WindowTitle.QUICK_TOOLS_TITLE);
    } else if (perspective instanceof ProjectPerspective) {
      // The first activation delegates the whole refresh to a queued refreshProjectView action,
      // while later switches mark the grid sections for refresh and recompute the status bar
      // directly.
      if (firstActivation) {
        prepareProjectPerspective(openedMlProject, projectTab);
      } else {
        prepareProjectGridRefreshData(openedMlProject, projectTab);
        prepareProjectStatusBarData(openedMlProject);
      }
      // The opened project is checked in longProcess before the switch starts. The editor branch
      // below relies on an opened project as well.
      updateWindowTitle(openedMlProject.getProjectName());
    } else if (perspective instanceof HomePerspective) {
      // The home grid and status bar are refreshed only when a project is opened and the
      // perspective was active before; otherwise only the title changes.
      if (openedMlProject != null && !firstActivation) {
        prepareHomeGridRefreshData(openedMlProject);
        prepareProjectStatusBarData(openedMlProject);
      }
      updateWindowTitle(WindowTitle.PROJECT_LIST_TITLE);
    } else if (perspective instanceof EditorPerspective) {
      prepareEditorPerspective(reservedId);
      updateWindowTitle(openedMlProject.getProjectName());
    } else if (perspective instanceof BlacklistAdminPerspective) {
      updateWindowTitle(WindowTitle.BLACKLIST_ADMIN_TITLE);
    } else if (perspective instanceof TermAdminPerspective) {
      updateWindowTitle(WindowTitle.GLOSSARY_ADMIN_TITLE);
    } else if (perspective instanceof TmAdminPerspective) {
      updateWindowTitle(WindowTitle.TM_ADMIN_TITLE);
    }

    // Created after the per-perspective element states and with the reserved id, so it comes after
    // the element states it reserves the id for.
    createState(perspectiveCollector, reservedId, true);

    // Handled after the collector state, so the dialog follows whichever perspective is now
    // active.
    processFrDialog(perspective);
  }

  /**
   * Flags all five project grid sections for refresh. The active tab changes only when projectTab
   * is non-empty, so null or "" keeps the current tab.
   */
  private void prepareProjectGridRefreshData(MlProject mlProject, String projectTab) {
    ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);

    projectGrid.setMlProject(mlProject);
    projectGrid.setProjectFilesRefreshNeeded(true);
    projectGrid.setProjectTmRefreshNeeded(true);
    projectGrid.setProjectGlossaryRefreshNeeded(true);
    projectGrid.setReportsRefreshNeeded(true);
    projectGrid.setReferencesFilesRefreshNeeded(true);

    if (StringUtils.isNotEmpty(projectTab)) {
      projectGrid.setActiveProjectTab(ProjectTab.parse(projectTab));
    }

    createState(projectGrid);
  }

  /**
   * Instead of filling elements directly, packs the project id and tab into a data map, registers
   * a refreshProjectView pending item with a NullPreprocessor, and tells the executor to run it as
   * an action. Example: project id "p1" and tab null give the map {mlProjectId=p1,
   * projectTab=null}.
   */
  private void prepareProjectPerspective(MlProject mlProject, String projectTab) {
    WuiExecutor executor = getWuiElementHolder().getElement(WuiExecutor.class);

    Map<String, Object> dataMap = new HashMap<String, Object>();
    // A null project is tolerated here and yields a null id in the map.
    String mlProjectId = mlProject != null ? mlProject.getProjectId() : null;
    dataMap.put("mlProjectId", mlProjectId);
    dataMap.put("projectTab", projectTab);

    Object pendingParameter = getPendingPoolService().createActionParameter("refreshProjectView",
        dataMap);
    String pendingId = getPendingPoolService().addPendingItem(
        new PendingItemHolder("refreshProjectView", pendingParameter, new NullPreprocessor()));

    executor.execute(pendingId, ExecutorCallType.ACTION);

    createState(executor);
  }

  /**
   * Fills the status bar from the project: locales, the four word counts computed by the
   * statistics service on each call, and the two language representation flags from the project's
   * layout configuration item.
   */
  private void prepareProjectStatusBarData(MlProject mlProject) {
    ProjectViewStatusBar projectViewStatusBar = getWuiElementHolder()
        .getElement(ProjectViewStatusBar.class);

    projectViewStatusBar.setSourceLocale(mlProject.getSourceLocale());
    projectViewStatusBar.setTargetLocales(mlProject.getTargetLocales());

    TranslationStatistics translationStatistcs = getTranslationStatisticsService().calculateTranslationStatistcs(
        mlProject);

    projectViewStatusBar.setTotalWordsCount(translationStatistcs.getTotalWordsCount());
    projectViewStatusBar.setTranslatedWordsCount(translationStatistcs.getTranslatedWordsCount());
    projectViewStatusBar.setReviewedWordsCount(translationStatistcs.getReviewedWordsCount());
    projectViewStatusBar.setSignedOffWordsCount(translationStatistcs.getSignedOffWordsCount());

    ProjectLayoutConfigurationItem item = mlProject.getProjectConfigurationItem(ProjectLayoutConfigurationItem.class);
    projectViewStatusBar.setFullLanguageRepresentationIncluded(item.isFullLanguageRepresentationInStatusBar());
    projectViewStatusBar.setShortLanguageRepresentationIncluded(item.isShortLanguageRepresentationInStatusBar());

    createState(projectViewStatusBar);
  }

  /**
   * Same pending pattern as the project view refresh, with an empty data map for the
   * prepareQuickToolsElements action.
   */
  private void prepareQtElements() {
    Map<String, Object> dataMap = new HashMap<String, Object>();
    Object pendingParameter = getPendingPoolService().createActionParameter("prepareQuickToolsElements",
        dataMap);
    PendingItemHolder item = new PendingItemHolder("prepareQuickToolsElements", pendingParameter,
        new NullPreprocessor());
    String pendingId = getPendingPoolService().addPendingItem(item);

    WuiExecutor executor = getWuiElementHolder().getElement(WuiExecutor.class);
    executor.execute(pendingId, ExecutorCallType.ACTION);

    createState(executor);
  }

  /**
   * In the editor, the dialog is reopened only if the find/replace element reports it open. In
   * every other perspective it is closed.
   */
  private void processFrDialog(WuiPerspective perspective) {
    if (perspective instanceof EditorPerspective) {
      FindReplaceElement findReplaceElement = getWuiElementHolder().getElement(
          FindReplaceElement.class);
      if (findReplaceElement.isDialogOpened()) {
        openFRDialog();
      }
    } else {
      closeFRDialog();
    }
  }

  private synchronized void setTranslationStatisticsService(
      TranslationStatisticsService translationStatisticsService) {
    _translationStatisticsService = translationStatisticsService;
  }

  private synchronized void setWindowManagerServicesHolder(WindowManagerServicesHolder windowManager) {
    _windowManagerServicesHolder = windowManager;
  }

  /**
   * The title is updated only when the holder's optional window manager is present; otherwise the
   * call does nothing.
   */
  private void updateWindowTitle(String windowTitle) {
    getWindowManagerServicesHolder().getOptionalService().ifPresent(wm -> wm.updateTitle(windowTitle));
  }

  /**
   * The command id must validate as "switchPerspectives" before it is saved.
   */
  @Override
  protected void activate(Map<String, Object> serviceProperties) {
    validateCommandId("switchPerspectives", serviceProperties);
    saveCommandId(serviceProperties);
  }

  protected void addTranslationStatisticsService(TranslationStatisticsService translationStatisticsService) {
    setTranslationStatisticsService(translationStatisticsService);
  }

  protected void addWindowManagerServicesHolder(WindowManagerServicesHolder service) {
    setWindowManagerServicesHolder(service);
  }

  /**
   * Only emptiness is checked here; whether the id names a real perspective is checked in
   * longProcess. Example: null or "" throws EMPTY_PERSPECTIVE_ID.
   */
  @Override
  protected void checkParameter(Object parameter) throws ActionServiceException {
    SwitchPerspectivesParameter param = (SwitchPerspectivesParameter) parameter;

    if (StringUtils.isEmpty(param.getPerspectiveId())) {
      throw new ActionServiceException(EMPTY_PERSPECTIVE_ID);
    }
  }

  /**
   * Both checks run before preparePerspective, so a rejected request leaves the active perspective
   * and element states unchanged.
   */
  @Override
  protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
    SwitchPerspectivesParameter param = (SwitchPerspectivesParameter) progressActionData.getActionParam();
    WuiPerspectiveCollector perspectiveCollector = getWuiElementHolder().getElement(
        WuiPerspectiveCollector.class);

    String perspectiveId = param.getPerspectiveId();
    WuiPerspective perspective = perspectiveCollector.getPerspective(perspectiveId);

    if (perspective == null) {
      throw new ActionServiceException("Bad perspective id: " + perspectiveId);
    }

    // The project perspective needs an opened project; reject before the active perspective changes.
    if (perspective instanceof ProjectPerspective && getProjectManager().getOpenedMlProject() == null) {
      throw new ActionServiceException("No opened project for perspective: " + perspectiveId);
    }

    preparePerspective(perspectiveCollector, perspective, param.getProjectTab());
  }

  /**
   * Clears the field only when the departing service is the one currently held, so removing an
   * older instance after a replacement keeps the newer one.
   */
  protected void removeTranslationStatisticsService(TranslationStatisticsService translationStatisticsService) {
    if (translationStatisticsService.equals(getTranslationStatisticsService())) {
      setTranslationStatisticsService(null);
    }
  }

  /**
   * Clears the field only if the given holder equals the current one, as with the statistics
   * service.
   */
  protected void removeWindowManagerServicesHolder(WindowManagerServicesHolder service) {
    if (service.equals(getWindowManagerServicesHolder())) {
      setWindowManagerServicesHolder(null);
    }
  }
}
