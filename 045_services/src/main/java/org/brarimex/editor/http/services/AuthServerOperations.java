/*
 * Declares a single call that exchanges a client id, secret and scopes for a token response.
 */
package org.brarimex.editor.http.services;

import java.util.List;

public interface AuthServerOperations {

	AuthTokenResponse requestToken(String clientId, String clientSecret, List<String> scopes);
}
