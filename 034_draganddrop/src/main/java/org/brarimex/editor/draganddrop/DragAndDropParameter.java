package org.brarimex.editor.draganddrop;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

/**
 * Parameter class of the drag and drop controller.
 */
public class DragAndDropParameter extends AbstractWuiControllerParameter {

  /**
   * Needed by the quick tools perspective, where it chooses which tab receives the files.
   */
  private String _activeTab;
  private String[] _filePaths;
  /**
   * Required only for the project view, where it names the target project.
   */
  private String _mlProjectId;
  /**
   * Must name a registered perspective, otherwise the controller rejects the request.
   */
  private String _perspectiveId;

  public String getActiveTab() {
    return _activeTab;
  }

  public String[] getFilePaths() {
    return _filePaths;
  }

  public String getMlProjectId() {
    return _mlProjectId;
  }

  public String getPerspectiveId() {
    return _perspectiveId;
  }

  public void setActiveTab(String activeTab) {
    _activeTab = activeTab;
  }

  public void setFilePaths(String[] filePaths) {
    _filePaths = filePaths;
  }

  public void setMlProjectId(String mlProjectId) {
    _mlProjectId = mlProjectId;
  }

  public void setPerspectiveId(String perspectiveId) {
    _perspectiveId = perspectiveId;
  }
}
