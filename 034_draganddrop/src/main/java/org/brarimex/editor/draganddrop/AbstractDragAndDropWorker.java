/*
 * Template for a drag-and-drop handler. dragAndDrop runs the subclass's execute only when both the
 * perspective check and the file check pass. Otherwise it returns false, so a caller can offer the
 * drop to another handler.
 */
package org.brarimex.editor.draganddrop;

import org.brarimex.editor.actions.commons.WuiContext;
import org.brarimex.editor.wui.elements.perspective.WuiPerspective;

public abstract class AbstractDragAndDropWorker {

  public boolean dragAndDrop(WuiContext wuiContext,
      WuiPerspective perspective,
      String[] filePaths,
      String mlProjectId,
      String activeTab) {
    boolean executed = false;

    // The perspective test runs first, and && skips the file test when it fails, so files are
    // never inspected for a perspective the worker does not handle.
    if (this.isPerspectiveSupported(perspective) && this.isFileSupported(filePaths)) {
      executed = this.execute(wuiContext, perspective, filePaths, mlProjectId, activeTab);
    }

    return executed;
  }

  protected abstract boolean execute(WuiContext wuiContext,
      WuiPerspective perspective,
      String[] filePaths,
      String mlProjectId,
      String activeTab);

  protected  abstract boolean isFileSupported(String[] filePaths);

  protected abstract boolean isPerspectiveSupported(WuiPerspective perspective);
}
