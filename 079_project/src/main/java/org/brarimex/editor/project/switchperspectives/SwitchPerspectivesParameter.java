/*
 * Carries the target perspective id, which the action requires to be non-empty, and an optional
 * project tab name applied to the project grid.
 */
package org.brarimex.editor.project.switchperspectives;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class SwitchPerspectivesParameter extends AbstractProgressActionParameter {

  private String _perspectiveId;

  private String _projectTab;

  public String getPerspectiveId() {
    return _perspectiveId;
  }

  public String getProjectTab() {
    return _projectTab;
  }

  public void setPerspectiveId(String perspectiveId) {
    _perspectiveId = perspectiveId;
  }

  public void setProjectTab(String projectTab) {
    _projectTab = projectTab;
  }
}
