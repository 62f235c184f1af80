/*
 * Carries the input of the Systran connection test: API key, API gateway and an optional project
 * id. All are stored as given; the action rejects an empty key or gateway.
 */
package org.brarimex.editor.tm.actions;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

@SuppressWarnings("serial")
public class TestSystranMtParameter extends AbstractProgressActionParameter {

  private String _apiKey;
  private String _apiGateway;
  private String _mlProjectId;

  public String getApiGateway() {
    return _apiGateway;
  }

  public String getApiKey() {
    return _apiKey;
  }

  public String getMlProjectId() {
    return _mlProjectId;
  }

  public void setApiGateway(String apiGateWay) {
    _apiGateway = apiGateWay;
  }

  public void setApiKey(String apiKey) {
    _apiKey = apiKey;
  }

  public void setMlProjectId(String mlProjectId) {
    _mlProjectId = mlProjectId;
  }

}
