/*
 * Validates a drop request, resolves the target perspective, and offers the dropped paths to an
 * ordered list of workers until one reports that it handled them. internalHandle calls
 * checkParams, then getWuiPerspective, then loops over the worker array fixed at construction. If
 * no worker accepts the drop, a viewable error listing the paths is thrown. On success an empty
 * model with the simpleWuiView view is returned.
 */
package org.brarimex.editor.draganddrop;

import java.util.HashMap;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.actions.commons.WuiContext;
import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.perspective.WuiPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspectiveCollector;

/**
 * This controller is designed for handling and processing Drag & Drop
 * operation of one or several files from folders to the browser application's
 * window.
 */
public class DragAndDropController extends AbstractWuiController {

  /**
   * Separates the dropped paths when they are joined into the not-supported message, e.g.
   * {"a.txt", "b.doc"} becomes "a.txt; b.doc".
   */
  protected static final String DELIMITER = "; ";

  /**
   * Localized text used as a String.format pattern whose only argument is the joined path list.
   */
  protected static final String DRAG_AND_DROP_NOT_SUPPORTED_VIEWABLE = Messages.getString("DragAndDropController.0");

  protected static final String BAD_DESKTOP_PARAMETER =
      "this controller can be executed only on desktop";
  protected static final String BAD_FILE_PATHS_PARAMETER = "bad filePaths parameter";
  protected static final String MISSING_ACTIVE_CARD_PARAM =
      "active card missing";
  protected static final String MISSING_ML_PROJECT_ID =
      "mlProjectId parameter cant be empty";
  protected static final String MISSING_PERSPECTIVE_PARAM =
      "perspectiveId parameter cant be empty";

  /**
   * Workers in trial order; the first whose dragAndDrop returns true ends the search.
   */
  private AbstractDragAndDropWorker[] _dragAndDropWorkers;

  public DragAndDropController() {
    // Passing null makes the other constructor fall back to the default worker list.
    this(null);
  }

  /**
   * A null array is replaced by the default workers; a non-null one is stored as given, and its
   * order decides which worker wins.
   */
  public DragAndDropController(AbstractDragAndDropWorker[] dragAndDropWorkers) {
    if (dragAndDropWorkers == null) {
      dragAndDropWorkers = initWorkers();
    }
    setDragAndDropWorkers(dragAndDropWorkers);
  }

  @Override
  public Class<?> getParameterClass() {
    return DragAndDropParameter.class;
  }

  /**
   * Rejects a bad request before any worker runs. The project id is required only for projectview
   * and the active tab only for quicktoolsview. The tab check is for null only, so an empty tab
   * passes here.
   */
  private void checkParams(DragAndDropParameter param) {
    // Only allowed on desktop unless web drag and drop is switched on.
    if (!DevelopmentFeatureSwitch.WEB_DRAG_AND_DROP && !ContextHolder.getContext().isDesktop())
      throw new ControllerServiceException(BAD_DESKTOP_PARAMETER);

    String[] filePaths = param.getFilePaths();
    if (filePaths == null || filePaths.length == 0) {
      throw new ControllerServiceException(BAD_FILE_PATHS_PARAMETER);
    }

    String perspectiveId = param.getPerspectiveId();

    if (StringUtils.isEmpty(perspectiveId))
      throw new ControllerServiceException(MISSING_PERSPECTIVE_PARAM);

    if ("projectview".equals(perspectiveId) && StringUtils.isEmpty(param.getMlProjectId())) {
      throw new ControllerServiceException(MISSING_ML_PROJECT_ID);
    }

    if ("quicktoolsview".equals(perspectiveId) && param.getActiveTab() == null) {
      throw new ControllerServiceException(MISSING_ACTIVE_CARD_PARAM);
    }
  }

  private AbstractDragAndDropWorker[] getDragAndDropWorkers() {
    return _dragAndDropWorkers;
  }

  /**
   * Looks the id up in the perspective collector. An unknown id ends the request with an error
   * built with false as its second argument, unlike the not-supported error below.
   */
  private WuiPerspective getWuiPerspective(DragAndDropParameter param) {
    String perspectiveId = param.getPerspectiveId();
    WuiPerspectiveCollector collector =
        getWuiElementHolder().getElement(WuiPerspectiveCollector.class);
    WuiPerspective perspective = collector.getPerspective(perspectiveId);
    if (perspective == null) {
      throw new ControllerServiceException("Bad perspective id: "
          + param.getPerspectiveId(), false);
    }
    return perspective;
  }

  /**
   * Order matters: the source worker accepts any file in homeview and projectview, so it must stay
   * last or it would take glp and SDL package drops before their own workers see them.
   */
  private AbstractDragAndDropWorker[] initWorkers() {
    AbstractDragAndDropWorker[] dragAndDropWorkers = new AbstractDragAndDropWorker[4];
    dragAndDropWorkers[0] = new DragAndDropGlpWorker();
    dragAndDropWorkers[1] = new DragAndDropSdlWorker();
    dragAndDropWorkers[2] = new DragAndDropTxlfWorker();
    dragAndDropWorkers[3] = new DragAndDropSourceWorker();
    return dragAndDropWorkers;
  }

  private void setDragAndDropWorkers(AbstractDragAndDropWorker[] dragAndDropWorkers) {
    _dragAndDropWorkers = dragAndDropWorkers;
  }

  @Override
  protected ModelAndView internalHandle(Object parameter) {
    DragAndDropParameter param = (DragAndDropParameter) parameter;

    checkParams(param);

    String[] filePaths = param.getFilePaths();
    String mlProjectId = param.getMlProjectId();

    // Resolved after checkParams, so the perspective id is known to be non-empty.
    WuiPerspective perspective = getWuiPerspective(param);
    String activeTab = param.getActiveTab();
    boolean executed = false;

    for (AbstractDragAndDropWorker worker : getDragAndDropWorkers()) {
      // Each worker gets a fresh WuiContext bound to this controller.
      executed = worker.dragAndDrop(new WuiContext(this),
          perspective,
          filePaths,
          mlProjectId,
          activeTab);
      if (executed) {
        break;
      }
    }

    // Reached when every worker declined, for example a drop in a perspective that no worker
    // supports.
    if (!executed) {
      throw new ControllerServiceException(String.format(DRAG_AND_DROP_NOT_SUPPORTED_VIEWABLE,
          String.join(DELIMITER, filePaths)), true);
    }

    return new ModelAndView(new HashMap<>(), "simpleWuiView");
  }
}
