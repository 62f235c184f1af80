/*
 * Holds an access token string and its expiry value, both nullable, behind camel-case getters and
 * setters over snake_case fields.
 */
package org.brarimex.editor.http.services;

public class AuthTokenResponse {

	private String access_token;

	private Long expires_in;

	public String getAccessToken() {
		return access_token;
	}

	public void setAccessToken(String accessToken) {
		access_token = accessToken;
	}

	public Long getExpiresIn() {
		return expires_in;
	}

	public void setExpiresIn(Long expiresIn) {
		expires_in = expiresIn;
	}

}
