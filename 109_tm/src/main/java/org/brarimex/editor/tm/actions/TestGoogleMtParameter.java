/*
 * Holds the settings a Google machine translation connection test reads: an API key, an optional
 * multilingual project id and a premium edition flag. Each is stored and returned as given, with
 * no checks or defaults.
 */
package org.brarimex.editor.tm.actions;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

@SuppressWarnings("serial")
public class TestGoogleMtParameter extends AbstractProgressActionParameter {

  private String  _apiKey;
  private String  _mlProjectId;
  private boolean _googlePremiumEdition;

  public String getApiKey() {
    return _apiKey;
  }

  public String getMlProjectId() {
    return _mlProjectId;
  }

  public boolean isGooglePremiumEdition() {
    return _googlePremiumEdition;
  }

  public void setApiKey(String apiKey) {
    _apiKey = apiKey;
  }

  public void setGooglePremiumEdition(boolean googlePremiumEdition) {
    _googlePremiumEdition = googlePremiumEdition;
  }

  public void setMlProjectId(String mlProjectId) {
    _mlProjectId = mlProjectId;
  }

}
