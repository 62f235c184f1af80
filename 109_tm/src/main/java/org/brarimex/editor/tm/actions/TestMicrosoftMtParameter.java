/*
 * Carries the input of the Microsoft connection test: a key, the region as a raw string and an
 * optional project id. Values are stored as given; the action checks the key and region and parses
 * the region.
 */
package org.brarimex.editor.tm.actions;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

@SuppressWarnings("serial")
public class TestMicrosoftMtParameter extends AbstractProgressActionParameter {

  private String _apiKey;
  private String _microsoftRegion;
  private String _mlProjectId;

  public String getApiKey() {
    return _apiKey;
  }

  public String getMicrosoftRegion() {
    return _microsoftRegion;
  }

  public String getMlProjectId() {
    return _mlProjectId;
  }

  public void setApiKey(String apiKey) {
    _apiKey = apiKey;
  }

  public void setMicrosoftRegion(String microsoftRegion) {
    _microsoftRegion = microsoftRegion;
  }

  public void setMlProjectId(String mlProjectId) {
    _mlProjectId = mlProjectId;
  }

}
