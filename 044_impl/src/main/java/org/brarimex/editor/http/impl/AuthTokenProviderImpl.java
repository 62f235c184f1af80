/*
 * Hands out access tokens per integration and scope list, caching each until it comes within a
 * configured safety margin of its expiry. Client id, secret and margin come from master settings
 * keys of the form auth.<integration>.<suffix>. Fresh tokens are fetched through
 * AuthServerOperations. Cache hits are read without locking, while misses and near-expiry entries
 * are refreshed under the instance lock.
 */
package org.brarimex.editor.http.impl;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.brarimex.editor.http.services.AuthServerOperations;
import org.brarimex.editor.http.services.AuthTokenProvider;
import org.brarimex.editor.http.services.AuthTokenResponse;
import org.brarimex.editor.mastersettings.model.IntegerSettingsKey;
import org.brarimex.editor.mastersettings.model.StringSettingsKey;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;

public class AuthTokenProviderImpl implements AuthTokenProvider {

  private static final String AUTH_PREFIX = "auth.";
  private static final String CLIENT_ID_SUFFIX = ".clientId";
  private static final String CLIENT_SECRET_SUFFIX = ".clientSecret";
  private static final String TOKEN_SAFE_TIME_SUFFIX = ".tokenSafeTime";

  private AuthServerOperations _authServerOperations;

  /**
   * Immutable holder of a token and its absolute expiry in epoch milliseconds, so entries can be
   * shared across threads without locking.
   */
  private static class CachedToken {
    private final String _token;
    private final long _expiryTime;

    public CachedToken(String token, long expiryTime) {
      this._token = token;
      this._expiryTime = expiryTime;
    }

    public long getExpiryTime() {
      return _expiryTime;
    }

    public String getToken() {
      return _token;
    }
  }

  private final Map<String, CachedToken> _cache = new ConcurrentHashMap<>();
  private MasterSettingsService _masterSettingsService;

  @Override
  public String getToken(String integration, List<String> scopes) {
    // Use integration and scopes as a combined cache key (e.g., "integration[scope1, scope2]")
    String cacheKey = integration + (scopes != null ? scopes.toString() : "");

    // A null scope list keys on the integration name alone, unlike an empty list, whose key ends
    // in "[]". Scope order also matters, so [a, b] and [b, a] are cached separately.
    CachedToken cachedToken = _cache.get(cacheKey);

    if (cachedToken != null && !isAboutToExpire(cachedToken, integration)) {
      return cachedToken.getToken();
    } else {
      // The lock is the instance itself, shared with the synchronized getters and binders, so
      // refreshes for all keys run one at a time. A thread that waited rereads the map and returns
      // the token another thread just stored.
      synchronized (this) {
        cachedToken = _cache.get(cacheKey);//double check locking
        if (cachedToken != null && !isAboutToExpire(cachedToken, integration)) {
          return cachedToken.getToken();
        }

        String clientId = getConfiguration(integration, CLIENT_ID_SUFFIX);
        String clientSecret = getConfiguration(integration, CLIENT_SECRET_SUFFIX);

        AuthTokenResponse authTokenResponse = getAuthServerOperations()
            .requestToken(clientId, clientSecret, scopes);

        // expiresIn is in seconds: 3600 gives now plus 3,600,000 ms, and the 1000L literal makes
        // the product a long.
        long expiryTime = System.currentTimeMillis() + (authTokenResponse.getExpiresIn() * 1000L);
        cachedToken = new CachedToken(authTokenResponse.getAccessToken(), expiryTime);

        // Replaces any stale entry under the same key; the shown code never removes entries.
        _cache.put(cacheKey, cachedToken);

        return cachedToken.getToken();
      }
    }
  }

  private synchronized AuthServerOperations getAuthServerOperations() {
    return _authServerOperations;
  }

  private String getConfiguration(String integration, String suffix) {
    String key = AUTH_PREFIX + integration + suffix;

    return getMasterSettingsService().getConfiguration(new StringSettingsKey(key));
  }

  private synchronized MasterSettingsService getMasterSettingsService() {
    return _masterSettingsService;
  }

  /**
   * Expires tokens tokenSafeTime seconds early: with a margin of 60, a 3600-second token stops
   * being reused 3540 seconds after it was fetched. The margin is reread from settings on every
   * check.
   */
  private boolean isAboutToExpire(CachedToken cachedToken, String integration) {
    String tokenSafeTimeKey = AUTH_PREFIX + integration + TOKEN_SAFE_TIME_SUFFIX;

    Integer tokenSafeTime = getMasterSettingsService()
        .getConfiguration(new IntegerSettingsKey(tokenSafeTimeKey));

    return System.currentTimeMillis() + (tokenSafeTime * 1000) >= cachedToken.getExpiryTime();
  }

  protected synchronized void addAuthServerOperations(AuthServerOperations authServerOperations) {
    this._authServerOperations = authServerOperations;
  }

  protected synchronized void addMasterSettingsService(MasterSettingsService masterSettingsService) {
    _masterSettingsService = masterSettingsService;
  }

  /**
   * Unbinds only when the departing instance equals the one held, so a late removal of a replaced
   * service is ignored.
   */
  protected synchronized void removeAuthServerOperations(AuthServerOperations service) {
    if (service.equals(getAuthServerOperations())) {
      _authServerOperations = null;
    }
  }

  protected synchronized void removeMasterSettingsService(MasterSettingsService masterSettingsService) {
    if (masterSettingsService.equals(getMasterSettingsService())) {
      _masterSettingsService = null;
    }
  }
}
