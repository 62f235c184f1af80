/*
 * Obtains an access token through a client-credentials grant. It reads the auth host and token
 * path from master settings and concatenates them into the URL. It then POSTs the client id,
 * secret and optional scopes, and maps a 200 JSON body onto AuthTokenResponse. Both collaborating
 * services are bound and unbound through synchronized add/remove methods and read through
 * synchronized getters, so each call uses whatever is bound at that moment.
 */
package org.brarimex.editor.http.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.http.services.AuthServerOperations;
import org.brarimex.editor.http.services.AuthTokenResponse;
import org.brarimex.editor.http.services.HttpAssistanceClientService;
import org.brarimex.editor.http.services.HttpStreamResult;
import org.brarimex.editor.mastersettings.model.StringSettingsKey;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;

public class AuthServerOperationsImpl implements AuthServerOperations {

  private static final StringSettingsKey AUTH_HOST_KEY = new StringSettingsKey("auth.host");

  private static final StringSettingsKey AUTH_TOKEN_PATH_KEY =
      new StringSettingsKey("auth.token.path");

  private HttpAssistanceClientService _httpAssistanceClientService;

  private MasterSettingsService _masterSettingsService;

  @Override
  public AuthTokenResponse requestToken(String clientId, String clientSecret, List<String> scopes) {
    String host = getMasterSettingsService().getConfiguration(AUTH_HOST_KEY);
    String tokenPath = getMasterSettingsService().getConfiguration(AUTH_TOKEN_PATH_KEY);

    // Host and path are joined with no separator, so any slash between them has to come from one
    // of the two setting values.
    String url = host + tokenPath;

    Map<String, String> params = new HashMap<>();

    params.put("grant_type", "client_credentials");
    params.put("client_id", clientId);
    params.put("client_secret", clientSecret);

    // Scope is sent only for a non-empty list, joined with spaces, so [read, write] becomes "read
    // write".
    if (scopes != null && !scopes.isEmpty()) {
      params.put("scope", StringUtils.join(scopes, " "));
    }

    try {
      HttpStreamResult result =
              getHttpAssistanceClientService().requestToServerPOST(url, 0, params, null);

      // Only exactly 200 counts as success; any other status, including other 2xx codes, is
      // reported as a failure.
      if (result.getStatusCode() != 200) {
        throw new RuntimeException(
            "Failed to get token: " + result.getStatusCode() + " " + result.getReasonPhase());
      }

      String jsonResponse = getHttpAssistanceClientService().getStringHttpResponse(result);

      return JSONUtils.toBean(jsonResponse, AuthTokenResponse.class);
    } catch (Exception e) {
      throw new RuntimeException(
          "Error while requesting token", e
      );
    }
  }

  /**
   * Replaces any earlier binding; synchronizing on the same monitor as the getter makes the new
   * reference visible to later token requests.
   */
  protected synchronized void addHttpAssistanceClientService(HttpAssistanceClientService httpAssistanceClientService) {
    _httpAssistanceClientService = httpAssistanceClientService;
  }

  protected synchronized void removeHttpAssistanceClientService(HttpAssistanceClientService httpAssistanceClientService) {
    // Clears the field only when the departing service equals the one held, so removing an
    // instance that was already replaced leaves the newer one bound.
    if (httpAssistanceClientService.equals(getHttpAssistanceClientService())) {
      _httpAssistanceClientService = null;
    }
  }

  private synchronized HttpAssistanceClientService getHttpAssistanceClientService() {
    return _httpAssistanceClientService;
  }

  protected synchronized void addMasterSettingsService(MasterSettingsService masterSettingsService) {
    _masterSettingsService = masterSettingsService;
  }

  protected synchronized void removeMasterSettingsService(MasterSettingsService masterSettingsService) {
    if (masterSettingsService.equals(getMasterSettingsService())) {
      _masterSettingsService = null;
    }
  }

  private synchronized MasterSettingsService getMasterSettingsService() {
    return _masterSettingsService;
  }
}
