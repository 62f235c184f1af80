/*
 * Declares one lookup that returns a token string for an authorization URL and a list of scopes.
 */
package org.brarimex.editor.http.services;

import java.util.List;

public interface AuthTokenProvider {

	public String getToken(String authUrl, List<String> scopes);
}
