/*
 * Carries the only input of the WordLingo connection test: an optional project id that selects the
 * language pair.
 */
package org.brarimex.editor.tm.actions;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

@SuppressWarnings("serial")
public class TestWordLingoMtParameter extends AbstractProgressActionParameter {

  private String _mlProjectId;

  public String getMlProjectId() {
    return _mlProjectId;
  }

  public void setMlProjectId(String mlProjectId) {
    _mlProjectId = mlProjectId;
  }

}
