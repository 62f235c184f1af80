/*
 * Holds ProjectConfigurationListenerResult errors, as returned by activateBlProject. The list is
 * not null after construction, because both constructors start with a fresh ArrayList.
 */
package org.brarimex.editor.project.manager.services;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.project.services.ProjectConfigurationListenerResult;

public class ProjectManagerResult {

  private List<ProjectConfigurationListenerResult> _errors;

  public ProjectManagerResult() {
    setErrors(new ArrayList<ProjectConfigurationListenerResult>());
  }

  /**
   * Copies the given errors into its own list, so later changes to the argument don't affect it;
   * null gives an empty list.
   */
  public ProjectManagerResult(List<ProjectConfigurationListenerResult> listenerErrors) {
    this();
    if (listenerErrors != null) {
      getErrors().addAll(listenerErrors);
    }
  }

  public List<ProjectConfigurationListenerResult> getErrors() {
    return _errors;
  }

  private void setErrors(List<ProjectConfigurationListenerResult> errors) {
    _errors = errors;
  }

}
